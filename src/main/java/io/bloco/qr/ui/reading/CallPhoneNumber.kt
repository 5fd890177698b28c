/*
 * Reading action that, when clicked, asks the handler to call the given number string.
 */
package io.bloco.qr.ui.reading

import io.bloco.qr.R

data class CallPhoneNumber(val number: String) : ReadingAction {
    override val nameRes = R.string.call
    override val iconRes = R.drawable.ic_call
    override val onClick = { scanningHandler: ReadingScanningHandler ->
        scanningHandler.callPhone(number)
    }
}
