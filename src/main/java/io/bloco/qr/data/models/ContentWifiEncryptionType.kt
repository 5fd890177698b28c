package io.bloco.qr.data.models

/**
 * Nullable in ContentWifi, so a missing type stays distinct from Open.
 */
enum class ContentWifiEncryptionType {
    Open, WPA, WEP
}
