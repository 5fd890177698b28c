/*
 * Shares the stored text as plain text; the chooser wrapper asks the user to pick a target app
 * every time instead of reusing a default.
 */
package io.bloco.qr.ui.reading

import android.content.Context
import android.content.Intent
import io.bloco.qr.R

data class ShareText(
    val text: String
) : ReadingAction {
    override val iconRes = R.drawable.ic_share
    override val nameRes = R.string.share

    override val onClick: (Context) -> Unit = { context ->
        val sendIntent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(sendIntent, null))
    }
}
