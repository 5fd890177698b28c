/*
 * Draws the top app bar for the current Screen, titled from the screen's titleRes string in the
 * theme's headlineMedium style. The title is white on the Reader screen and onBackground on all
 * others, while topAppBarColors keeps the bar itself transparent.
 */
package io.bloco.qr.ui.atoms

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import io.bloco.qr.ui.Screen

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainToolbar(screen: Screen) {
    val isReader = screen is Screen.Reader
    TopAppBar(
        title = {
            Text(
                text = stringResource(screen.titleRes),
                color = if (isReader) Color.White else MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.headlineMedium,
            )
        },
        colors = topAppBarColors(),
    )
}

/**
 * Transparent container, with navigation, title and action contents all in the theme's
 * onBackground color.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun topAppBarColors(): TopAppBarColors = TopAppBarDefaults.topAppBarColors(
    containerColor = Color.Transparent,
    scrolledContainerColor = Color.Unspecified,
    navigationIconContentColor = MaterialTheme.colorScheme.onBackground,
    titleContentColor = MaterialTheme.colorScheme.onBackground,
    actionIconContentColor = MaterialTheme.colorScheme.onBackground,
)
