/*
 * Wraps a downstream FlowCollector and rewrites each incoming value with one of several fixed
 * transformations, chosen by classId. The transformations take the first element of a list, read a
 * preference key with a default, let only certain types through, or extract an image uri. Any
 * classId without its own branch forwards non-null values and drops nulls.
 */
package io.bloco.qr.data

import androidx.datastore.preferences.core.Preferences
import io.bloco.qr.data.models.LightDarkMode
import io.bloco.qr.data.preferences.UserPreferences
import io.bloco.qr.ui.common.QrIntent
import io.bloco.qr.ui.history.HistoryViewModel
import kotlinx.coroutines.flow.FlowCollector

// Collector shared by several mapping/filtering flows; classId selects the transformation
class ReadingRepositoryCollector(
    private val unsafeFlow: FlowCollector<Any?>,
    val classId: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (classId) {
            0 -> {
                // An empty list emits null instead of failing.
                unsafeFlow.emit((value as List<*>).firstOrNull())
            }

            2 -> {
                // A missing risk-check key emits true, while the other boolean keys in this class
                // default to false.
                unsafeFlow.emit((value as Preferences)[UserPreferences.CHECK_RISK] ?: true)
            }

            3 -> {
                unsafeFlow.emit((value as Preferences)[UserPreferences.DYNAMIC_THEME] ?: false)
            }

            // A stored mode that matches no LightDarkMode value falls back to Light, the same as
            // an absent one.
            4 -> {
                unsafeFlow.emit(
                    (value as Preferences)[UserPreferences.LIGHT_DARK_MODE]?.let { mode ->
                        LightDarkMode.entries.find { it.value == mode }
                    } ?: LightDarkMode.Light)
            }

            5 -> {
                unsafeFlow.emit((value as Preferences)[UserPreferences.WAS_OPENED] ?: false)
            }

            6 -> {
                // Values of any other type are dropped, so downstream sees only Selecting modes.
                when (value) {
                    is HistoryViewModel.Mode.Selecting -> unsafeFlow.emit(value)
                    else -> Unit
                }
            }

            7 -> when (value) {
                is QrIntent.Image -> unsafeFlow.emit(value)
                else -> Unit
            }

            // Every value must be a QrIntent.Image, because any other type throws on the cast.
            8 -> unsafeFlow.emit((value as QrIntent.Image).uri)
            else -> value?.let { unsafeFlow.emit(it) }
        }
    }
}
