/*
 * Reading action that opens a scanned link by passing the link content to the handler's openLink
 * when clicked.
 */
package io.bloco.qr.ui.reading

import io.bloco.qr.R
import io.bloco.qr.data.models.Content

data class OpenLink(val link: Content.Link) : ReadingAction {
    override val nameRes = R.string.open
    override val iconRes = R.drawable.ic_link
    override val onClick = { scanningHandler: ReadingScanningHandler ->
        scanningHandler.openLink(link)
    }
}
