package io.bloco.qr.data.models

import kotlinx.serialization.Serializable

@Serializable
data class CodeFormat(val format: Int) {

    companion object {
        /**
         * Exposes DEFAULT as a static field for Java callers.
         */
        @JvmField
        val DEFAULT = CodeFormat(256)
    }
}

// Barcode format values of the two-dimensional codes: QR code, Aztec, PDF417 and Data Matrix
fun CodeFormat?.is2DCode(): Boolean =
    // A null format returns false, as does any value outside the four listed.
    this != null && format in arrayOf(256, 4096, 2048, 16)
