package io.bloco.qr.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.bloco.qr.data.models.Content.Location")
data class ContentLocation(
    override val format: CodeFormat? = null,
    val latitude: Double,
    val longitude: Double,
) : Content() {
    /**
     * Five decimals, e.g. 51.5,-0.12 gives "51.50000,-0.12000"; the default locale may use commas
     * as decimal separators.
     */
    override val shortDescription: String
        get() = "%.5f,%.5f".format(latitude, longitude)

    override val textContent: String
        get() = shortDescription

    override fun toString(): String =
        "Location(format=$format, latitude=$latitude, longitude=$longitude)"
}
