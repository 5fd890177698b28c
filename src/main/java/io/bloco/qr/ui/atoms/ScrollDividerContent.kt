package io.bloco.qr.ui.atoms

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ScrollDividerContent {
    // Shows the divider once the page is scrolled, otherwise keeps its height with an empty spacer
    val scrollDivider: @Composable AnimatedContentScope.(Boolean) -> Unit = { targetState ->
        if (targetState) {
            GenericDivider()
        } else {
            // Same 0.5.dp height as GenericDivider, so toggling the divider never shifts the
            // content below.
            Spacer(Modifier.height(0.5.dp))
        }
    }
}
