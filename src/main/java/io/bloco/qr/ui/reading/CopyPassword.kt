/*
 * Copy action for a Wi-Fi network's password; a null password is copied as empty text.
 */
package io.bloco.qr.ui.reading

import io.bloco.qr.R
import io.bloco.qr.data.models.Content

data class CopyPassword(val wifi: Content.Wifi) : CopyText(wifi.password ?: "") {
    override val nameRes = R.string.copy_password
    override val iconRes = R.drawable.ic_copy
}
