/*
 * Offers a reading action that opens the system Wi-Fi settings screen; the Wi-Fi content it holds
 * is not passed to that screen.
 */
package io.bloco.qr.ui.reading

import android.content.Context
import android.content.Intent
import android.provider.Settings
import io.bloco.qr.R
import io.bloco.qr.data.models.Content

data class OpenWifiSettings(val wifi: Content.Wifi) : ReadingAction {
    override val iconRes = R.drawable.ic_wifi
    override val nameRes = R.string.wifi_open

    override val onClick: (Context) -> Unit = { context ->
        context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }
}
