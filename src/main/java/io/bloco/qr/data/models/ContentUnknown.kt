package io.bloco.qr.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.bloco.qr.data.models.Content.Unknown")
data class ContentUnknown(override val format: CodeFormat? = null, override val textContent: String) :
    Content() {

    /**
     * Unknown content has no separate summary, so the raw text doubles as it.
     */
    override val shortDescription
        get() = textContent
}
