package io.bloco.qr.ui.theme;

/**
 * Gives this package's Java color tables Compose's Color(long): the packed value of an ARGB color.
 */
final class Brush {
    static long Color(long color) {
        return androidx.compose.ui.graphics.ColorKt.Color(color);
    }
}
