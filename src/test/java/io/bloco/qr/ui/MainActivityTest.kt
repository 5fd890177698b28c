/*
 * Provides Compose test-rule helpers shared with the other UI tests: look up a string, check
 * whether any node shows a text, and get past the intro to a bottom-bar destination. The tests
 * check that the intro shows only on the first start, which is recorded through the wasOpened
 * preference. They also check that the bottom bar reaches history and settings, that back returns
 * to the reader, and that choosing dark mode is both stored and drawn. Native graphics mode lets
 * Robolectric render the window into real pixels for the dark check.
 */
package io.bloco.qr.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import io.bloco.qr.App
import io.bloco.qr.R
import io.bloco.qr.data.models.LightDarkMode
import io.bloco.qr.ui.main.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

fun AndroidComposeTestRule<*, out ComponentActivity>.text(id: Int): String = activity.getString(id)

/**
 * True when at least one node shows the text. Unlike onNodeWithText, it does not throw on zero or
 * several matches, so it can serve as a waitUntil condition.
 */
fun AndroidComposeTestRule<*, *>.shows(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

/** Past a first start's intro (2 s on the compose clock) to the Reader, then to a bottom-bar item. */
fun AndroidComposeTestRule<*, out ComponentActivity>.openFromReader(label: Int) {
    waitUntil(5_000) { shows(text(R.string.intro)) }
    // Advancing the compose clock by 2 s runs the intro's timer without waiting in real time.
    mainClock.advanceTimeBy(2_000)
    waitUntil(5_000) { shows(text(R.string.reader)) }
    onNodeWithText(text(label)).performClick()
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val preferences get() = (rule.activity.application as App).dependencies.userPreferences

    @Test
    fun firstStartShowsTheIntroThenTheReaderAndALaterStartOpensTheReader() {
        rule.waitUntil(5_000) { rule.shows(rule.text(R.string.intro)) }
        rule.mainClock.advanceTimeBy(2_000)
        rule.waitUntil(5_000) { rule.shows(rule.text(R.string.reader)) }
        // Waits until the first start has stored wasOpened, so the second launch below reads it.
        rule.waitUntil(5_000) { runBlocking { preferences.wasOpened.first() } }
        // The strings are read while the first activity is still open, before the scenario is
        // closed.
        val intro = rule.text(R.string.intro)
        val reader = rule.text(R.string.reader)

        rule.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            // Waits for either screen, so the assertion below cannot pass just because nothing has
            // been composed yet.
            rule.waitUntil(5_000) { rule.shows(intro) || rule.shows(reader) }
            rule.onNodeWithText(intro).assertDoesNotExist()
        }
    }

    @Test
    fun bottomBarOpensHistoryAndSettings() {
        rule.openFromReader(R.string.history)
        rule.waitUntil(5_000) { rule.shows(rule.text(R.string.history_empty)) }

        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitUntil(5_000) { rule.shows(rule.text(R.string.reader)) }
        rule.onNodeWithText(rule.text(R.string.settings)).performClick()
        rule.onNodeWithText(rule.text(R.string.settings_mode)).assertExists()
    }

    @Test
    fun darkChosenInSettingsIsStoredAndTheAppDrawsDark() {
        rule.openFromReader(R.string.settings)
        rule.onNodeWithText(rule.text(R.string.mode_dark)).performClick()

        rule.waitUntil(5_000) { runBlocking { preferences.lightDarkMode.first() } == LightDarkMode.Dark }
        // Redraws until the theme change reaches the window. The pixel at mid-width, three
        // quarters down, must have a low byte (the blue channel) below 0x40; for example,
        // 0xFF121212 gives 0x12 and passes.
        rule.waitUntil(5_000) {
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The background, below the settings: dark in the dark scheme, near white in the light one.
            bitmap.getPixel(view.width / 2, view.height * 3 / 4) and 0xFF < 0x40
        }
    }
}
