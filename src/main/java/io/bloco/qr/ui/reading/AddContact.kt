/*
 * Reading action for a scanned contact: it shows the add-contact label and contact icon, and
 * clicking it passes the content to addContact.
 */
package io.bloco.qr.ui.reading

import io.bloco.qr.R
import io.bloco.qr.data.models.Content

data class AddContact(val content: Content.Contact) : ReadingAction {
    override val nameRes = R.string.add_contact
    override val iconRes = R.drawable.ic_contact
    override val onClick = { scanningHandler: ReadingScanningHandler ->
        scanningHandler.addContact(content)
    }
}
