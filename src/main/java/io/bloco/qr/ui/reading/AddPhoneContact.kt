/*
 * Reading action that saves a scanned phone number as a contact, reusing the same add-contact
 * label and contact icon as AddContact.
 */
package io.bloco.qr.ui.reading

import io.bloco.qr.R
import io.bloco.qr.data.models.Content

data class AddPhoneContact(val content: Content.Phone) : ReadingAction {
    override val nameRes = R.string.add_contact
    override val iconRes = R.drawable.ic_contact
    override val onClick = { scanningHandler: ReadingScanningHandler ->
        scanningHandler.addPhoneContact(content)
    }
}
