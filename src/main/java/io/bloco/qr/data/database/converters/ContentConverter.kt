/*
 * Converts Content to and from JSON text for Room columns, with the given Json instance doing both
 * the encoding and the decoding.
 */
package io.bloco.qr.data.database.converters

import androidx.room.TypeConverter
import io.bloco.qr.data.models.CodeFormat
import io.bloco.qr.data.models.Content
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ContentConverter(private val json: Json) {
    @TypeConverter
    fun contentToJsonString(content: Content?): String? {
        return content?.let { json.encodeToString(it) }
    }

    @TypeConverter
    fun jsonStringToContent(contentString: String?): Content {
        return if (contentString.isNullOrBlank()) {
            // Null or blank stored text reads back as an empty Unknown content in the default
            // format, so reading never yields null even though writing null stores null.
            Content.Unknown(CodeFormat.DEFAULT, "")
        } else {
            json.decodeFromString<Content>(contentString)
        }
    }
}
