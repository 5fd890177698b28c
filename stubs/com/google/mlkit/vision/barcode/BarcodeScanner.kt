// Stand-in for ML Kit's barcode scanner, which cannot run here: decodes with ZXing on a background
// thread and fills each Barcode's typed value from ZXing's client.result parsers.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.Result
import com.google.zxing.client.result.AddressBookParsedResult
import com.google.zxing.client.result.CalendarParsedResult
import com.google.zxing.client.result.EmailAddressParsedResult
import com.google.zxing.client.result.GeoParsedResult
import com.google.zxing.client.result.ISBNParsedResult
import com.google.zxing.client.result.ProductParsedResult
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.TelParsedResult
import com.google.zxing.client.result.URIParsedResult
import com.google.zxing.client.result.WifiParsedResult
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.concurrent.Executors

class BarcodeScanner {
    private val executor =
        Executors.newSingleThreadExecutor { Thread(it, "barcode-scanner").apply { isDaemon = true } }

    /**
     * Succeeds with every code found, an empty list when there is none; fails when the image
     * cannot be read.
     */
    fun process(image: InputImage): Task<List<Barcode>> {
        val source = TaskCompletionSource<List<Barcode>>()
        executor.execute {
            try {
                val bitmap = BinaryBitmap(HybridBinarizer(image.luminanceSource()))
                source.setResult(
                    try {
                        GenericMultipleBarcodeReader(MultiFormatReader())
                            .decodeMultiple(bitmap, hints)
                            .map(::barcodeOf)
                    } catch (e: NotFoundException) {
                        emptyList()
                    }
                )
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    private fun barcodeOf(result: Result): Barcode {
        val format = formats.getValue(result.barcodeFormat)
        val raw = result.text
        // ZXing's SMS results and AAMVA driver licences fall to the else branch here and come out
        // as TYPE_TEXT, while ML Kit reports them as TYPE_SMS and TYPE_DRIVER_LICENSE with their
        // own fields; this stub also drops an email code's subject and body and always leaves a
        // calendar event's status null, where ML Kit fills them from the code.
        return when (val parsed = ResultParser.parseResult(result)) {
            is URIParsedResult ->
                Barcode(format, Barcode.TYPE_URL, raw, url = Barcode.UrlBookmark(parsed.title, parsed.uri))
            is EmailAddressParsedResult ->
                Barcode(format, Barcode.TYPE_EMAIL, raw, email = Barcode.Email(parsed.tos?.firstOrNull(), 0))
            is TelParsedResult ->
                Barcode(format, Barcode.TYPE_PHONE, raw, phone = Barcode.Phone(parsed.number, 0))
            is WifiParsedResult -> {
                // Encryption values: 1 open, 2 WPA (any WPA or SAE variant), 3 WEP.
                val encryption = when {
                    parsed.networkEncryption.equals("WEP", ignoreCase = true) -> 3
                    parsed.networkEncryption.let { it.isNullOrEmpty() || it.equals("nopass", true) } -> 1
                    else -> 2
                }
                Barcode(format, Barcode.TYPE_WIFI, raw, wifi = Barcode.WiFi(parsed.ssid, parsed.password, encryption))
            }
            is GeoParsedResult ->
                Barcode(format, Barcode.TYPE_GEO, raw, geoPoint = Barcode.GeoPoint(parsed.latitude, parsed.longitude))
            is CalendarParsedResult ->
                Barcode(
                    format, Barcode.TYPE_CALENDAR_EVENT, raw,
                    calendarEvent = Barcode.CalendarEvent(
                        start = dateTime(parsed.startTimestamp, parsed.isStartAllDay),
                        end = parsed.endTimestamp.takeIf { it >= 0 }?.let { dateTime(it, parsed.isEndAllDay) },
                        description = parsed.description,
                        location = parsed.location,
                        organizer = parsed.organizer,
                        status = null,
                        summary = parsed.summary,
                    ),
                )
            is AddressBookParsedResult ->
                Barcode(
                    format, Barcode.TYPE_CONTACT_INFO, raw,
                    contactInfo = Barcode.ContactInfo(
                        // ZXing gives the name only as written or formatted, not in parts.
                        name = Barcode.PersonName(parsed.names?.firstOrNull(), parsed.pronunciation),
                        organization = parsed.org,
                        title = parsed.title,
                        addresses = parsed.addresses.orEmpty().mapIndexed { i, address ->
                            Barcode.Address(
                                address.lines().filter { it.isNotBlank() },
                                typeOf(
                                    parsed.addressTypes?.getOrNull(i),
                                    "WORK" to Barcode.Address.TYPE_WORK,
                                    "HOME" to Barcode.Address.TYPE_HOME,
                                ),
                            )
                        },
                        emails = parsed.emails.orEmpty().mapIndexed { i, email ->
                            Barcode.Email(
                                email,
                                typeOf(parsed.emailTypes?.getOrNull(i), "WORK" to Barcode.Email.TYPE_WORK),
                            )
                        },
                        phones = parsed.phoneNumbers.orEmpty().mapIndexed { i, number ->
                            Barcode.Phone(
                                number,
                                typeOf(
                                    parsed.phoneTypes?.getOrNull(i),
                                    "FAX" to Barcode.Phone.TYPE_FAX,
                                    "CELL" to Barcode.Phone.TYPE_MOBILE,
                                    "MOBILE" to Barcode.Phone.TYPE_MOBILE,
                                    "WORK" to Barcode.Phone.TYPE_WORK,
                                    "HOME" to Barcode.Phone.TYPE_HOME,
                                ),
                            )
                        },
                        urls = parsed.getURLs().orEmpty().toList(),
                    ),
                )
            is ISBNParsedResult -> Barcode(format, Barcode.TYPE_ISBN, raw)
            is ProductParsedResult -> Barcode(format, Barcode.TYPE_PRODUCT, raw)
            else -> Barcode(format, Barcode.TYPE_TEXT, raw)
        }
    }

    /**
     * The first of the given types whose name the vCard type (e.g. "WORK,VOICE") holds; 0, unknown,
     * for none.
     */
    private fun typeOf(type: String?, vararg types: Pair<String, Int>): Int =
        types.firstOrNull { type?.contains(it.first, ignoreCase = true) == true }?.second ?: 0

    /**
     * ZXing reads all-day dates as UTC midnight and times without a zone as local time.
     */
    private fun dateTime(millis: Long, allDay: Boolean): Barcode.CalendarDateTime =
        LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), if (allDay) ZoneOffset.UTC else ZoneId.systemDefault())
            .let { Barcode.CalendarDateTime(it.year, it.monthValue, it.dayOfMonth, it.hour, it.minute, it.second) }

    private companion object {
        // ZXing formats read, with the format numbers the app uses (CodeGenerator, CodeFormatKt).
        val formats = mapOf(
            BarcodeFormat.CODE_128 to 1,
            BarcodeFormat.CODE_39 to 2,
            BarcodeFormat.CODE_93 to 4,
            BarcodeFormat.CODABAR to 8,
            BarcodeFormat.DATA_MATRIX to 16,
            BarcodeFormat.EAN_13 to 32,
            BarcodeFormat.EAN_8 to 64,
            BarcodeFormat.ITF to 128,
            BarcodeFormat.QR_CODE to 256,
            BarcodeFormat.UPC_A to 512,
            BarcodeFormat.UPC_E to 1024,
            BarcodeFormat.PDF_417 to 2048,
            BarcodeFormat.AZTEC to 4096,
        )

        val hints = mapOf(DecodeHintType.POSSIBLE_FORMATS to formats.keys, DecodeHintType.TRY_HARDER to true)
    }
}
