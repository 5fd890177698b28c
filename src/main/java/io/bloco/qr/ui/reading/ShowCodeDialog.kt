/*
 * Shows a reading's scanned code in a dialog: the reading's text content is the title beside a
 * close button, and the bitmap from the Showing state fills the body at full width. Back presses,
 * outside taps and the close icon all call the same onDismiss.
 */
package io.bloco.qr.ui.reading

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import io.bloco.qr.data.models.Reading

@Composable
fun ShowCodeDialog(
    reading: Reading,
    showing: ReadingViewModel.ShowCodeState.Showing,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = { onDismiss() },
        // Closing is handled by the icon next to the title
        confirmButton = {},
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives the text whatever width the icon leaves, so long content wraps
                // instead of pushing the close button out of the row.
                Text(
                    text = reading.content.textContent,
                    modifier = Modifier.weight(1f),
                )
                IconButton(onClick = onDismiss) {
                    ShowCodeDialogIcons.closeIcon()
                }
            }
        },
        text = {
            Image(
                bitmap = showing.bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
            )
        },
    )
}
