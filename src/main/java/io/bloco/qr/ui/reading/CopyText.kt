/*
 * Base copy action: subclasses may change the label and icon, but onClick is final and always
 * copies text.
 */
package io.bloco.qr.ui.reading

import io.bloco.qr.R

open class CopyText(val text: String) : ReadingAction {
    override val nameRes = R.string.copy
    override val iconRes = R.drawable.ic_copy
    final override val onClick = { scanningHandler: ReadingScanningHandler -> scanningHandler.copy(text) }
}
