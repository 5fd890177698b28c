/*
 * Renders one history row for a saved reading: a content-type icon, a title, a one-line summary, a
 * relative timestamp and, when pinned, a small pin badge. Tap and long-press go straight to the
 * caller's callbacks, and the selected flag only switches the background colour.
 */
package io.bloco.qr.ui.history

import android.text.format.DateUtils
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.bloco.qr.R
import io.bloco.qr.data.models.Content
import io.bloco.qr.data.models.Reading
import io.bloco.qr.data.models.is2DCode
import io.bloco.qr.ui.atoms.contentDescription
import java.time.ZoneId

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ReadingItem(reading: Reading, selected: Boolean, onClick: () -> Unit, onLongClick: () -> Unit) {
    // Selected rows get surfaceVariant so they stand out against the surfaceContainer of the
    // others.
    Surface(color = if (selected) MaterialTheme.colorScheme.surfaceVariant
    else MaterialTheme.colorScheme.surfaceContainer) {
        // The click modifier comes before padding, so the whole padded row reacts to taps and long
        // presses, not just its content.
        Row(modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(
                onClick = onClick,
                onLongClick = onLongClick
            )
            .padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.Top) {

            // The when is an expression without else, so it must cover every Content subtype;
            // Unknown content gets the info icon for 2D formats and the barcode icon otherwise.
            val iconId = when (reading.content) {
                is Content.Contact -> R.drawable.ic_contact
                is Content.Phone -> R.drawable.ic_call
                is Content.Wifi -> R.drawable.ic_wifi
                is Content.Link -> R.drawable.ic_link
                is Content.Email -> R.drawable.ic_email
                is Content.CalendarEvent -> R.drawable.ic_event
                is Content.Book -> R.drawable.ic_book
                is Content.Location -> R.drawable.ic_location
                is Content.Product -> R.drawable.ic_barcode
                is Content.Unknown -> if (reading.content.format.is2DCode()) R.drawable.ic_info else R.drawable.ic_barcode
            }
            Icon(painter = painterResource(iconId),
                contentDescription = reading.contentDescription(),
                modifier = Modifier
                    .padding(end = 16.dp)
                    .size(24.dp))

            // Weight 1 gives this box the width left after the icon, which lets the pin badge sit
            // at its top-end corner.
            Box(Modifier.weight(1f)) {
                Column {
                    Text(text = reading.contentDescription(),
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight(500),
                        modifier = Modifier.fillMaxWidth())
                    // Without a short description the title text is repeated here, cut to one
                    // ellipsised line.
                    Text(reading.content.shortDescription ?: reading.contentDescription(),
                        modifier = Modifier.fillMaxWidth(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1)
                    // createdAt is placed in the device's zone and turned into epoch milliseconds
                    // (seconds times 1000) to match currentTimeMillis; minResolution 0 allows
                    // spans down to seconds, abbreviated.
                    Text(
                        text = DateUtils.getRelativeTimeSpanString(
                            reading.createdAt.atZone(ZoneId.systemDefault())
                                .toEpochSecond() * 1000,
                            System.currentTimeMillis(),
                            0,
                            DateUtils.FORMAT_ABBREV_ALL
                        ).toString(), style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 2.dp))
                }
                // The badge is aligned inside the box, not the column, so it overlaps the
                // top-right of the text instead of taking its own line.
                if (reading.isPinned) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_pin_on),
                        contentDescription = stringResource(id = R.string.pinned),
                        modifier = Modifier
                            .size(16.dp)
                            .align(Alignment.TopEnd)
                    )
                }
            }
        }
    }
}
