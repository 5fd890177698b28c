// Stand-in for ML Kit's Barcode (its barcode scanner cannot run here): the values the app reads,
// filled by the ZXing-based BarcodeScanner. Members not given are null.
package com.google.mlkit.vision.barcode.common

class Barcode(
    val format: Int,
    val valueType: Int,
    val rawValue: String?,
    val email: Email? = null,
    val phone: Phone? = null,
    val url: UrlBookmark? = null,
    val wifi: WiFi? = null,
    val geoPoint: GeoPoint? = null,
    val calendarEvent: CalendarEvent? = null,
    val contactInfo: ContactInfo? = null,
) {
    class Address(val addressLines: List<String>, val type: Int) {
        companion object {
            const val TYPE_WORK = 1
            const val TYPE_HOME = 2
        }
    }

    class CalendarDateTime(
        val year: Int,
        val month: Int,
        val day: Int,
        val hours: Int,
        val minutes: Int,
        val seconds: Int,
    )

    class CalendarEvent(
        val start: CalendarDateTime?,
        val end: CalendarDateTime?,
        val description: String?,
        val location: String?,
        val organizer: String?,
        val status: String?,
        val summary: String?,
    )

    class ContactInfo(
        val name: PersonName?,
        val organization: String?,
        val title: String?,
        val addresses: List<Address>,
        val emails: List<Email>,
        val phones: List<Phone>,
        val urls: List<String>,
    )

    /**
     * ML Kit's Email also carries a subject and a body and defines TYPE_HOME as 2; this stub keeps
     * only address and type.
     */
    class Email(val address: String?, val type: Int) {
        companion object {
            const val TYPE_WORK = 1
        }
    }

    class GeoPoint(val lat: Double, val lng: Double)

    class PersonName(
        val formattedName: String?,
        val pronunciation: String?,
        val first: String? = null,
        val last: String? = null,
        val middle: String? = null,
        val prefix: String? = null,
        val suffix: String? = null,
    )

    class Phone(val number: String?, val type: Int) {
        companion object {
            const val TYPE_WORK = 1
            const val TYPE_HOME = 2
            const val TYPE_FAX = 3
            const val TYPE_MOBILE = 4
        }
    }

    class UrlBookmark(val title: String?, val url: String?)

    class WiFi(val ssid: String?, val password: String?, val encryptionType: Int)

    /**
     * ML Kit also defines TYPE_UNKNOWN as 0, TYPE_SMS as 6 and TYPE_DRIVER_LICENSE as 12, absent
     * here; the values given match ML Kit's.
     */
    companion object {
        const val TYPE_CONTACT_INFO = 1
        const val TYPE_EMAIL = 2
        const val TYPE_ISBN = 3
        const val TYPE_PHONE = 4
        const val TYPE_PRODUCT = 5
        const val TYPE_TEXT = 7
        const val TYPE_URL = 8
        const val TYPE_WIFI = 9
        const val TYPE_GEO = 10
        const val TYPE_CALENDAR_EVENT = 11
    }
}
