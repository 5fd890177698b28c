/*
 * Failure carries an error reason as Result's failing arm.
 */
package io.bloco.qr.common

data class Failure<out E>(val reason: E) : Result<Nothing, E>()
