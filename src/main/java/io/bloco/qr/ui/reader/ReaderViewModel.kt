/*
 * Turns camera frames and picked or shared images into saved readings and tells the UI which
 * reading to open. Camera frames come in through onImageFrame, but they are only collected after
 * cameraResumes has emitted. Image URIs come from QrIntent.Image intents and from onImagePicked.
 * Both paths hand an InputImage to imageProcessor, take the first barcode of the result and launch
 * onBarcode. Under a mutex, onBarcode builds a Reading with readingFor and contentFor, saves it
 * and publishes it on openReading. The UI must call onReadingOpened to clear that reading, and
 * onScanFailureShown to reset the failure flag.
 */
package io.bloco.qr.ui.reader

import android.net.Uri
import androidx.camera.core.ImageProxy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.Barcode.Address
import com.google.mlkit.vision.barcode.common.Barcode.CalendarDateTime
import com.google.mlkit.vision.barcode.common.Barcode.Email
import com.google.mlkit.vision.barcode.common.Barcode.Phone
import com.google.mlkit.vision.common.InputImage
import io.bloco.qr.common.Result
import io.bloco.qr.common.Success
import io.bloco.qr.data.ReadingRepository
import io.bloco.qr.data.models.CodeFormat
import io.bloco.qr.data.models.Content
import io.bloco.qr.data.models.Reading
import io.bloco.qr.data.models.RiskStatus
import io.bloco.qr.ui.common.IntentManager
import io.bloco.qr.ui.common.QrIntent
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber
import java.io.IOException
import java.time.DateTimeException
import java.time.LocalDateTime
import java.util.UUID
import kotlin.time.Duration.Companion.seconds

/**
 * flatMapLatest is marked experimental in kotlinx.coroutines, so the class opts in to use it in
 * init.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class ReaderViewModel(
    private val resultRepository: ReadingRepository,
    intentManager: IntentManager,
    private val imageProcessor: ImageProcessor,
) : ViewModel() {

    /**
     * Callers emit into this to restart frame collection; replay = 1 hands the latest resume to a
     * collector that subscribes later, and the extra buffer slot lets tryEmit succeed without
     * suspending.
     */
    val cameraResumes = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)
    /**
     * Holds only the latest frame; null until the first frame arrives, and filterNotNull drops it
     * downstream.
     */
    private val _imageFrames = MutableStateFlow<ImageProxy?>(null)

    /**
     * The replay slot and extra buffer slot let the non-suspending tryEmit in onImagePicked hand
     * over a URI without a coroutine.
     */
    private val _imageUris = MutableSharedFlow<Uri>(replay = 1, extraBufferCapacity = 1)

    /**
     * Null means no reading is open; onBarcode only fills it while it is null, and onReadingOpened
     * empties it again.
     */
    private val _openReading = MutableStateFlow<Reading?>(null)
    val openReading = _openReading.asSharedFlow()

    /**
     * True from the moment a URI is taken until its result arrives or reading the file throws
     * IOException.
     */
    private val _isProcessingImage = MutableStateFlow(false)
    val isProcessingImage = _isProcessingImage.asStateFlow()

    /**
     * Set by the picked-image path only; the camera path never sets it.
     */
    private val _showScanFailure = MutableStateFlow(false)
    val showScanFailure = _showScanFailure.asStateFlow()

    /** One barcode at a time, so that barcodes of frames in a row don't each save a reading. */
    private val onBarcodeLock = Mutex()

    init {
        // Each camera resume restarts listening to the analyzed frames
        cameraResumes
            .flatMapLatest { _imageFrames }
            .filterNotNull()
            .onEach { imageProxy ->
                val mediaImage = imageProxy.image

                // imageProxy.image can be null, and the frame is then skipped.
                if (mediaImage != null) {
                    try {
                        val inputImage =
                            InputImage.fromMediaImage(
                                mediaImage,
                                imageProxy.imageInfo.rotationDegrees,
                            )

                        // The frame is closed only inside the result callback, so it stays open
                        // while it is processed; the callback closes it whether or not a barcode
                        // was found.
                        imageProcessor
                            .processInputImage(inputImage) { result ->
                                val barcode = firstBarcode(result)
                                // onBarcode suspends on the mutex, so it runs in a new coroutine
                                // instead of inside the callback.
                                barcode?.let { viewModelScope.launch { onBarcode(it) } }
                                imageProxy.close()
                            }
                    } catch (exception: IllegalStateException) {
                        // Logged and closed here, so a frame that fails on this path is not left
                        // open.
                        Timber.w(exception)
                        imageProxy.close()
                    }
                } else {
                    // A frame with nothing to read is closed at once, so CameraX hands over the next.
                    imageProxy.close()
                }
            }
            .launchIn(viewModelScope)

        // Both URI sources are merged, so shared images and picked images go through the same
        // decoding, flag and failure handling.
        merge(intentManager.incoming.filterIsInstance<QrIntent.Image>().map { it.uri }, _imageUris)
            .onEach { imageUri: Uri ->
                _isProcessingImage.value = true

                try {
                    // Decodes the URI through the processor's context; a file that can't be read
                    // surfaces as the IOException caught below.
                    val inputImage = InputImage.fromFilePath(imageProcessor.context, imageUri)

                    imageProcessor
                        .processInputImage(inputImage) { result ->
                            _isProcessingImage.value = false
                            val barcode = firstBarcode(result)
                            if (barcode != null) {
                                viewModelScope.launch { onBarcode(barcode) }
                            } else {
                                // Only this path and an unreadable image (below) set the flag; a
                                // barcode with no usable content still goes to onBarcode.
                                _showScanFailure.value = true
                            }
                        }
                } catch (exception: IOException) {
                    // Logged, and shown as no code found, so the image collector keeps running.
                    Timber.w(exception)
                    // Both flags are set here because the callback never runs for an image that
                    // failed to load.
                    _isProcessingImage.value = false
                    _showScanFailure.value = true
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Each new frame replaces the previous value; the collector only sees the latest one.
     */
    fun onImageFrame(imageProxy: ImageProxy) {
        _imageFrames.value = imageProxy
    }

    fun onImagePicked(imageUri: Uri) {
        // tryEmit doesn't suspend, so this can be called straight from UI code.
        _imageUris.tryEmit(imageUri)
    }

    /**
     * Called by the UI after it shows the failure, so the same failure isn't shown twice.
     */
    fun onScanFailureShown() {
        _showScanFailure.value = false
    }

    /**
     * The first barcode of a Success, null for a Failure or an empty list.
     */
    private fun firstBarcode(result: Result<List<Barcode>, Unit>): Barcode? =
        (result as? Success)?.value?.firstOrNull()

    /**
     * The lock serializes barcodes from both paths. update keeps any reading that is already open,
     * so a second barcode arriving before onReadingOpened clears it is ignored and nothing is
     * saved. For example, when two frames in a row show the same code, the first saves and opens a
     * reading, and the second finds a non-null value and keeps it. A barcode that readingFor maps
     * to null leaves the value null. addOrUpdate runs before the new reading is published.
     */
    private suspend fun onBarcode(barcode: Barcode) =
        onBarcodeLock.withLock {
            _openReading.update {
                it ?: readingFor(barcode)?.also { resultRepository.addOrUpdate(it) }
            }
        }

    /**
     * The reading is reset one second after it opens; barcodes decoded in that second are dropped
     * by onBarcode.
     */
    fun onReadingOpened() {
        viewModelScope.launch {
            delay(1.seconds) // Clear the opened reading after a short delay
            _openReading.value = null
        }
    }

    /**
     * Returns null only when contentFor does. Each call takes a fresh UUID, so scanning the same
     * code twice saves two readings with different ids.
     */
    private fun readingFor(barcode: Barcode): Reading? =
        contentFor(barcode)?.let { content ->
            val id = UUID.randomUUID().toString()
            // Only links start as NotChecked; every other content is NotApplicable. New readings
            // are neither removed nor pinned.
            Reading(
                id = id,
                content = content,
                createdAt = LocalDateTime.now(),
                riskStatus =
                    when (content) {
                        is Content.Link -> RiskStatus.NotChecked
                        else -> RiskStatus.NotApplicable
                    },
                isRemoved = false,
                isPinned = false,
            )
        }

    /**
     * Maps a barcode by its valueType. A typed branch whose needed field is missing gives null and
     * falls to the rawValue fallback, so the result is null only when rawValue is also null. For
     * example, TYPE_EMAIL with a null address becomes Content.Unknown holding rawValue.
     */
    private fun contentFor(barcode: Barcode): Content? =
        when (barcode.valueType) {
            // Needs the parsed address; the rest of the email data is not kept.
            Barcode.TYPE_EMAIL -> {
                barcode.email
                    ?.address?.let {
                        Content.Email(format = CodeFormat(barcode.format), email = it)
                    }
            }

            // ISBN and product codes (below) keep the raw text as their value.
            Barcode.TYPE_ISBN -> {
                barcode.rawValue?.let {
                    Content.Book(format = CodeFormat(barcode.format), isbn = it)
                }
            }

            // Needs a number; the phone type is not kept for a single phone.
            Barcode.TYPE_PHONE -> {
                barcode.phone
                    ?.number?.let {
                        Content.Phone(format = CodeFormat(barcode.format), phone = it)
                    }
            }

            Barcode.TYPE_PRODUCT -> {
                barcode.rawValue?.let {
                    Content.Product(format = CodeFormat(barcode.format), barcode = it)
                }
            }

            // Coordinates are copied as given, with no range check.
            Barcode.TYPE_GEO -> {
                barcode.geoPoint
                    ?.let {
                        Content.Location(
                            format = CodeFormat(barcode.format),
                            latitude = it.lat,
                            longitude = it.lng,
                        )
                    }
            }

            // Needs the bookmark's url; its title may be null.
            Barcode.TYPE_URL -> {
                barcode.url
                    ?.let { bookmark ->
                        bookmark.url?.let {
                            Content.Link(
                                format = CodeFormat(barcode.format),
                                url = it,
                                title = bookmark.title,
                            )
                        }
                    }
            }

            // Needs an SSID; the password may be null.
            Barcode.TYPE_WIFI -> {
                barcode.wifi
                    ?.let { wifi ->
                        wifi.ssid?.let { ssid ->
                            Content.Wifi(
                                format = CodeFormat(barcode.format),
                                ssid = ssid,
                                password = wifi.password,
                                encryptionType =
                                    when (wifi.encryptionType) {
                                        // Encryption codes other than the three mapped here give a
                                        // null encryption type.
                                        1 -> Content.Wifi.EncryptionType.Open
                                        2 -> Content.Wifi.EncryptionType.WPA
                                        3 -> Content.Wifi.EncryptionType.WEP
                                        else -> null
                                    },
                            )
                        }
                    }
            }

            Barcode.TYPE_CALENDAR_EVENT -> {
                barcode.calendarEvent
                    ?.let {
                        // LocalDateTime.of throws DateTimeException if any field is out of range,
                        // for example month 13 or minute 60. Start and end are null when the event
                        // lacks them.
                        // A start or end with a field out of range is null too.
                        Content.CalendarEvent(
                            format = CodeFormat(barcode.format),
                            start =
                                it.start?.let { c: CalendarDateTime ->
                                    try {
                                        // Start and end go through the same conversion, each with
                                        // its own try, so a bad start doesn't discard a valid end.
                                        LocalDateTime.of(
                                            c.year,
                                            c.month,
                                            c.day,
                                            c.hours,
                                            c.minutes,
                                            c.seconds,
                                        )
                                    } catch (exception: DateTimeException) {
                                        null
                                    }
                                },
                            end =
                                it.end?.let { c: CalendarDateTime ->
                                    try {
                                        LocalDateTime.of(
                                            c.year,
                                            c.month,
                                            c.day,
                                            c.hours,
                                            c.minutes,
                                            c.seconds,
                                        )
                                    } catch (exception: DateTimeException) {
                                        null
                                    }
                                },
                            description = it.description,
                            location = it.location,
                            organizer = it.organizer,
                            status = it.status,
                            summary = it.summary,
                        )
                    }
            }

            // Once contactInfo is present, this branch never gives null, because every contact
            // field is optional.
            Barcode.TYPE_CONTACT_INFO -> {
                barcode.contactInfo
                    ?.let {
                        // name is always a PersonName, with all fields null when the code has no
                        // name; contacts carry no format.
                        Content.Contact(
                            name =
                                it.name.let { f ->
                                    Content.Contact.PersonName(
                                        first = f?.first,
                                        formatted = f?.formattedName,
                                        last = f?.last,
                                        middle = f?.middle,
                                        prefix = f?.prefix,
                                        pronunciation = f?.pronunciation,
                                        suffix = f?.suffix,
                                    )
                                },
                            organization = it.organization,
                            title = it.title,
                            addresses =
                                it.addresses.map { f ->
                                    Content.Contact.Address(
                                        lines = f.addressLines.toList(),
                                        type =
                                            when (f.type) {
                                                // Any address type other than work or home is
                                                // Unknown; every address is kept, even one with no
                                                // lines.
                                                Address.TYPE_WORK -> Content.Contact.Type.Work
                                                Address.TYPE_HOME -> Content.Contact.Type.Home
                                                else -> Content.Contact.Type.Unknown
                                            },
                                    )
                                },
                            emails =
                                it.emails.mapNotNull { f ->
                                    f.address?.let {
                                        // Emails without an address and phones without a number
                                        // are dropped by mapNotNull.
                                        Content.Contact.Email(
                                            address = it,
                                            type =
                                                when (f.type) {
                                                    // Only work emails get a type; home and other emails
                                                    // become Unknown.
                                                    Email.TYPE_WORK -> Content.Contact.Type.Work
                                                    else -> Content.Contact.Type.Unknown
                                                },
                                        )
                                    }
                                },
                            phones =
                                it.phones.mapNotNull { f ->
                                    f.number?.let {
                                        Content.Contact.Phone(
                                            number = it,
                                            type =
                                                when (f.type) {
                                                    // Phones map work, home, fax and mobile; any other
                                                    // type is Unknown.
                                                    Phone.TYPE_WORK -> Content.Contact.Phone.Type.Work
                                                    Phone.TYPE_HOME -> Content.Contact.Phone.Type.Home
                                                    Phone.TYPE_FAX -> Content.Contact.Phone.Type.Fax
                                                    Phone.TYPE_MOBILE ->
                                                        Content.Contact.Phone
                                                            .Type.Mobile

                                                    else -> Content.Contact.Phone.Type.Unknown
                                                },
                                        )
                                    }
                                },
                            urls = it.urls.toList(),
                        )
                    }
            }

            else -> null
        }
            // Fallback to unknown
            ?: barcode.rawValue?.let {
                // Keeps the raw text and the format for any type left unmapped above.
                Content.Unknown(format = CodeFormat(barcode.format), textContent = it)
            }
}
