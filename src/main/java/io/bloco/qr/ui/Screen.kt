/*
 * Defines the app's navigation destinations as a sealed hierarchy. Each destination carries a
 * route string, a title resource, and an optional navigation label and icon.
 */
package io.bloco.qr.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavType
import androidx.navigation.navArgument

import io.bloco.qr.R

sealed class Screen(
    val route: String,
    @StringRes
    val titleRes: Int,
    @StringRes
    val navTitleRes: Int = titleRes,
    @DrawableRes
    val navIcon: Int? = null
) {
    /**
     * Reader uses the app name as its title but has a separate navigation label. History and
     * Settings leave navTitleRes at its default, so it reuses their title.
     */
    data object Reader : Screen("reader", R.string.app_name, R.string.reader, R.drawable.ic_qr_scanner)

    data object History : Screen("history", R.string.history, navIcon = R.drawable.ic_history)

    data object Settings : Screen("settings", R.string.settings, navIcon = R.drawable.ic_settings)

    /**
     * The route embeds the reading's id, so a reading with id "abc" gives "reading/abc". ARGUMENTS
     * declares that id as a string navigation argument.
     */
    data class Reading(val reading: io.bloco.qr.data.models.Reading) : Screen(
        "reading/${reading.id}",
        R.string.reading
    ) {
        companion object {
            val ARGUMENTS: List<NamedNavArgument> = listOf(navArgument("id") {
                type = NavType.StringType
            })
        }
    }
}
