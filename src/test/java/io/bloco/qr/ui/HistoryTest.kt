/*
 * Drives MainActivity's history screen with Compose UI tests under Robolectric. Before each test,
 * two readings are stored through the app's repository, a phone reading from an hour ago and a
 * link reading from now. The test then passes the intro, opens history from the reader's bottom
 * bar, and waits until the link shows. The tests check list order, back clearing a selection, a
 * tap opening a reading, and deletion: the reading is first only marked removed, Undo restores it,
 * and dismissing the snackbar deletes it.
 */
package io.bloco.qr.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import io.bloco.qr.App
import io.bloco.qr.R
import io.bloco.qr.data.models.Content
import io.bloco.qr.data.models.Reading
import io.bloco.qr.data.models.RiskStatus
import io.bloco.qr.ui.main.MainActivity
import java.time.LocalDateTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Read through a getter, so the activity is only asked for after the rule has launched it.
     */
    private val repository get() = (rule.activity.application as App).dependencies.readingRepository

    @Before
    fun openHistoryWithTwoReadings() = runBlocking {
        val now = LocalDateTime.now()
        repository.addOrUpdate(Reading("old", Content.Phone(phone = "210000000"), now.minusHours(1), RiskStatus.NotChecked, false, false))
        repository.addOrUpdate(Reading("new", Content.Link(url = "https://example.com"), now, RiskStatus.NotChecked, false, false))
        rule.openFromReader(R.string.history)
        rule.waitUntil(5_000) { rule.shows("https://example.com") }
    }

    /**
     * A long press selects the item, and then the delete action is tapped. The helper returns once
     * the snackbar's Undo action shows, matched in upper case.
     */
    private fun deleteByLongPress(text: String) {
        rule.onNodeWithText(text).performTouchInput { longClick() }
        rule.onNodeWithContentDescription(rule.text(R.string.selection_delete)).performClick()
        rule.waitUntil(5_000) { rule.shows(rule.text(R.string.undo).uppercase()) }
    }

    @Test
    fun listsNewestFirstBackCancelsASelectionAndATapOpensTheReading() {
        // Compares top edges in root coordinates: the link's type title must sit above the
        // phone's, so the newer reading lists first.
        val top = { title: String -> rule.onNodeWithText(title).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top(rule.text(R.string.type_link)) < top(rule.text(R.string.type_phone)))

        rule.onNodeWithText("210000000").performTouchInput { longClick() }
        // A node reading 1 must appear once a single item is selected.
        rule.onNodeWithText("1").assertExists()
        // Back is sent through the dispatcher on the UI thread. It must only clear the selection
        // and leave the history screen in place.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithContentDescription(rule.text(R.string.selection_cancel)).assertDoesNotExist()
        rule.onNodeWithText(rule.text(R.string.history)).assertExists()

        // A plain tap opens the phone reading, and its screen offers a call action.
        rule.onNodeWithText("210000000").performClick()
        rule.waitUntil(5_000) { rule.shows(rule.text(R.string.call)) }
    }

    @Test
    fun deleteMarksRemovedAndUndoBringsItBack() {
        deleteByLongPress("https://example.com")
        rule.onNodeWithText("https://example.com").assertDoesNotExist()
        // The deleted row is only marked removed, so the repository counts one removed reading.
        assertEquals(1L, runBlocking { repository.countRemoved().first() })

        rule.onNodeWithText(rule.text(R.string.undo).uppercase()).performClick()
        rule.waitUntil(5_000) { rule.shows("https://example.com") }
        assertEquals(0L, runBlocking { repository.countRemoved().first() })
    }

    @Test
    fun tapElsewhereDismissesTheSnackbarAndDeletesForGood() {
        deleteByLongPress("210000000")
        // Tapping the history title counts as a tap elsewhere. The snackbar goes away and the
        // marked reading is deleted, so get emits null.
        rule.onNodeWithText(rule.text(R.string.history)).performClick()
        rule.waitUntil(5_000) { runBlocking { repository.get("old").first() } == null }
        // single() also fails if any number of rows other than one is left; the one left must be
        // the link.
        assertEquals("https://example.com", runBlocking { repository.list().first() }.single().content.shortDescription)
    }
}
