/*
 * Reading action for scanned Wi-Fi content: clicking it passes the whole network record to the
 * handler's connectToWifi.
 */
package io.bloco.qr.ui.reading

import io.bloco.qr.R
import io.bloco.qr.data.models.Content

data class ConnectToWifi(val wifi: Content.Wifi) : ReadingAction {
    override val nameRes = R.string.wifi_connect
    override val iconRes = R.drawable.ic_wifi
    override val onClick = { scanningHandler: ReadingScanningHandler ->
        scanningHandler.connectToWifi(wifi)
    }
}
