package io.bloco.qr.ui.history

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.bloco.qr.R

/**
 * The two history selection icons, each built once.
 */
internal object ComposableSingletonsHistoryScreenKt {
    // The content descriptions come from string resources, so screen readers announce the action.
    val cancelIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = stringResource(R.string.selection_cancel))
    }

    val deleteIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.selection_delete))
    }
}
