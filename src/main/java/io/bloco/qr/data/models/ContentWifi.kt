package io.bloco.qr.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.bloco.qr.data.models.Content.Wifi")
data class ContentWifi(
    override val format: CodeFormat? = null,
    val ssid: String,
    val password: String?,
    val encryptionType: ContentWifiEncryptionType?,
) : Content() {

    /**
     * SSID and password on separate lines, e.g. ssid Home, password abc gives "Home\nabc".
     */
    override val textContent
        get() = "$ssid\n$password"

    override val shortDescription
        get() = ssid
}
