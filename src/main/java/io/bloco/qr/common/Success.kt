/*
 * Success wraps a value as Result's successful arm.
 */
package io.bloco.qr.common

data class Success<out T : Any?>(val value: T) : Result<T, Nothing>()
