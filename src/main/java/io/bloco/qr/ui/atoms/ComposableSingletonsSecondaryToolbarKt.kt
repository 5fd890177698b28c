/*
 * Holds shared composable lambdas for the secondary toolbar, so the same instances serve as the
 * default empty actions slot and as the close button's content.
 */
package io.bloco.qr.ui.atoms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import io.bloco.qr.R

internal object ComposableSingletonsSecondaryToolbarKt {
    val noActions: @Composable RowScope.() -> Unit = {}

    /**
     * The close icon is tinted with the current content color, so it follows whatever color the
     * enclosing IconButton provides.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = stringResource(R.string.close),
            tint = LocalContentColor.current,
            modifier = Modifier,
        )
    }
}
