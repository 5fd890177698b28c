package io.bloco.qr

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import io.bloco.qr.ui.main.MainActivity
import io.bloco.qr.webrisk.WebRiskStandIn
import java.io.File
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric (not one of the tests: the README's start command runs it):
 * the Web Risk stand-in, App and MainActivity, then, given -Dlaunch.image=PATH, that image shared
 * into the app. Each screen it settles on is saved as target/launch-N.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class Launcher {
    @Test
    fun launch() {
        // The risk check of links asks the Web Risk stand-in; -Dlaunch.threat=URL lists that URL as
        // malware there.
        val threat = System.getProperty("launch.threat").orEmpty()
        val webRisk = WebRiskStandIn(if (threat.isEmpty()) emptyMap() else mapOf(threat to listOf("MALWARE")))
        webRisk.start()
        System.setProperty("webrisk.url", webRisk.baseUrl)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dependencies = (controller.get().application as App).dependencies
        // A first start shows the intro for 2 s, then the Reader.
        settleUntil { runBlocking { dependencies.userPreferences.wasOpened.first() } }
        save(controller.get(), "launch-1.png")
        val image = System.getProperty("launch.image").orEmpty()
        if (image.isNotEmpty()) {
            controller.newIntent(
                Intent(Intent.ACTION_SEND)
                    .setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(image).absoluteFile))
            )
            // Until the image's code is read and stored (or a message tells it holds none).
            settleUntil { runBlocking { dependencies.readingRepository.list().first() }.isNotEmpty() }
            save(controller.get(), "launch-2.png")
        }
        webRisk.stop()
    }

    // The app's own work runs on real threads (DataStore, Room, scanner, risk check), its UI on the
    // paused main looper, so both are given time: up to 20 s for the condition, then 2 s to draw.
    private fun settleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) idle()
        repeat(50) { idle() }
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(40)
    }

    private fun save(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target", name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/$name")
    }
}
