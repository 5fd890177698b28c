package io.bloco.qr.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name is the stored type tag, so changing it breaks decoding of saved content.
 */
@Serializable
@SerialName("io.bloco.qr.data.models.Content.Product")
data class ContentProduct(override val format: CodeFormat? = null, val barcode: String) : Content() {
    override val textContent
        get() = barcode

    override val shortDescription
        get() = barcode
}
