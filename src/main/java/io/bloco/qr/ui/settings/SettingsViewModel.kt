/*
 * Links the settings screen to UserPreferences: stored values are exposed as flows taken straight
 * from the preferences, and user edits are emitted into shared flows. Collectors started in init
 * write each emitted value back through the matching setter, and they run in viewModelScope, so
 * writes stop once the view model is cleared.
 */
package io.bloco.qr.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.bloco.qr.data.models.LightDarkMode
import io.bloco.qr.data.preferences.UserPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SettingsViewModel(
    userPreferences: UserPreferences,
) : ViewModel() {
    val lightDarkMode: Flow<LightDarkMode> = userPreferences.lightDarkMode
    val dynamicThemeEnabled: Flow<Boolean?> = userPreferences.dynamicThemeEnabled
    val checkRiskEnabled: Flow<Boolean?> = userPreferences.checkRiskEnabled

    /**
     * One replay slot plus one extra slot lets a UI callback's tryEmit succeed without suspending
     * while the previous value is still being written.
     */
    val lightDarkModeChanges =
        MutableSharedFlow<LightDarkMode>(replay = 1, extraBufferCapacity = 1)
    val dynamicThemeChanges =
        MutableSharedFlow<Boolean>(replay = 1, extraBufferCapacity = 1)
    val checkRiskChanges = MutableSharedFlow<Boolean>(replay = 1, extraBufferCapacity = 1)

    init {
        lightDarkModeChanges
            .onEach { userPreferences.setLightDarkMode(it) }
            .launchIn(viewModelScope)
        dynamicThemeChanges
            .onEach { userPreferences.setDynamicThemeEnabled(it) }
            .launchIn(viewModelScope)
        checkRiskChanges
            .onEach { userPreferences.setCheckRiskEnabled(it) }
            .launchIn(viewModelScope)
    }
}
