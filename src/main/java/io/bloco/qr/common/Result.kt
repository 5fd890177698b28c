package io.bloco.qr.common

/**
 * Sealed with no members, so it serves only as the common supertype of Success and Failure.
 */
sealed class Result<out T, out E>
