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
