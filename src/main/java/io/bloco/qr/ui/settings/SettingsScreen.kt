/*
 * Draws the settings page: the main toolbar, a radio group for the light/dark mode, and two
 * switches, one for dynamic colour and one for the risk check. The screen keeps no state of its
 * own. It reads the three current values from the view model's flows as lifecycle-aware state, and
 * each tap is pushed into the matching change flow with tryEmit. A selection or switch therefore
 * only changes on screen once the view model's value flow emits the new value.
 */
package io.bloco.qr.ui.settings

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.bloco.qr.R
import io.bloco.qr.data.models.LightDarkMode
import io.bloco.qr.ui.Screen
import io.bloco.qr.ui.atoms.MainToolbar

/**
 * Mode, dynamic colour and risk check; each change goes out through the view model's change flow.
 */
@Composable
fun SettingsScreen(viewModel: SettingsViewModel) {
    // Until the stored values are read the defaults show: Light, dynamic colour off, risk check on.
    val lightDarkMode by viewModel.lightDarkMode.collectAsStateWithLifecycle(LightDarkMode.Light)
    val dynamicThemeEnabled by viewModel.dynamicThemeEnabled.collectAsStateWithLifecycle(false)
    val checkRiskEnabled by viewModel.checkRiskEnabled.collectAsStateWithLifecycle(true)

    // The outer column fills the screen and paints the theme's background colour, so the whole
    // page follows the chosen scheme.
    Column(
        Modifier
            .fillMaxSize()
            .background(color = MaterialTheme.colorScheme.background),
    ) {
        MainToolbar(Screen.Settings)
        // Only the content below the toolbar is inset by 16 dp on each side.
        Column(Modifier.padding(horizontal = 16.dp)) {
            Text(
                text = stringResource(R.string.settings_mode),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.padding(vertical = 8.dp),
            )
            // One row per LightDarkMode entry, in declaration order. The whole row is the
            // selectable target with radio-button semantics, so tapping the label selects the mode
            // just as tapping the button does.
            LightDarkMode.entries.forEach { mode ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = mode == lightDarkMode,
                            onClick = { viewModel.lightDarkModeChanges.tryEmit(mode) },
                            role = Role.RadioButton,
                        )
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // With onClick = null the button takes no clicks of its own, and the row's
                    // selectable modifier handles each tap once.
                    RadioButton(selected = mode == lightDarkMode, onClick = null)
                    // The when has no else branch, so adding a mode to LightDarkMode stops this
                    // from compiling until the new mode gets a title.
                    val titleRes = when (mode) {
                        LightDarkMode.System -> R.string.mode_system
                        LightDarkMode.Light -> R.string.mode_light
                        LightDarkMode.Dark -> R.string.mode_dark
                    }
                    Text(stringResource(titleRes), Modifier.padding(start = 16.dp))
                }
            }
            // A null value from the flow shows the dynamic colour switch as off.
            SettingsSwitch(R.string.settings_dynamic_color, dynamicThemeEnabled ?: false) {
                viewModel.dynamicThemeChanges.tryEmit(it)
            }
            // A null value from the flow shows the risk check switch as on.
            SettingsSwitch(R.string.settings_check_risk, checkRiskEnabled ?: true) {
                viewModel.checkRiskChanges.tryEmit(it)
            }
        }
    }
}

/**
 * Draws a full-width row whose whole area toggles the switch. toggleable passes the opposite of
 * checked to onCheckedChange, and the Switch gets onCheckedChange = null, so a tap is reported
 * only once.
 */
@Composable
private fun SettingsSwitch(@StringRes titleRes: Int, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title all the leftover width, which pushes the switch to the end of
        // the row.
        Text(stringResource(titleRes), Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}
