/*
 * Reading action for a scanned location: clicking it passes the location content to the handler's
 * openMap, under the open-map label.
 */
package io.bloco.qr.ui.reading

import io.bloco.qr.R
import io.bloco.qr.data.models.Content

data class OpenMap(val location: Content.Location) : ReadingAction {
    override val nameRes = R.string.open_map
    override val iconRes = R.drawable.ic_map
    override val onClick = { scanningHandler: ReadingScanningHandler ->
        scanningHandler.openMap(location)
    }
}
