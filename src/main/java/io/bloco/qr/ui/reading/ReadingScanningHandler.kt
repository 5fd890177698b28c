package io.bloco.qr.ui.reading

import io.bloco.qr.data.models.Content

/**
 * What the reading actions ask of the screen's host (the activity): each starts the system's
 * intent for its content, or puts text on the clipboard.
 */
interface ReadingScanningHandler {
    fun addContact(content: Content.Contact)
    fun addEvent(content: Content.CalendarEvent)
    fun addPhoneContact(content: Content.Phone)
    fun callPhone(number: String)
    fun connectToWifi(wifi: Content.Wifi)
    fun copy(text: String)
    fun openLink(link: Content.Link)
    fun openMap(location: Content.Location)
}
