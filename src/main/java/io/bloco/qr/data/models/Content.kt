/*
 * Models decoded code payloads as a sealed set of serializable variants, from books and calendar
 * events to Wi-Fi credentials and unrecognised text. Each variant exposes the code format it was
 * read from, a one-line summary and a multi-line text built from its own fields. Serialization
 * records which variant was stored by a type tag. Link, Location, Phone, Product, Unknown and Wifi
 * fix that tag with an explicit serial name, while the rest keep the default name of their class.
 */
package io.bloco.qr.data.models

import io.bloco.qr.common.serializers.LocalDateTimeSerializer
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sealed, so polymorphic serialization knows every subclass and can decode a stored tag back to
 * the matching variant.
 */
@Serializable
sealed class Content {
    @Serializable
    data class Book(override val format: CodeFormat? = null, val isbn: String) : Content() {
        override val shortDescription: String
            get() = isbn

        override val textContent: String
            get() = isbn
    }

    @Serializable
    data class CalendarEvent(
        override val format: CodeFormat? = null,
        @Serializable(with = LocalDateTimeSerializer::class)
        val start: LocalDateTime?,
        @Serializable(with = LocalDateTimeSerializer::class)
        val end: LocalDateTime?,
        val description: String?,
        val location: String?,
        val organizer: String?,
        val status: String?,
        val summary: String?
    ) : Content() {
        /**
         * The Elvis chain skips only nulls, so a blank description still wins over a non-null
         * summary; it yields null when all three are null.
         */
        override val shortDescription: String?
            get() = description ?: summary ?: organizer

        override val textContent: String
            get() {
                // A new formatter is built on each access, and the month abbreviation follows the
                // default locale.
                val formatter = DateTimeFormatter.ofPattern("MMM dd, yyyy - HH:mm")
                val formattedStart = start?.format(formatter)
                val formattedEnd = end?.format(formatter)

                // The order here fixes the line order. Null or blank parts are dropped, so a
                // missing start time leaves no empty line.
                val contentParts = listOf(
                    summary,
                    formattedStart,
                    formattedEnd,
                    description,
                    location,
                    organizer,
                    status
                ).filter { !it.isNullOrBlank() }

                // The filter has already removed nulls, so orEmpty only narrows the type to
                // String.
                return contentParts.joinToString("\n") { it.orEmpty() }
            }
    }

    /**
     * A contact carries no code format: its code is regenerated as a QR code.
     */
    @Serializable
    data class Contact(
        val name: PersonName,
        val organization: String?,
        val title: String?,
        val addresses: List<Address>,
        val emails: List<Email>,
        val phones: List<Phone>,
        val urls: List<String>,
    ) : Content() {
        /**
         * Always null for every contact.
         */
        override val format: CodeFormat?
            get() = null

        /**
         * Formatted name first, then organization; null when both are null.
         */
        override val shortDescription: String?
            get() = name.formatted ?: organization

        /**
         * One line per non-blank part: name, organization, title, phones, e-mails, addresses, URLs.
         */
        override val textContent: String
            get() = (listOf(name.formatted, organization, title) +
                phones.map { it.number } +
                emails.map { it.address } +
                addresses.map { it.lines.joinToString(", ") } +
                urls).filter { !it.isNullOrBlank() }.joinToString("\n")

        /**
         * Of these fields, only formatted is read in this file.
         */
        @Serializable
        data class PersonName(
            val first: String?,
            val formatted: String?,
            val last: String?,
            val middle: String?,
            val prefix: String?,
            val pronunciation: String?,
            val suffix: String?,
        )

        /**
         * Each address becomes one text line with its lines joined by ", ".
         */
        @Serializable
        data class Address(val lines: List<String>, val type: Type)

        @Serializable
        data class Email(val address: String, val type: Type)

        @Serializable
        data class Phone(val number: String, val type: Type) {
            // A separate enum from Contact.Type, adding Fax and Mobile.
            enum class Type { Work, Home, Fax, Mobile, Unknown }
        }

        /**
         * Shared by Address and Email.
         */
        enum class Type { Work, Home, Unknown }
    }

    @Serializable
    data class Email(override val format: CodeFormat? = null, val email: String) : Content() {
        override val shortDescription: String
            get() = email

        override val textContent: String
            get() = email
    }

    @Serializable
    @SerialName("io.bloco.qr.data.models.Content.Link")
    data class Link(
        override val format: CodeFormat? = null,
        val url: String,
        val title: String? = null,
    ) : Content() {
        /**
         * For example, title Docs and url u give "Docs (u)"; a null or blank title gives u alone.
         */
        override val shortDescription: String
            get() = if (title?.isNotBlank() == true) "$title ($url)" else url

        /**
         * The title, when present and non-blank, sits on its own line above the URL.
         */
        override val textContent: String
            get() = (if (title?.isNotBlank() == true) "$title\n" else "") + url

        override fun toString(): String = "Link(format=$format, url=$url, title=$title)"
    }

    @Serializable
    @SerialName("io.bloco.qr.data.models.Content.Location")
    data class Location(
        override val format: CodeFormat? = null,
        val latitude: Double,
        val longitude: Double,
    ) : Content() {
        /**
         * Rounds to five decimals, e.g. 1.234567 and -2.5 give "1.23457,-2.50000".
         */
        override val shortDescription: String
            get() = "%.5f,%.5f".format(latitude, longitude)

        /**
         * Text and summary are identical.
         */
        override val textContent: String
            get() = shortDescription

        override fun toString(): String =
            "Location(format=$format, latitude=$latitude, longitude=$longitude)"
    }

    @Serializable
    @SerialName("io.bloco.qr.data.models.Content.Phone")
    data class Phone(
        override val format: CodeFormat? = null,
        val phone: String,
    ) : Content() {
        /**
         * Summary and text are the phone string as stored.
         */
        override val shortDescription: String
            get() = phone

        override val textContent: String
            get() = phone

        override fun toString(): String = "Phone(format=$format, phone=$phone)"
    }

    /**
     * The custom serializer omits a null format and requires barcode when reading.
     * The serial name is the stored type tag, so changing it breaks decoding of saved content.
     */
    @Serializable(with = ContentProductSerializer::class)
    @SerialName("io.bloco.qr.data.models.Content.Product")
    data class Product(
        override val format: CodeFormat? = null,
        val barcode: String,
    ) : Content() {
        /**
         * Summary and text are the bare barcode.
         */
        override val shortDescription: String
            get() = barcode

        override val textContent: String
            get() = barcode
    }

    @Serializable
    @SerialName("io.bloco.qr.data.models.Content.Unknown")
    data class Unknown(override val format: CodeFormat? = null, override val textContent: String) :
        Content() {

        /**
         * The whole payload doubles as the summary, however long it is.
         */
        override val shortDescription
            get() = textContent
    }

    @Serializable
    @SerialName("io.bloco.qr.data.models.Content.Wifi")
    data class Wifi(
        override val format: CodeFormat? = null,
        val ssid: String,
        val password: String?,
        val encryptionType: EncryptionType?,
    ) : Content() {

        /**
         * SSID and password on separate lines, e.g. ssid Home, password abc gives "Home\nabc".
         * Without a password (an open network), the SSID alone.
         */
        override val textContent
            get() = if (password == null) ssid else "$ssid\n$password"

        /**
         * Only the SSID, so the password stays out of the summary.
         */
        override val shortDescription
            get() = ssid

        /**
         * Nullable in Wifi, so a missing type stays distinct from Open.
         */
        enum class EncryptionType {
            /**
             * Stored by constant name, so renaming a constant stops saved values from decoding.
             */
            Open, WPA, WEP
        }
    }

    /**
     * Null when no code format is recorded; Contact always reports null.
     */
    abstract val format: CodeFormat?
    abstract val shortDescription: String?
    abstract val textContent: String
}
