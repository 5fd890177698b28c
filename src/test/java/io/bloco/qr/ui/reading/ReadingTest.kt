/*
 * Robolectric UI tests of the reading screen, driven through the Compose test rule on MainActivity
 * and checked against started intents, the clipboard, the app's repository and pixels drawn by a
 * dialog. The top-level helpers are shared with RiskCheckTest: reading builds a model, open stores
 * it and walks through History to it, and backToReader presses back until the Reader shows again.
 * A test that opens a second reading calls backToReader first, because open starts its walk from
 * the Reader or the intro.
 */
package io.bloco.qr.ui.reading

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import io.bloco.qr.App
import io.bloco.qr.R
import io.bloco.qr.data.models.CodeFormat
import io.bloco.qr.data.models.Content
import io.bloco.qr.data.models.Reading
import io.bloco.qr.data.models.RiskStatus
import io.bloco.qr.ui.main.MainActivity
import io.bloco.qr.ui.shows
import io.bloco.qr.ui.text
import java.time.LocalDateTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Lets the helpers below extend a Compose rule on MainActivity, whatever its activity-rule type.
 */
typealias MainRule = AndroidComposeTestRule<*, MainActivity>

/**
 * The repository of the app instance under test, so readings added here are the ones its screens
 * load; it needs the rule's activity to be up.
 */
val MainRule.repository get() = (activity.application as App).dependencies.readingRepository

/**
 * Stamped with the current time, neither removed nor pinned; the risk status defaults to
 * NotApplicable, and RiskCheckTest passes NotChecked for links.
 */
fun reading(id: String, content: Content, riskStatus: RiskStatus = RiskStatus.NotApplicable) =
    Reading(id, content, LocalDateTime.now(), riskStatus, isRemoved = false, isPinned = false)

/** Stores the reading and opens it from History, as a user does (past the intro on a first start). */
fun MainRule.open(reading: Reading, store: Boolean = true) {
    // With store false the reading is only opened, so a risk result saved earlier is not
    // overwritten.
    if (store) runBlocking { repository.addOrUpdate(reading) }
    // On a first start the intro shows instead of the Reader: wait for it, move the Compose test
    // clock on 2 s, then wait for the Reader.
    if (!shows(text(R.string.reader))) {
        waitUntil(5_000) { shows(text(R.string.intro)) }
        mainClock.advanceTimeBy(2_000)
        waitUntil(5_000) { shows(text(R.string.reader)) }
    }
    onNodeWithText(text(R.string.history)).performClick()
    // History lists the reading by its short description, so open works only for content that has
    // one; the !! throws otherwise.
    waitUntil(5_000) { shows(reading.content.shortDescription!!) }
    onNodeWithText(reading.content.shortDescription!!).performClick()
    // The Delete button's content description is the sign that the reading screen is up.
    waitUntil(5_000) { onAllNodesWithContentDescription(text(R.string.delete)).fetchSemanticsNodes().isNotEmpty() }
}

fun MainRule.backToReader() {
    while (!shows(text(R.string.reader))) {
        Espresso.pressBack()
        waitForIdle()
    }
}

/**
 * Native graphics mode makes view.draw write real pixels, which shownCodeRatio measures.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReadingTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Throws when nothing was copied.
     */
    private fun clipboardText() =
        (rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun phoneCallsFirstAndCopiesAndWifiCopiesItsPassword() {
        rule.open(reading("phone", Content.Phone(CodeFormat.DEFAULT, "210000000")))
        // Top edge in root coordinates; a smaller value is higher on screen, so Call must sit
        // above Add contact.
        val top = { label: Int -> rule.onNodeWithText(rule.text(label)).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top(R.string.call) < top(R.string.add_contact))
        rule.onNodeWithText(rule.text(R.string.call)).performClick()
        // Robolectric records activities the app starts instead of launching them; the next one is
        // the dial intent.
        val dial = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:210000000", dial.data.toString())
        rule.onNodeWithText(rule.text(R.string.copy)).performClick()
        assertEquals("210000000", clipboardText())

        rule.backToReader()
        rule.open(reading("wifi", Content.Wifi(CodeFormat.DEFAULT, "Home", "secret12", Content.Wifi.EncryptionType.WPA)))
        rule.onNodeWithText(rule.text(R.string.copy_password)).performClick()
        assertEquals("secret12", clipboardText())
        // For an open network the text content is the SSID alone, checked on the model without the
        // UI.
        assertEquals("OpenCafe", Content.Wifi(CodeFormat.DEFAULT, "OpenCafe", null, Content.Wifi.EncryptionType.Open).textContent)
    }

    @Test
    fun pinShowsAndSurvivesARestart() {
        rule.open(reading("text", Content.Unknown(CodeFormat.DEFAULT, "some text")))
        rule.onNodeWithContentDescription(rule.text(R.string.pin)).performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription(rule.text(R.string.pinned)).fetchSemanticsNodes().isNotEmpty() }

        // Labels are looked up while the first activity is still running.
        val (reader, history, pinned) = listOf(R.string.reader, R.string.history, R.string.pinned).map { rule.text(it) }
        // Closing and relaunching the activity shows that the pin comes back from the repository
        // rather than from screen state.
        rule.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitUntil(5_000) { rule.shows(reader) }
            rule.onNodeWithText(history).performClick()
            rule.waitUntil(5_000) { rule.shows("some text") }
            rule.onNodeWithText("some text").performClick()
            rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription(pinned).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun deleteClosesTheScreenAndMarksTheReadingRemoved() {
        rule.open(reading("text", Content.Unknown(CodeFormat.DEFAULT, "some text")))
        rule.onNodeWithContentDescription(rule.text(R.string.delete)).performClick()
        rule.waitUntil(5_000) { rule.shows(rule.text(R.string.undo).uppercase()) }
        // Back in History, not further back
        rule.onNodeWithText(rule.text(R.string.reader)).assertDoesNotExist()
        // The reading stays in the repository, flagged as removed.
        assertTrue(runBlocking { rule.repository.get("text").first()!!.isRemoved })
    }

    @Test
    fun showCodeDrawsAQrCodeSquareAndAnEan13Wide() {
        // Width over height of the code's black modules in the dialog
        fun shownCodeRatio(): Float {
            // Waits for a dialog, renders its window's decor view into an ARGB bitmap and collects
            // the coordinates of the pure black pixels.
            rule.waitUntil(5_000) { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty() }
            val view = ShadowDialog.getLatestDialog().window!!.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val black = (0 until bitmap.width).flatMap { x ->
                (0 until bitmap.height).filter { y -> bitmap.getPixel(x, y) == Color.BLACK }.map { y -> x to y }
            }
            // Bounds are inclusive: black pixels at x 10 to 109 and y 40 to 59 give 100 by 20, a
            // ratio of 5.
            val width = black.maxOf { it.first } - black.minOf { it.first } + 1
            val height = black.maxOf { it.second } - black.minOf { it.second } + 1
            return width.toFloat() / height
        }

        // 256 and 32 below are the numbers BarcodeScanner's formats table gives QR_CODE and
        // EAN_13.
        rule.open(reading("qr", Content.Unknown(CodeFormat(256), "hello")))
        rule.onNodeWithContentDescription(rule.text(R.string.show_qr_code)).performClick()
        assertEquals(1f, shownCodeRatio(), 0.05f)

        rule.backToReader()
        rule.open(reading("ean", Content.Product(CodeFormat(32), "4006381333931")))
        rule.onNodeWithContentDescription(rule.text(R.string.show_barcode)).performClick()
        assertTrue(shownCodeRatio() > 1.5f)
    }
}
