/*
 * Provides a reading action that opens an email composer for the stored address, built as a mailto
 * URI with the address inserted unencoded.
 */
package io.bloco.qr.ui.reading

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.bloco.qr.R

data class SendEmail(
    val emailAddress: String
) : ReadingAction {
    override val iconRes = R.drawable.ic_email
    override val nameRes = R.string.send_email

    override val onClick: (Context) -> Unit = { context ->
        context.startActivity(
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$emailAddress"))
        )
    }
}
