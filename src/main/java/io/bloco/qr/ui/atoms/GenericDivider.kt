/*
 * Provides a thin outline-colored divider and a header variant that animates between that divider
 * and a blank spacer as the page scrolls.
 */
package io.bloco.qr.ui.atoms

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun GenericDivider() {
    HorizontalDivider(Modifier, 0.5.dp, MaterialTheme.colorScheme.outlineVariant)
}

@Composable
fun PageScrollHeaderDivider(scrollState: ScrollableState) {
    // canScrollBackward is true once content has moved off the top, so the divider appears only
    // after scrolling.
    AnimatedContent(
        targetState = scrollState.canScrollBackward,
        label = "Scroll Divider",
        content = ScrollDividerContent.scrollDivider,
    )
}
