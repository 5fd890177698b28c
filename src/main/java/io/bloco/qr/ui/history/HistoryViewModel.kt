/*
 * Drives a history screen of saved readings by turning UI events into observable state. Each click
 * method pushes an event into a one-slot shared flow, and a collector launched in init reads the
 * current mode and updates the mode, the reading to open, or the pending-undo count. Deleting a
 * selection only marks readings as removed in the repository. The undo offer then stays up until
 * the user either undoes, which restores them, or dismisses, which deletes them for good.
 */
package io.bloco.qr.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.bloco.qr.data.ReadingRepository
import io.bloco.qr.data.models.Reading
import kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

class HistoryViewModel(readingRepository: ReadingRepository) : ViewModel() {

    /**
     * Starts as null until the repository's first list arrives, so the UI can tell loading from an
     * empty history. The upstream is collected only while someone subscribes.
     */
    val readings = readingRepository.list()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    private val _mode = MutableStateFlow<Mode>(Mode.Regular)
    val mode: StateFlow<Mode> = _mode.asStateFlow()

    /**
     * Holds the reading chosen in regular mode. Since it is a StateFlow, clicking a reading equal
     * to the current value emits nothing new.
     */
    val _openReading = MutableStateFlow<Reading?>(null)
    val openResult: SharedFlow<Reading?> = _openReading.asSharedFlow()

    /**
     * Number of readings waiting to be deleted for good, or null when no undo should be offered.
     */
    private val _showDeletedUndo = MutableStateFlow<Long?>(null)
    val showDeletedUndo: SharedFlow<Long?> = _showDeletedUndo.asSharedFlow()

    /**
     * One extra slot with DROP_OLDEST means tryEmit never suspends or fails, and a burst keeps
     * only the newest event.
     */
    val readingClicks = MutableSharedFlow<Reading>(extraBufferCapacity = 1, onBufferOverflow = DROP_OLDEST)
    val readingLongClicks = MutableSharedFlow<Reading>(extraBufferCapacity = 1, onBufferOverflow = DROP_OLDEST)
    val deleteSelectionClicks = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = DROP_OLDEST)
    val cancelSelectionClicks = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = DROP_OLDEST)

    val undoDismisses = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = DROP_OLDEST)
    val undoClicks = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = DROP_OLDEST)

    init {
        // Offer undo while removed readings are pending deletion
        readingRepository.countRemoved()
            .onEach { existRemoved ->
                if (existRemoved > 0L) {
                    // Only positive counts are published. A count of zero leaves the old value in
                    // place, so only the undo and dismiss handlers clear it.
                    _showDeletedUndo.value = existRemoved
                }
            }
            .launchIn(viewModelScope)

        // Example: in Selecting(["a"]), clicking reading "b" gives Selecting(["a", "b"]), and
        // clicking "a" instead gives Selecting([]).
        readingClicks
            .onEach { reading ->
                when (val mode = _mode.value) {
                    is Mode.Regular -> _openReading.value = reading
                    is Mode.Selecting -> {
                        // Removing the last id leaves an empty Selecting rather than returning to
                        // Regular.
                        _mode.value = mode.toggleSelection(reading)
                    }
                }
            }
            .launchIn(viewModelScope)

        // A long click starts selection with only that reading; while already selecting, it
        // toggles just as a plain click does.
        readingLongClicks
            .onEach { reading ->
                _mode.value = when (val mode = _mode.value) {
                    is Mode.Regular -> Mode.Selecting(listOf(reading.id))
                    is Mode.Selecting -> {
                        mode.toggleSelection(reading)
                    }
                }
            }
            .launchIn(viewModelScope)

        // Select items --> Click on delete icon
        deleteSelectionClicks
            .map { _mode.value }
            .filterIsInstance<Mode.Selecting>()
            .onEach { mode ->
                readingRepository.markAsRemoved(mode.selectedIds)
                // Runs only after markAsRemoved returns. The filter above drops delete clicks made
                // outside selection mode.
                _mode.value = Mode.Regular
            }
            .launchIn(viewModelScope)

        // Select items --> Click on X
        cancelSelectionClicks
            .onEach {
                _mode.value = Mode.Regular
            }
            .launchIn(viewModelScope)

        // Undo mode --> Click elsewhere
        undoDismisses
            .onEach {
                // Hides the undo offer before the repository call runs.
                _showDeletedUndo.value = null
                readingRepository.deleteRemoved()
            }
            .launchIn(viewModelScope)

        // Undo mode --> Click on Undo
        undoClicks
            .onEach {
                _showDeletedUndo.value = null
                readingRepository.undoRemoved()
            }
            .launchIn(viewModelScope)
    }

    /**
     * The tryEmit result is ignored, since the buffered flow always accepts the event.
     */
    fun onReadingClicked(reading: Reading) {
        readingClicks.tryEmit(reading)
    }

    fun onReadingLongClicked(reading: Reading) {
        readingLongClicks.tryEmit(reading)
    }

    fun onCancelSelectionClicked() {
        cancelSelectionClicks.tryEmit(Unit)
    }

    fun onDeleteSelectionClicked() {
        deleteSelectionClicks.tryEmit(Unit)
    }

    sealed interface Mode {
        /** No entries are selected. */
        data object Regular : Mode
        /** In selection mode. Entries marked for deletion are selected. */
        data class Selecting(val selectedIds: List<String>) : Mode
    }

    /**
     * Builds a new Selecting instead of changing the list in place, so assigning it to the
     * StateFlow publishes a distinct value.
     */
    private fun Mode.Selecting.toggleSelection(reading: Reading): Mode.Selecting {
        val newSelection = if (selectedIds.contains(reading.id)) {
            selectedIds - reading.id
        } else {
            selectedIds + reading.id
        }
        return Mode.Selecting(newSelection)
    }
}
