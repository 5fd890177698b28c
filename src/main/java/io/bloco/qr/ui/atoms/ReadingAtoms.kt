/*
 * Maps a reading's content type to a localized type label. Unknown content is split into QR code
 * or barcode according to its format.
 */
package io.bloco.qr.ui.atoms

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.bloco.qr.R
import io.bloco.qr.data.models.Content
import io.bloco.qr.data.models.Reading
import io.bloco.qr.data.models.is2DCode

@Composable
fun Reading.contentDescription(): String {
    // Copying the property into a local val lets the when smart-cast it, so the Unknown branch can
    // read its format.
    val content = content
    val string = when (content) {
        is Content.Email -> stringResource(R.string.type_email)
        is Content.Link -> stringResource(R.string.type_link)
        is Content.Phone -> stringResource(R.string.type_phone)
        is Content.Contact -> stringResource(R.string.type_contact)
        is Content.Wifi -> stringResource(R.string.type_wifi)
        is Content.CalendarEvent -> stringResource(R.string.type_calendar_event)
        is Content.Book -> stringResource(R.string.type_book)
        is Content.Location -> stringResource(R.string.type_location)
        is Content.Product -> stringResource(R.string.type_product)
        is Content.Unknown -> if (content.format.is2DCode()) {
            // 2D formats get the QR code label; the else branch gives every other format the
            // barcode label.
            stringResource(R.string.type_unkonwn_qr_code)
        } else {
            stringResource(R.string.type_unkonwn_barcode)
        }
    }
    return string
}
