/*
 * Two composable lambdas for the reader screen: a white camera-switch icon whose accessibility
 * description comes from a string resource, and a camera permission request text.
 */
package io.bloco.qr.ui.reader

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import io.bloco.qr.R

val switchCameraIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_cameraswitch),
        contentDescription = stringResource(id = R.string.switch_camera),
        tint = Color.White,
    )
}

/**
 * The RowScope receiver means this can only be invoked inside a row-like scope, such as a button's
 * content slot.
 */
val cameraPermissionRequestText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.camera_permission_request))
}
