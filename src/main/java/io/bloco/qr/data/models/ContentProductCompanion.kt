package io.bloco.qr.data.models

import kotlinx.serialization.Serializable

/**
 * The custom serializer omits a null format and requires barcode when reading.
 */
@Serializable(with = ContentProductSerializer::class)
data class ContentProduct(
    override val format: CodeFormat? = null,
    val barcode: String,
) : Content() {
    override val shortDescription: String
        get() = barcode

    override val textContent: String
        get() = barcode
}
