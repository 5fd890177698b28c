package io.bloco.qr.ui.reading

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.bloco.qr.R

// Only the delete-icon singleton is wrapped here; the other two serve the code dialog.
internal object ComposableSingletonsReadingScreenKt {
    val deleteIcon: @Composable () -> Unit = {
        // The content description comes from a string resource, so screen readers
        // announce the action.
        Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.delete))
    }
}
