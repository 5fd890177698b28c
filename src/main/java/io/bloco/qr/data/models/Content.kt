package io.bloco.qr.data.models

import io.bloco.qr.common.serializers.LocalDateTimeSerializer
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.Serializable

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
         * Falls back from description to summary to organizer, and is null when all three are.
         */
        override val shortDescription: String?
            get() = description ?: summary ?: organizer

        override val textContent: String
            get() {
                val formatter = DateTimeFormatter.ofPattern("MMM dd, yyyy - HH:mm")
                val formattedStart = start?.format(formatter)
                val formattedEnd = end?.format(formatter)

                // Null and blank fields are dropped so no empty lines appear; if every field is
                // missing the text is an empty string.
                val contentParts = listOf(
                    summary,
                    formattedStart,
                    formattedEnd,
                    description,
                    location,
                    organizer,
                    status
                ).filter { !it.isNullOrBlank() }

                // The filter does not narrow the type to String, so orEmpty only satisfies the
                // compiler; nulls are already gone.
                return contentParts.joinToString("\n") { it.orEmpty() }
            }
    }

    abstract val format: CodeFormat?
    abstract val shortDescription: String?
    abstract val textContent: String
}
