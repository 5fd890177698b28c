/*
 * Renders the result of a risk check as one full-width rounded banner, driven entirely by the
 * RiskCheckState it is given. Two when-expressions first pick a background colour and a matching
 * content colour for the state. A third when then chooses what the banner shows, so the two colour
 * mappings must stay in step with each other. Retrying is handed to the caller through
 * onRetryClick, and the function keeps no state of its own.
 */
package io.bloco.qr.ui.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.bloco.qr.R
import io.bloco.qr.data.models.RiskStatus.Threat
import io.bloco.qr.ui.reading.ReadingViewModel.RiskCheckState
import io.bloco.qr.ui.theme.QrColorKt.LocalQrColor
import io.bloco.qr.ui.theme.surfaceRoundedCorner

@Composable
fun ReadingRiskCheck(
    state: RiskCheckState,
    onRetryClick: () -> Unit
) {
    // Checking, NotChecked and NotApplicable share the neutral surface colour. A passed check uses
    // the app's success container colour, and both failure and error use the error container. The
    // success colour is converted to ULong, and Color reads that as Compose's packed colour bits.
    // With no else branch, a new state fails to compile until it is mapped here.
    val containerColor = when (state) {
        is RiskCheckState.Checking,
        is RiskCheckState.NotChecked,
        is RiskCheckState.NotApplicable ->  MaterialTheme.colorScheme.surface
        is RiskCheckState.CheckPassed -> Color(LocalQrColor.current.successContainer.toULong())
        is RiskCheckState.CheckFailed,
        is RiskCheckState.CheckError -> MaterialTheme.colorScheme.errorContainer
    }

    // Must pair branch for branch with containerColor so that text and icons keep their contrast
    // on the background.
    val onColor = when (state) {
        is RiskCheckState.Checking,
        is RiskCheckState.NotChecked,
        is RiskCheckState.NotApplicable ->  MaterialTheme.colorScheme.onSurface
        is RiskCheckState.CheckPassed -> Color(LocalQrColor.current.onSuccessContainer.toULong())
        is RiskCheckState.CheckFailed,
        is RiskCheckState.CheckError -> MaterialTheme.colorScheme.onErrorContainer
    }

    // The rounded background is applied for every state, including NotChecked and NotApplicable,
    // which add no children and so show no text or controls.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = containerColor, shape = RoundedCornerShape(surfaceRoundedCorner))
    ) {
        when (state) {
            is RiskCheckState.Checking -> {
                // weight(1F) gives the message all the width left over after the spinner, which
                // keeps the spinner at the trailing end.
                Text(
                    text = stringResource(R.string.risk_checking),
                    modifier = Modifier
                        .weight(1F)
                        .padding(16.dp),
                    color = onColor
                )
                // A 16dp spinner with 20dp of padding above and below is 56dp tall, and with 16dp
                // on each side it is 48dp wide.
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 20.dp)
                        .size(16.dp),
                    color = onColor
                )

            }
            is RiskCheckState.NotApplicable,
            is RiskCheckState.NotChecked-> {
                // Nothing to show for these states
            }
            is RiskCheckState.CheckError -> {
                Text(
                    text = stringResource(R.string.risk_error),
                    modifier = Modifier
                        .weight(1F)
                        .padding(16.dp),
                    color = onColor
                )
                // Only the error state offers a retry. The click goes straight to onRetryClick,
                // and the banner changes only when the caller supplies a new state.
                TextButton(
                    modifier = Modifier
                        .padding(vertical = 4.dp, horizontal = 8.dp),
                    onClick = onRetryClick
                ) {
                Text(
                    text = stringResource(R.string.risk_check_retry),
                    color = onColor
                )
            }
            }
            is RiskCheckState.CheckPassed -> {
                // The headline and disclaimer stack in a weighted column, so the check icon stays
                // pinned at the trailing end.
                Column(
                    modifier = Modifier
                        .weight(1F)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(R.string.risk_passed),
                        color = onColor
                    )
                    Text(
                        modifier = Modifier
                            .padding(top = 4.dp),
                        text = stringResource(R.string.risk_passed_disclaimer),
                        style = MaterialTheme.typography.bodySmall,
                        color = onColor
                    )
                }
                // The icon is decorative, so contentDescription is null; the text beside it
                // carries the meaning for accessibility services.
                Icon(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 24.dp),
                    painter = painterResource(R.drawable.ic_check),
                    contentDescription = null,
                    tint = onColor
                )
            }
            is RiskCheckState.CheckFailed -> {
                Column(
                    modifier = Modifier
                        .weight(1F)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(R.string.risk_failed),
                        color = onColor
                    )
                    // Adds one small line per reported threat, in list order; an empty list leaves
                    // only the failure headline.
                    state.threats.forEach { threat ->
                        val threatStringRes = when(threat) {
                            // This when is exhaustive over Threat, so a new threat type needs a
                            // string here before the code compiles.
                            Threat.Malware -> R.string.risk_threat_malware
                            Threat.SocialEngineering -> R.string.risk_threat_social_engineering
                            Threat.UnwantedSoftware -> R.string.risk_threat_unwated_software
                        }
                        Text(
                            modifier = Modifier
                                .padding(top = 4.dp),
                            text = stringResource(threatStringRes),
                            style = MaterialTheme.typography.bodySmall,
                            color = onColor
                        )
                    }
                }
                // Decorative like the pass icon; the failure meaning comes from the headline and
                // the threat lines.
                Icon(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 24.dp),
                    painter = painterResource(R.drawable.ic_unsafe),
                    contentDescription = null,
                    tint = onColor
                )
            }
        }
    }
}
