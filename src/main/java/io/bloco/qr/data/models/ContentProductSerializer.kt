/*
 * Converts Content.Product to and from a two-field structure with kotlinx.serialization: an
 * optional, nullable format and a required barcode. Both serialize and deserialize address fields
 * by the index order fixed in descriptor. deserialize records which fields arrived in a bit mask
 * so it can report a missing barcode rather than build an incomplete object.
 */
package io.bloco.qr.data.models

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.internal.throwMissingFieldException

object ContentProductSerializer : KSerializer<Content.Product> {
    /**
     * Element order sets the indexes used below (0 is format, 1 is barcode), so reordering these
     * calls would misroute values in both methods.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "io.bloco.qr.data.models.Content.Product",
    ) {
        element(
            "format",
            CodeFormat.serializer().nullable.descriptor,
            isOptional = true,
        )
        element<String>("barcode")
    }

    override fun serialize(encoder: Encoder, value: Content.Product) {
        val composite = encoder.beginStructure(descriptor)
        // A null format is left out of the output unless the format's settings ask for defaults to
        // be encoded.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.format != null) {
            composite.encodeNullableSerializableElement(
                descriptor,
                0,
                CodeFormat.serializer(),
                value.format,
            )
        }
        composite.encodeStringElement(descriptor, 1, value.barcode)
        composite.endStructure(descriptor)
    }

    @OptIn(InternalSerializationApi::class)
    override fun deserialize(decoder: Decoder): Content.Product {
        var format: CodeFormat? = null
        var barcode: String? = null
        // Bit mask of the elements read so far
        var seen = 0

        decoder.decodeStructure(descriptor) {
            while (true) {
                // Elements may arrive in any order, so each index is handled as it appears until
                // DECODE_DONE.
                when (val i: Int = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        // If format appears twice, the later value wins.
                        format = decodeNullableSerializableElement(
                            descriptor,
                            0,
                            CodeFormat.serializer(),
                            format,
                        )
                        seen = seen or 1
                    }
                    1 -> {
                        barcode = decodeStringElement(descriptor, 1)
                        seen = seen or 2
                    }
                    else -> throw SerializationException("An unknown field for index $i")
                }
            }
        }

        // The barcode is required
        if (seen and 2 != 2) {
            // For input holding only format, seen is 1, and 1 and 2 gives 0, so the error reports
            // barcode as missing.
            throwMissingFieldException(seen, 2, descriptor)
        }

        // The non-null assertion holds because bit 2 is set only right after barcode is assigned.
        return Content.Product(format, barcode!!)
    }
}
