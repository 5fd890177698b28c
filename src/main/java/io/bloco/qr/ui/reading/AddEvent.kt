/*
 * Reading action for a scanned calendar event: clicking it passes the event content to the
 * handler's addEvent under the calendar-add label.
 */
package io.bloco.qr.ui.reading

import io.bloco.qr.R
import io.bloco.qr.data.models.Content

data class AddEvent(val content: Content.CalendarEvent) : ReadingAction {
    override val nameRes = R.string.calendar_add
    override val iconRes = R.drawable.ic_event
    override val onClick = { scanningHandler: ReadingScanningHandler ->
        scanningHandler.addEvent(content)
    }
}
