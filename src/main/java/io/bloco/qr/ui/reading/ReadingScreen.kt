/*
 * Shows one saved scan: ReadingScreen collects the view model's flows, waits until both the
 * reading and the risk-check state are non-null, and hands them with click callbacks to
 * ReadingScreenInner. ReadingScreenInner draws a toolbar with pin, show-code and delete actions, a
 * card with the scanned text and scan time, the risk check, and a column of action buttons. The
 * actions are chosen per Content subtype as Primary or Secondary pairs, and every button calls its
 * action's onClick with the composition's Context. While showCodeState is Showing, a code dialog
 * is drawn over the screen.
 */
package io.bloco.qr.ui.reading

import android.os.Build
import android.text.format.DateFormat
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.bloco.qr.R
import io.bloco.qr.data.models.Content
import io.bloco.qr.data.models.LightDarkTheme
import io.bloco.qr.data.models.Reading
import io.bloco.qr.data.models.is2DCode
import io.bloco.qr.ui.atoms.SecondaryToolbar
import io.bloco.qr.ui.atoms.contentDescription
import io.bloco.qr.ui.reading.ReadingAction.Type.Primary
import io.bloco.qr.ui.reading.ReadingAction.Type.Secondary
import io.bloco.qr.ui.theme.LocalLightDarkTheme
import io.bloco.qr.ui.theme.surfaceRoundedCorner
import java.time.ZoneId
import java.util.Date

/**
 * Holds no state of its own: every user event is forwarded to a ReadingViewModel method, and the
 * screen redraws from the flows it collects.
 */
@Composable
fun ReadingScreen(viewModel: ReadingViewModel, onClose: () -> Unit) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so these
    // values stop updating while the screen is in the background.
    val reading by viewModel.reading.collectAsStateWithLifecycle()
    val riskCheckState by
    viewModel.riskCheckState.collectAsStateWithLifecycle()
    val showCodeState by
    viewModel.showCodeState.collectAsStateWithLifecycle()
    val closes by viewModel.closes.collectAsStateWithLifecycle()

    // Any non-null close signal calls onClose during composition, and the rest of the function
    // still runs in that same pass.
    if (closes != null) onClose()

    // Returning early draws nothing at all, including the show-code dialog, until both the reading
    // and the risk-check state have been emitted.
    val readingUnwrapped = reading ?: return
    val riskCheckStateUnwrapped = riskCheckState ?: return

    // The dialog below is composed after this call, so it appears over the screen; its dismissal
    // goes back to the view model through dismissShowCodeClicked.
    ReadingScreenInner(
            reading = readingUnwrapped,
            state = riskCheckStateUnwrapped,
            onRiskCheckRetryClick = viewModel::riskCheckRetryClicked,
            onDeleteClick = viewModel::deleteClicked,
            onPinClick = viewModel::pinClicked,
            onShowCodeClick = viewModel::showCodeClicked,
            onClose = onClose,
    )

    (showCodeState as? ReadingViewModel.ShowCodeState.Showing)?.let { state ->
        ShowCodeDialog(readingUnwrapped, state, viewModel::dismissShowCodeClicked)
    }
}

/**
 * Takes already unwrapped values and plain callbacks, so it depends on no view model.
 */
@Composable
fun ReadingScreenInner(
        reading: Reading,
        state: ReadingViewModel.RiskCheckState,
        onRiskCheckRetryClick: () -> Unit,
        onDeleteClick: () -> Unit,
        onPinClick: () -> Unit,
        onShowCodeClick: (LightDarkTheme) -> Unit,
        onClose: () -> Unit,
    ) {
    // The same Context formats the scan date and is passed to every action's onClick.
    val context = LocalContext.current
    val content = reading.content
    // One value serves as the card's bottom gap, the card's inner padding and the spacer height
    // after the risk check.
    val toolbarMarginPadding = 16.dp

    Column(
            modifier =
            Modifier.fillMaxSize()
                    .background(MaterialTheme.colorScheme.background, RectangleShape),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        // Toolbar actions appear in order pin, show code, delete; the show-code click passes the
        // LocalLightDarkTheme value read during composition.
        SecondaryToolbar(
                title = reading.contentDescription(),
                actions = {
                    IconButton(onClick = onPinClick) {
                        // Both the icon and its description follow reading.isPinned, so they
                        // change only after a new reading with a different flag is emitted.
                        val iconRes =
                                if (reading.isPinned) R.drawable.ic_pin_on else R.drawable.ic_pin_off
                        val contentDescRes =
                                if (reading.isPinned) R.string.pinned else R.string.pin
                        Icon(
                                painter = painterResource(id = iconRes),
                                contentDescription = stringResource(id = contentDescRes)
                        )
                    }
                    val theme = LocalLightDarkTheme.current
                    IconButton(
                            onClick = { onShowCodeClick(theme) }
                    ) {
                        val iconRes: Int
                        val contentDescRes: Int
                        // Two-dimensional formats get the QR icon and label; every other format
                        // gets the barcode pair.
                        if (content.format.is2DCode()) {
                            iconRes = R.drawable.ic_qr_code
                            contentDescRes = R.string.show_qr_code
                        } else {
                            iconRes = R.drawable.ic_barcode
                            contentDescRes = R.string.show_barcode
                        }
                        Icon(
                                painter = painterResource(id = iconRes),
                                contentDescription = stringResource(id = contentDescRes)
                        )
                    }
                    IconButton(onClick = onDeleteClick) {
                        Icon(
                                imageVector = Icons.Filled.Delete,
                                contentDescription = stringResource(id = R.string.delete)
                        )
                    }
                },
                onClose = onClose
        )

        Column(modifier = Modifier.padding(16.dp).fillMaxSize()) {
            // Modifier order matters: the first padding leaves a gap outside the rounded
            // background, and the second padding insets the text inside it.
            Column(
                    modifier =
                    Modifier.fillMaxWidth()
                            .padding(bottom = toolbarMarginPadding)
                            .background(
                                    MaterialTheme.colorScheme.surfaceContainer,
                                    RoundedCornerShape(surfaceRoundedCorner)
                            )
                            .padding(toolbarMarginPadding)
            ) {
                // Wrapping the text in a SelectionContainer lets the user select and copy any part
                // of it, not only through the copy action.
                SelectionContainer { content.Compose() }

                // The platform DateFormat formatters take a java.util.Date, so createdAt is moved
                // through the device's default zone to an instant first.
                val zone = ZoneId.systemDefault()
                val date = Date.from(reading.createdAt.atZone(zone).toInstant())
                // Both formats follow the device's locale, and getTimeFormat also follows the
                // device's 12 or 24 hour setting.
                val dateText = DateFormat.getLongDateFormat(context).format(date)
                val timeText = DateFormat.getTimeFormat(context).format(date)

                Text(
                        text = stringResource(R.string.scanned_on, dateText, timeText),
                        color = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier.padding(top = 8.dp),
                        style = MaterialTheme.typography.labelMedium
                )
            }

            // The risk check sits between the content card and the actions, and its retry click
            // goes straight to the callback.
            ReadingRiskCheck(state, onRiskCheckRetryClick)

            Spacer(modifier = Modifier.height(toolbarMarginPadding))

            // The when has no else branch, so as an expression it must cover every Content
            // subtype, and a new subtype needs a branch here. Every branch puts exactly one
            // Primary entry first; list order is button order. Product and Book search the web for
            // the barcode or ISBN, Location shares and copies its shortDescription, and Unknown
            // searches its raw text.
            val items =
                    when (content) {
                        is Content.Phone ->
                                listOf(
                                        Primary to CallPhoneNumber(content.phone),
                                        Secondary to AddPhoneContact(content),
                                        Secondary to ShareText(content.phone),
                                        Secondary to CopyText(content.phone),
                                )
                        is Content.Email ->
                                listOf(
                                        Primary to SendEmail(content.email),
                                        Secondary to ShareText(content.email),
                                        Secondary to CopyText(content.email),
                                )
                        is Content.Contact -> {
                            // A contact has a variable number of buttons: with two phones and no
                            // emails it yields AddContact, CallPhoneNumber for the first phone,
                            // ShareText and CopyText, which is four buttons.
                            buildList<Pair<ReadingAction.Type, ReadingAction>> {
                                add(Primary to AddContact(content))
                                // The call and email buttons use only the first phone or address
                                // and are left out when that list is empty.
                                if (content.phones.any()) {
                                    add(Secondary to CallPhoneNumber(content.phones.first().number))
                                }
                                if (content.emails.any()) {
                                    add(Secondary to SendEmail(content.emails.first().address))
                                }
                                add(Secondary to ShareText(content.textContent))
                                add(Secondary to CopyText(content.textContent))
                            }
                        }
                        is Content.Link -> {
                            // Share sends the whole textContent, while copy takes only the url
                            // field.
                            listOf(
                                    Primary to OpenLink(content),
                                    Secondary to ShareText(content.textContent),
                                    Secondary to CopyText(content.url),
                            )
                        }
                        is Content.Wifi -> {
                            buildList<Pair<ReadingAction.Type, ReadingAction>> {
                                // VERSION_CODES.R is API level 30; from there the primary action
                                // is ConnectToWifi, and on older devices it is OpenWifiSettings.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    add(Primary to ConnectToWifi(content))
                                } else {
                                    add(Primary to OpenWifiSettings(content))
                                }
                                add(Secondary to ShareText(content.textContent))
                                // The Wi-Fi list copies the password instead of the full text,
                                // unlike the other content types.
                                add(Secondary to CopyPassword(content))
                            }
                        }
                        is Content.Product ->
                                listOf(
                                        Primary to SearchWeb(content.barcode),
                                        Secondary to ShareText(content.barcode),
                                        Secondary to CopyText(content.barcode),
                                )
                        is Content.Book ->
                                listOf(
                                        Primary to SearchWeb(content.isbn),
                                        Secondary to ShareText(content.isbn),
                                        Secondary to CopyText(content.isbn),
                                )
                        is Content.Location ->
                                listOf(
                                        Primary to OpenMap(content),
                                        Secondary to ShareText(content.shortDescription),
                                        Secondary to CopyText(content.shortDescription),
                                )
                        is Content.CalendarEvent ->
                                listOf(
                                        Primary to AddEvent(content),
                                        Secondary to ShareText(content.textContent),
                                        Secondary to CopyText(content.textContent),
                                )
                        is Content.Unknown ->
                                listOf(
                                        Primary to SearchWeb(content.textContent),
                                        Secondary to ShareText(content.textContent),
                                        Secondary to CopyText(content.textContent),
                                )
                    }

            // Each Pair is destructured into its type and action; the type only picks the button
            // style, since both branches show the same label and icon and make the same onClick
            // call.
            items.forEach {
                val (type, action) = it
                when (type) {
                    Primary -> {
                        MainActionButton(action.nameRes, action.iconRes) {
                            action.onClick(context)
                        }
                    }

                    Secondary -> {
                        SecondaryActionButton(action.nameRes, action.iconRes) {
                            action.onClick(context)
                        }
                    }
                }
            }
        }
    }
}

/**
 * A filled, full-width button whose colours are swapped (onBackground fill, background text), so
 * the primary action stands out from the screen behind it.
 */
@Composable
fun MainActionButton(
        @StringRes textRes: Int,
        @DrawableRes iconRes: Int,
        onClick: () -> Unit
    ) {
    // Enabled is left at its default, so the disabled colours given here are not used by this
    // screen.
    Button(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            contentPadding = ButtonDefaults.ContentPadding,
            colors =
            ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.onBackground,
                    contentColor = MaterialTheme.colorScheme.background,
                    disabledContainerColor = Color.Unspecified,
                    disabledContentColor = Color.Unspecified
            )
    ) {
        // The icon has no content description because the text beside it already labels the button
        // for accessibility.
        Icon(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                modifier = Modifier.padding(end = 8.dp)
        )
        Text(
                text = stringResource(id = textRes),
                modifier = Modifier.padding(vertical = 8.dp),
                style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/**
 * Same size, padding and content as MainActionButton, but outlined, with no fill and onBackground
 * content, for the Secondary actions.
 */
@Composable
fun SecondaryActionButton(
        @StringRes textRes: Int,
        @DrawableRes iconRes: Int,
        onClick: () -> Unit
) {
    OutlinedButton(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            contentPadding = ButtonDefaults.ContentPadding,
            colors =
            ButtonDefaults.outlinedButtonColors(
                    containerColor = Color.Unspecified,
                    contentColor = MaterialTheme.colorScheme.onBackground,
                    disabledContainerColor = Color.Unspecified,
                    disabledContentColor = Color.Unspecified
            )
    ) {
        Icon(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                modifier = Modifier.padding(end = 8.dp)
        )
        Text(
                text = stringResource(id = textRes),
                modifier = Modifier.padding(vertical = 8.dp),
                style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/**
 * The content's text, plainly.
 */
@Composable
fun Content.Compose() {
    // Draws textContent in onSurface colour, to sit on the surfaceContainer card where
    // ReadingScreenInner places it.
    Text(text = textContent, color = MaterialTheme.colorScheme.onSurface)
}
