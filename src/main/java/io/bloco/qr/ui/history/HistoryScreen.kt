/*
 * Shows the history of saved readings. HistoryScreen collects four view model flows and turns two
 * of them, a reading to open and an undo prompt, into one-shot effects: navigation through
 * onReadingOpen, and a snackbar whose result is emitted back to the view model. All drawing is
 * left to the stateless HistoryScreenInner. It picks a toolbar by mode and shows a list for
 * non-empty readings, an empty-state illustration for an empty list, and nothing below the toolbar
 * while readings is null. SelectingToolbar shows the selection count and sends cancel, delete and
 * system back to view model callbacks.
 */
package io.bloco.qr.ui.history

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.bloco.qr.R
import io.bloco.qr.data.models.Reading
import io.bloco.qr.ui.Screen
import io.bloco.qr.ui.atoms.GenericDivider
import io.bloco.qr.ui.atoms.MainToolbar
import io.bloco.qr.ui.atoms.PageScrollHeaderDivider
import io.bloco.qr.ui.history.HistoryViewModel.Mode
import io.bloco.qr.ui.main.LocalSnackbarHostState
import io.bloco.qr.ui.theme.surfaceRoundedCorner

@Composable
fun HistoryScreen(
    viewModel: HistoryViewModel,
    onReadingOpen: (Reading) -> Unit,
) {
    val readings by viewModel.readings.collectAsStateWithLifecycle()
    val mode by viewModel.mode.collectAsStateWithLifecycle()
    // These two flows start from null, so neither effect below runs until the view model emits a
    // value.
    val openResult by viewModel.openResult.collectAsStateWithLifecycle(null)
    val showDeletedUndo by viewModel.showDeletedUndo.collectAsStateWithLifecycle(null)

    // The effect is keyed on the reading, so it runs once for each distinct reading rather than on
    // every recomposition.
    openResult?.let { reading ->
        LaunchedEffect(openResult) {
            onReadingOpen(reading)
            // Setting the view model's open-reading value back to null after navigating marks the
            // event as handled.
            viewModel._openReading.value = null
        }
    }

    showDeletedUndo?.let {
        val snackbarHostState = LocalSnackbarHostState.current
        // The same showDeletedUndo value is passed as both format arguments of R.string.deleted.
        val message = stringResource(R.string.deleted, it, it)
        val actionLabel = stringResource(id = R.string.undo).uppercase()
        // Keyed on Unit, this launches once when the block enters composition. A new non-null
        // value that arrives without passing through null will not show a second snackbar.
        // showSnackbar suspends until the snackbar is dismissed or its action is tapped.
        LaunchedEffect(Unit) {
            // If no snackbar host is provided, nothing is shown and neither dismiss nor undo is
            // emitted.
            when (snackbarHostState?.showSnackbar(message, actionLabel)) {
                SnackbarResult.Dismissed -> viewModel.undoDismisses.tryEmit(Unit)
                SnackbarResult.ActionPerformed -> viewModel.undoClicks.tryEmit(Unit)
                null -> Unit
            }
        }
    }

    HistoryScreenInner(
        readings = readings,
        mode = mode,
        onReadingClicked = viewModel::onReadingClicked,
        onReadingLongClicked = viewModel::onReadingLongClicked,
        onCancelSelectionClicked = viewModel::onCancelSelectionClicked,
        onDeleteSelectionClicked = viewModel::onDeleteSelectionClicked,
    )
}

@Composable
fun HistoryScreenInner(
    readings: List<Reading>?,
    mode: Mode,
    onReadingClicked: (Reading) -> Unit = {},
    onReadingLongClicked: (Reading) -> Unit = {},
    onCancelSelectionClicked: () -> Unit = {},
    onDeleteSelectionClicked: () -> Unit = {},
) {
    val listState = rememberLazyListState()

    Column(
        Modifier
            .fillMaxSize()
            .background(color = MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Any mode other than Selecting gets the shared main toolbar.
        if (mode !is Mode.Selecting) {
            MainToolbar(Screen.History)
        } else {
            SelectingToolbar(
                mode = mode,
                onCancelSelectionClicked = onCancelSelectionClicked,
                onDeleteSelectionClicked = onDeleteSelectionClicked,
            )
        }

        when {
            // A null list means readings have not arrived yet. That case matches no branch, so
            // only the toolbar is drawn.
            readings != null && readings.any() -> {
                Column(Modifier.padding(horizontal = 16.dp)) {
                    // The divider reads the same list state as the LazyColumn, so it follows the
                    // list's scroll position.
                    PageScrollHeaderDivider(listState)

                    LazyColumn(
                        state = listState,
                        contentPadding = PaddingValues(
                            top = 16.dp,
                            bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding(),
                        ),
                    ) {
                        // A divider goes before every item except the first, so n readings get n -
                        // 1 dividers.
                        itemsIndexed(readings) { index, history ->
                            if (index != 0) {
                                GenericDivider()
                            }

                            // First and last items round the outer corners of the list
                            var shape: Modifier = Modifier
                            // The clips build on each other. With exactly one reading, index 0 is
                            // also readings.size - 1, so both clips apply and all four corners are
                            // rounded.
                            if (index == 0) {
                                shape = shape.clip(
                                    RoundedCornerShape(
                                        topStart = surfaceRoundedCorner,
                                        topEnd = surfaceRoundedCorner,
                                    ),
                                )
                            }
                            // For three readings, only index 2 gets the rounded bottom corners,
                            // and index 1 stays square.
                            if (index == readings.size - 1) {
                                shape = shape.clip(
                                    RoundedCornerShape(
                                        bottomStart = surfaceRoundedCorner,
                                        bottomEnd = surfaceRoundedCorner,
                                    ),
                                )
                            }

                            Box(shape) {
                                ReadingItem(
                                    reading = history,
                                    selected = (mode as? Mode.Selecting)
                                        ?.selectedIds
                                        ?.contains(history.id) == true,
                                    onClick = { onReadingClicked(history) },
                                    onLongClick = { onReadingLongClicked(history) },
                                )
                            }
                        }
                    }
                }
            }

            // A non-null but empty list shows a centered illustration and message in place of the
            // list.
            readings != null ->
                Column(
                    Modifier
                        .fillMaxSize()
                        .padding(bottom = 80.dp)
                        .padding(WindowInsets.statusBars.asPaddingValues()),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Image(painterResource(R.drawable.empty_history), contentDescription = null)
                    Text(
                        text = stringResource(R.string.history_empty),
                        modifier = Modifier
                            .padding(top = 48.dp)
                            .padding(horizontal = 56.dp),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleLarge,
                    )
                }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectingToolbar(
    mode: Mode.Selecting,
    onCancelSelectionClicked: () -> Unit,
    onDeleteSelectionClicked: () -> Unit,
) {
    TopAppBar(
        navigationIcon = {
            IconButton(onClick = onCancelSelectionClicked) {
                HistorySelectionIcons.cancelIcon()
            }
        },
        title = { Text(mode.selectedIds.size.toString()) },
        actions = {
            IconButton(onClick = onDeleteSelectionClicked) {
                HistorySelectionIcons.deleteIcon()
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
            titleContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        ),
    )
    // This handler exists only while SelectingToolbar is composed. System back then ends the
    // selection instead of leaving the screen.
    BackHandler(onBack = onCancelSelectionClicked)
}
