/*
 * Exposes four user settings as flows and writes them back to a lazily obtained Preferences
 * DataStore. Each read flow selects one key from the store's data stream, drops repeats and
 * substitutes a default when the key is absent. Each setter takes the first store that
 * dataStoreFlow emits and edits a single key.
 */
package io.bloco.qr.data.preferences

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import io.bloco.qr.data.models.LightDarkMode
import javax.inject.Provider
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class UserPreferences(
    private val dataStoreProvider: Provider<DataStore<Preferences>>
) {
    private var _dataStore: DataStore<Preferences>? = null

    /**
     * A missing value, or a string matching no LightDarkMode value, resolves to Light.
     */
    val lightDarkMode = flatMapLatest { it[LIGHT_DARK_MODE] }
        .map { mode -> LightDarkMode.entries.find { it.value == mode } ?: LightDarkMode.Light }
    val dynamicThemeEnabled = flatMapLatest { it[DYNAMIC_THEME] }
        .map { it ?: false }
    /**
     * Unlike the other flags, risk checking counts as enabled until it is set.
     */
    val checkRiskEnabled = flatMapLatest { it[CHECK_RISK] }
        .map { it ?: true }
    val wasOpened = flatMapLatest { it[WAS_OPENED] }
        .map { it ?: false }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> flatMapLatest(mapper: (Preferences) -> T?): Flow<T?> =
        dataStoreFlow().flatMapLatest { it.data.map(mapper) }.distinctUntilChanged()

    // Obtains the data store lazily from the provider and keeps it for later calls
    fun dataStoreFlow(): Flow<DataStore<Preferences>> =
        _dataStore?.let {
            flowOf(it)
        } ?: flow {
            // Property flows are built during construction, while the cache is still null, so they
            // take this branch and call the provider each time they are collected.
            emit(dataStoreProvider.get().also { _dataStore = it })
        }

    /**
     * edit suspends until the change is written and returns the updated Preferences.
     */
    suspend fun markAsOpened() = dataStoreFlow().first().edit {
        it[WAS_OPENED] = true
    }

    suspend fun setCheckRiskEnabled(value: Boolean) = dataStoreFlow().first().edit {
        it[CHECK_RISK] = value
    }

    suspend fun setDynamicThemeEnabled(value: Boolean) = dataStoreFlow().first().edit {
        it[DYNAMIC_THEME] = value
    }

    suspend fun setLightDarkMode(mode: LightDarkMode) = dataStoreFlow().first().edit {
        it[LIGHT_DARK_MODE] = mode.value
    }

    companion object {
        /**
         * These strings are the persisted key names, and renaming one leaves values saved under
         * the old name unread.
         */
        val LIGHT_DARK_MODE = stringPreferencesKey("light_dark_mode")
        val DYNAMIC_THEME = booleanPreferencesKey("dynamic_theme")
        val CHECK_RISK = booleanPreferencesKey("check_risk")
        val WAS_OPENED = booleanPreferencesKey("opened")
    }
}
