package io.bloco.qr

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import io.bloco.qr.ui.main.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric (not one of the tests: the README's start command runs it):
 * App and MainActivity, then, given -Dlaunch.image=PATH, that image shared into the app. Each
 * screen it settles on is saved as target/launch-N.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class Launcher {
    @Test
    fun launch() {
        // TODO(lead): once branch stubs is merged, start its Web Risk stand-in here and point the
        // property webrisk.url at it (127.0.0.1), so the risk check of links runs against it.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A first start shows the intro for 2 s, then the Reader.
        settle(4000)
        save(controller.get(), "launch-1.png")
        val image = System.getProperty("launch.image").orEmpty()
        if (image.isNotEmpty()) {
            controller.newIntent(
                Intent(Intent.ACTION_SEND)
                    .setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(image).absoluteFile))
            )
            settle(4000)
            save(controller.get(), "launch-2.png")
        }
    }

    // The app's own work runs on real threads (DataStore, Room, scanner), its UI on the paused main
    // looper, so both are given time.
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun save(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target", name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/$name")
    }
}
