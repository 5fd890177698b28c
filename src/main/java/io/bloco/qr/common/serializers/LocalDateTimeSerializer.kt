/*
 * Converts LocalDateTime values to and from ISO local date-time strings for kotlinx.serialization.
 * The descriptor declares a primitive string, so formats write a plain string rather than a
 * structured object. Decoding text the formatter can't parse makes LocalDateTime.parse throw
 * DateTimeParseException.
 */
package io.bloco.qr.common.serializers

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object LocalDateTimeSerializer : KSerializer<LocalDateTime> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        "java.time.LocalDateTime",
        PrimitiveKind.STRING,
    )

    val formatter: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME

    override fun deserialize(decoder: Decoder): LocalDateTime =
        LocalDateTime.parse(decoder.decodeString(), formatter)

    override fun serialize(encoder: Encoder, value: LocalDateTime) =
        encoder.encodeString(value.format(formatter))
}
