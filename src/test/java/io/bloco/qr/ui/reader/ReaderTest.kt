/*
 * Tests the reader's decoding under Robolectric with native graphics. ZXing encodes text into a
 * bit matrix, the matrix becomes a PNG file or a fake camera frame, and a ReaderViewModel built
 * from the app's own repository and image processor decodes it. Results are read from the view
 * model's openReading replay cache and from the repository. Since results are posted back to the
 * main thread, a polling helper idles the main looper in 10 ms steps until a value appears. Two
 * tests go through MainActivity: one checks that a shared image opens its stored reading, the
 * other that a picked image without a code shows the failure text.
 */
package io.bloco.qr.ui.reader

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.media.Image
import android.net.Uri
import android.os.Looper
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImmutableImageInfo
import androidx.camera.core.impl.TagBundle
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import io.bloco.qr.App
import io.bloco.qr.R
import io.bloco.qr.data.models.CodeFormat
import io.bloco.qr.data.models.Content
import io.bloco.qr.data.models.Content.Contact
import io.bloco.qr.data.models.Reading
import io.bloco.qr.ui.common.IntentManager
import io.bloco.qr.ui.main.MainActivity
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.time.LocalDateTime
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReaderTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    private val dependencies = app.dependencies
    /**
     * These are the formats expected for QR codes and for EAN-13 codes in the cases below.
     */
    private val qr = CodeFormat(256)
    private val ean13 = CodeFormat(32)

    /**
     * Builds a fresh view model on each call, so each case starts with an empty openReading replay
     * cache.
     */
    private fun viewModel() =
        ReaderViewModel(dependencies.readingRepository, IntentManager(), dependencies.imageProcessor)

    /**
     * QR codes are encoded at 240 by 240, and other formats at 300 by 120.
     */
    private fun matrix(text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE): BitMatrix =
        if (format == BarcodeFormat.QR_CODE) MultiFormatWriter().encode(text, format, 240, 240)
        else MultiFormatWriter().encode(text, format, 300, 120)

    /** A PNG file of the code, as a picked or shared image. */
    private fun png(matrix: BitMatrix?): Uri {
        // A null matrix gives a blank 200 by 200 white image, a picture with no code in it.
        val bitmap = Bitmap.createBitmap(matrix?.width ?: 200, matrix?.height ?: 200, Bitmap.Config.ARGB_8888)
        for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) {
            // Set bits become opaque black, and -1 is opaque white, 0xFFFFFFFF.
            bitmap.setPixel(x, y, if (matrix?.get(x, y) == true) 0xFF000000.toInt() else -1)
        }
        // The PNG is written into the app's cache directory and returned as a file Uri.
        val file = File.createTempFile("code", ".png", app.cacheDir)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /**
     * Polls up to 1000 times. Each round idles the main looper for 10 ms so posted results run,
     * reads, and then sleeps 10 ms of real time so background work can progress; after about 10 s
     * of real sleep in all it throws.
     */
    private fun <T : Any> await(read: () -> T?): T {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            read()?.let { return it }
            Thread.sleep(10)
        }
        error("timed out")
    }

    private fun awaitText(text: String) = await {
        // Each poll also moves the compose clock on by 10 ms, so pending frames and animations
        // run.
        compose.mainClock.advanceTimeBy(10)
        compose.onAllNodesWithText(text).fetchSemanticsNodes().firstOrNull()
    }

    /**
     * The first reading the view model opened, from the flow's replay cache; it stays null until
     * one is emitted.
     */
    private fun ReaderViewModel.awaitReading(): Reading = await { openReading.replayCache.firstOrNull() }

    @Test
    fun everyContentKindBecomesItsContent() {
        val cases = listOf(
            matrix("WIFI:T:WPA;S:Home;P:secret;;") to
                Content.Wifi(qr, "Home", "secret", Content.Wifi.EncryptionType.WPA),
            matrix("MECARD:N:Doe,John;TEL:+15551234;EMAIL:john@example.org;;") to
                Contact(
                    Contact.PersonName(null, "John Doe", null, null, null, null, null), null, null, emptyList(),
                    listOf(Contact.Email("john@example.org", Contact.Type.Unknown)),
                    listOf(Contact.Phone("+15551234", Contact.Phone.Type.Unknown)), emptyList(),
                ),
            matrix("BEGIN:VEVENT\r\nSUMMARY:Team meeting\r\nDTSTART:20250301T100000\r\nDTEND:20250301T110000\r\nLOCATION:Room 1\r\nEND:VEVENT") to
                Content.CalendarEvent(
                    qr, LocalDateTime.of(2025, 3, 1, 10, 0), LocalDateTime.of(2025, 3, 1, 11, 0),
                    null, "Room 1", null, null, "Team meeting",
                ),
            matrix("geo:52.52,13.405") to Content.Location(qr, 52.52, 13.405),
            matrix("mailto:ana@example.org") to Content.Email(qr, "ana@example.org"),
            matrix("tel:+351912345678") to Content.Phone(qr, "+351912345678"),
            matrix("9780306406157", BarcodeFormat.EAN_13) to Content.Book(ean13, "9780306406157"),
            matrix("4006381333931", BarcodeFormat.EAN_13) to Content.Product(ean13, "4006381333931"),
            matrix("Hello reader") to Content.Unknown(qr, "Hello reader"),
        )
        for ((code, content) in cases) {
            val viewModel = viewModel()
            // Each case goes through the picked-image path with its own PNG file.
            viewModel.onImagePicked(png(code))
            assertEquals(content, viewModel.awaitReading().content)
        }
    }

    @Test
    fun frameBecomesStoredReading() {
        val code = matrix("https://example.org/frame")
        val luminance = ByteBuffer.allocate(code.width * code.height)
        // One luminance byte per pixel, row by row: 0 for a set module and -1 (0xFF, full
        // brightness) otherwise.
        for (y in 0 until code.height) for (x in 0 until code.width) luminance.put(if (code[x, y]) 0 else -1)
        // A single plane with row stride equal to the width and pixel stride 1, so the bytes are
        // packed without padding.
        val plane = object : Image.Plane() {
            override fun getRowStride() = code.width
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = luminance
        }
        // A minimal YUV_420_888 Image with only the luminance plane. close does nothing, so the
        // same image can back several frames.
        val image = object : Image() {
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getWidth() = code.width
            override fun getHeight() = code.height
            override fun getTimestamp() = 0L
            override fun getTransform() = 0
            override fun getScalingMode() = 0
            override fun getPlanes() = arrayOf(plane)
            override fun close() {}
        }
        // Collects every frame the view model closes, in order, so the test can check that each
        // frame is released.
        val closed = mutableListOf<ImageProxy>()
        // Builds an ImageProxy around the given Image. Its close adds it to closed, and getPlanes
        // is empty, so only getImage carries pixel data.
        fun frame(image: Image?) = object : ImageProxy {
            override fun close() { closed += this }
            override fun getCropRect() = Rect(0, 0, width, height)
            override fun setCropRect(rect: Rect?) {}
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getHeight() = code.height
            override fun getWidth() = code.width
            override fun getPlanes() = emptyArray<ImageProxy.PlaneProxy>()
            override fun getImageInfo() = ImmutableImageInfo.create(TagBundle.emptyBundle(), 0, 90, Matrix(), 0)
            override fun getImage() = image
        }
        val viewModel = viewModel()
        viewModel.cameraResumes.tryEmit(Unit)
        // A frame without an image is closed at once, so that the camera hands over the next one.
        val empty = frame(null)
        viewModel.onImageFrame(empty)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(empty), closed)

        // The same code in three frames in a row: the scanner decodes them in turn, and once it has
        // decoded one more image their three results wait together on the main thread.
        val frames = List(3) { frame(image) }
        for (next in frames) {
            viewModel.onImageFrame(next)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The app's scanner decodes the same image once more. The listener runs inline on the
        // thread that completes the task, and await blocks the test until this extra decode has
        // finished.
        val decoded = CountDownLatch(1)
        dependencies.imageProcessor.barcodeScanner.process(InputImage.fromMediaImage(image, 0))
            .addOnCompleteListener({ it.run() }) { decoded.countDown() }
        decoded.await()

        val reading = viewModel.awaitReading()
        assertEquals(Content.Link(qr, "https://example.org/frame"), reading.content)
        // About half a second of idling and sleeping gives any duplicate store a chance to happen
        // before the stored list is checked.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) }
        // Stored once, not once a frame.
        assertEquals(listOf(reading), runBlocking { dependencies.readingRepository.list().first() })
        // Every frame was closed, the empty frame first, in the order the frames were passed in.
        assertEquals(listOf(empty) + frames, closed)
    }

    @Test
    fun sharedImageOpensItsStoredReading() {
        val link = "https://example.org/shared"
        // An ACTION_SEND intent with type image/png and the PNG in EXTRA_STREAM, launched straight
        // into MainActivity.
        val share = Intent(app, MainActivity::class.java)
            .setAction(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, png(matrix(link)))
        ActivityScenario.launch<MainActivity>(share).use {
            // Waits until the link's text shows, which means the reading was opened.
            awaitText(link)
        }
        val stored = runBlocking { dependencies.readingRepository.list().first() }
        // Exactly one reading is stored, and its content is the shared link.
        assertEquals(listOf(Content.Link(qr, link)), stored.map { it.content })
    }

    @Test
    fun pickedImageWithoutCodeShowsFailure() {
        // Marking the app as opened skips the intro, so the reader and its scan-image button show
        // at once.
        runBlocking { dependencies.userPreferences.markAsOpened() }
        // With the permission the camera preview composes, though no camera delivers frames here.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText(app.getString(R.string.scan_image)).performClick()
            scenario.onActivity { activity ->
                val picker = shadowOf(activity).nextStartedActivityForResult
                assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
                shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(png(null)))
            }
            awaitText(app.getString(R.string.scan_failure))
        }
    }
}
