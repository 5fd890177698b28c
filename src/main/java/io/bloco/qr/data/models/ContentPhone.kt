package io.bloco.qr.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.bloco.qr.data.models.Content.Phone")
data class ContentPhone(
    override val format: CodeFormat? = null,
    val phone: String,
) : Content() {
    /**
     * The number is shown and copied exactly as stored, with no formatting.
     */
    override val shortDescription: String
        get() = phone

    override val textContent: String
        get() = phone

    override fun toString(): String = "Phone(format=$format, phone=$phone)"
}
