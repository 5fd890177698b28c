/*
 * Renders a top app bar with a title, a close button that calls onClose, and optional trailing
 * actions that default to none.
 */
package io.bloco.qr.ui.atoms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SecondaryToolbar(
    title: String,
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsSecondaryToolbarKt.noActions,
    onClose: () -> Unit,
) {
    // With scrollBehavior set to null, the bar does not react to content scrolling.
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            IconButton(onClick = onClose, content = ComposableSingletonsSecondaryToolbarKt.closeIcon)
        },
        actions = actions,
        colors = topAppBarColors(),
        scrollBehavior = null,
    )
}
