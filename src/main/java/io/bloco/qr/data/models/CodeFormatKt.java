package io.bloco.qr.data.models;

import kotlin.collections.ArraysKt;

public abstract class CodeFormatKt {
    // Barcode format values of the two-dimensional codes: QR code, Aztec, PDF417 and Data Matrix
    public static final boolean is2DCode(CodeFormat format) {
        // A null format returns false, as does any value outside the four listed.
        return format != null && ArraysKt.contains(new Integer[]{256, 4096, 2048, 16}, format.format);
    }
}
