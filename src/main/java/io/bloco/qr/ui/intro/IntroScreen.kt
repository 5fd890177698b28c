/*
 * Shows a full-screen intro splash, then calls onFinish after two seconds. A background image
 * fills the screen, and the logo, app name and tagline are drawn over it. The whole box carries
 * one content description, so accessibility services read a single summary; both images set null
 * descriptions.
 */
package io.bloco.qr.ui.intro

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import io.bloco.qr.R
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

@Composable
fun IntroScreen(onFinish: () -> Unit) {
    // The string is read here, outside the semantics block, because that lambda is not a
    // composable scope and cannot call stringResource.
    val description = stringResource(id = R.string.intro_description)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .semantics {
                contentDescription = description
            },
        contentAlignment = Alignment.TopStart
    ) {
        // This image is drawn first, so it sits behind the Column that the Box layers on top.
        Image(
            painter = painterResource(id = R.drawable.intro),
            contentDescription = null
        )
        // Padding applies in order: system bar insets first, then 96 dp more at the top and 36 dp
        // on each side. The fixed margins therefore start after the status and navigation bars.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(WindowInsets.systemBars.asPaddingValues())
                .padding(top = 96.dp)
                .padding(horizontal = 36.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.logo),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .size(88.dp)
                )
                Text(
                    text = stringResource(id = R.string.app_name_intro),
                    style = MaterialTheme.typography.headlineLarge,
                    color = MaterialTheme.colorScheme.primary
                )
            }
            Text(
                text = stringResource(id = R.string.intro),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.padding(top = 32.dp),
            )
        }
    }


    // Keyed on Unit, the effect starts once when the screen enters composition and does not
    // restart on recomposition. If the screen leaves composition before the delay ends, the
    // coroutine is cancelled and onFinish is never called.
    LaunchedEffect(Unit) {
        delay(2.seconds)
        onFinish()
    }
}
