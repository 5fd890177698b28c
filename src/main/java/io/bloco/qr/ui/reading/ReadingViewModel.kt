/*
 * Exposes one stored reading, looked up by the route's id, and derives the risk-check state shown
 * for it. Each change of the reading's risk status, and each retry, goes through riskCheckStateOf,
 * which maps a stored status directly or runs the link check and saves its result with the
 * reading. Pin, delete and show-code each launch in viewModelScope and report back through their
 * own state flows.
 */
package io.bloco.qr.ui.reading

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.bloco.qr.common.Failure
import io.bloco.qr.common.Success
import io.bloco.qr.data.CheckRisk
import io.bloco.qr.data.CodeGenerator
import io.bloco.qr.data.ReadingRepository
import io.bloco.qr.data.models.Content
import io.bloco.qr.data.models.LightDarkTheme
import io.bloco.qr.data.models.Reading
import io.bloco.qr.data.models.RiskStatus
import io.bloco.qr.data.preferences.UserPreferences
import kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The reading of the route's id, with its risk check, pin, delete and show-code dialog.
 */
class ReadingViewModel(
    private val readingId: String,
    private val readingRepository: ReadingRepository,
    private val userPreferences: UserPreferences,
    private val checkRisk: CheckRisk,
    private val codeGenerator: CodeGenerator,
) : ViewModel() {

    /**
     * Collected eagerly, so the repository is read as soon as the view model exists; null until
     * the first value arrives.
     */
    val reading: StateFlow<Reading?> =
        readingRepository.get(readingId).stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _riskCheckState = MutableStateFlow<RiskCheckState?>(null)
    val riskCheckState: StateFlow<RiskCheckState?> = _riskCheckState.asStateFlow()

    private val _showCodeState = MutableStateFlow<ShowCodeState>(ShowCodeState.Hidden)
    val showCodeState: StateFlow<ShowCodeState> = _showCodeState.asStateFlow()

    /**
     * Set once the reading is deleted, to close the screen.
     */
    private val _closes = MutableStateFlow<Unit?>(null)
    val closes: StateFlow<Unit?> = _closes.asStateFlow()

    /**
     * Holds one pending retry; a further tap replaces it instead of suspending, so tryEmit never
     * fails.
     */
    private val riskCheckRetries =
        MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = DROP_OLDEST)

    /**
     * Both sources feed one collector, so a retry waits for a running check to finish; a retry
     * while the reading is still null is dropped by mapNotNull.
     */
    init {
        // Edits that leave the risk status as it is (pin) don't run the check again
        merge(
            reading.filterNotNull().distinctUntilChangedBy { it.riskStatus },
            riskCheckRetries.mapNotNull { reading.value },
        )
            .onEach { _riskCheckState.value = riskCheckStateOf(it) }
            .launchIn(viewModelScope)
    }

    /**
     * A stored result shows as it is; a link not yet checked is checked now, while the setting is
     * on, and the result is stored with the reading.
     */
    private suspend fun riskCheckStateOf(reading: Reading): RiskCheckState {
        val content = reading.content
        // Example: a link stored as NotChecked with the setting on shows Checking; if the check
        // finds no threats the reading is saved as CheckPassed and the recursive call returns
        // CheckPassed. A failed call gives CheckError and saves nothing, so a retry checks again.
        return when (val riskStatus = reading.riskStatus) {
            is RiskStatus.CheckPassed -> RiskCheckState.CheckPassed
            is RiskStatus.CheckFailed -> RiskCheckState.CheckFailed(riskStatus.threats)
            is RiskStatus.NotApplicable -> RiskCheckState.NotApplicable
            is RiskStatus.NotChecked -> when {
                content !is Content.Link -> RiskCheckState.NotApplicable
                // The setting's current value is read once per mapping.
                !userPreferences.checkRiskEnabled.first() -> RiskCheckState.NotChecked
                else -> {
                    _riskCheckState.value = RiskCheckState.Checking
                    when (val result = checkRisk(content.url)) {
                        is Success -> {
                            // An empty threat list passes the check; any threat fails it.
                            val threats = result.value
                            // The latest reading, so a pin made during the check is kept
                            val checked = (this.reading.value ?: reading).copy(
                                riskStatus = if (threats.isEmpty()) {
                                    RiskStatus.CheckPassed
                                } else {
                                    RiskStatus.CheckFailed(threats)
                                }
                            )
                            readingRepository.addOrUpdate(checked)
                            // Returns at once, since checked now holds CheckPassed or CheckFailed.
                            riskCheckStateOf(checked)
                        }
                        is Failure -> RiskCheckState.CheckError
                    }
                }
            }
        }
    }

    fun riskCheckRetryClicked() {
        riskCheckRetries.tryEmit(Unit)
    }

    fun pinClicked() {
        // Toggles from the value held at the click; before the reading has loaded the click does
        // nothing.
        val reading = reading.value ?: return
        viewModelScope.launch { readingRepository.setPinned(reading.id, !reading.isPinned) }
    }

    /**
     * Marks the reading removed, so History offers undo, and closes the screen.
     */
    fun deleteClicked() {
        // The close is signalled only after marking finishes; the id comes from the route, so this
        // works even before the reading has loaded.
        viewModelScope.launch {
            readingRepository.markAsRemoved(listOf(readingId))
            _closes.value = Unit
        }
    }

    fun showCodeClicked(lightDarkTheme: LightDarkTheme) {
        val reading = reading.value ?: return
        // The content is taken at click time; the state changes only once the bitmap is generated,
        // so nothing shows while it is built.
        viewModelScope.launch {
            _showCodeState.value = ShowCodeState.Showing(codeGenerator(reading.content, lightDarkTheme))
        }
    }

    fun dismissShowCodeClicked() {
        _showCodeState.value = ShowCodeState.Hidden
    }

    /**
     * Checking is set directly inside riskCheckStateOf while a check runs; every other state is
     * returned by it.
     */
    sealed interface RiskCheckState {
        data object Checking : RiskCheckState
        /** The risk-check setting is off. */
        data object NotChecked : RiskCheckState
        /** Not a link. */
        data object NotApplicable : RiskCheckState
        data object CheckPassed : RiskCheckState
        data class CheckFailed(val threats: List<RiskStatus.Threat>) : RiskCheckState
        data object CheckError : RiskCheckState
    }

    sealed interface ShowCodeState {
        data object Hidden : ShowCodeState
        data class Showing(val bitmap: Bitmap) : ShowCodeState
    }
}
