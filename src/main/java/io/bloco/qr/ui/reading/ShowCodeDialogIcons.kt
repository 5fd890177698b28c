/*
 * Holds a composable lambda that draws the Material close icon, labelled for accessibility with
 * the app's close string.
 */
package io.bloco.qr.ui.reading

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.bloco.qr.R

internal object ShowCodeDialogIcons {
    val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = stringResource(R.string.close))
    }
}
