/*
 * Draws the bottom navigation bar with one item per screen in NAV_SCREENS. The back stack is read
 * as Compose state, so after every navigation the item whose route equals the current
 * destination's route is redrawn as selected, and a click navigates to that item's route.
 */
package io.bloco.qr.ui.main

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import io.bloco.qr.ui.ScreenKt

/**
 * One item per screen of NAV_SCREENS; choosing one navigates to its route.
 */
@Composable
fun BottomBar(navController: NavHostController) {
    val backStackEntry by navController.currentBackStackEntryAsState()
    NavigationBar {
        // launchSingleTop means a tap on the item already on top of the back stack does not push a
        // second copy of that destination.
        ScreenKt.NAV_SCREENS.forEach { screen ->
            NavigationBarItem(
                selected = backStackEntry?.destination?.route == screen.route,
                onClick = { navController.navigate(screen.route) { launchSingleTop = true } },
                icon = { screen.navIcon?.let { Icon(painterResource(it), contentDescription = null) } },
                label = { Text(stringResource(screen.navTitleRes)) },
            )
        }
    }
}
