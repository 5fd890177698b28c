/*
 * Sealed type, covariant in T and E, so Result<Nothing, E> fits any Result<T, E>.
 */
package io.bloco.qr.common

sealed class Result<out T, out E>
