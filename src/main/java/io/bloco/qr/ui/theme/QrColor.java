package io.bloco.qr.ui.theme;

import androidx.compose.ui.graphics.Color;

/**
 * Pair of extra colors for success states, which the standard scheme has no role for. Both fields
 * are packed color longs.
 */
public final class QrColor {
    public final long successContainer;
    public final long onSuccessContainer;

    public QrColor(long successContainer, long onSuccessContainer) {
        this.successContainer = successContainer;
        this.onSuccessContainer = onSuccessContainer;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof QrColor)) {
            return false;
        }
        QrColor qrColor = (QrColor) other;
        // Compares through Color's own equality rather than plain long ==, so both fields are
        // compared as colors.
        return Color.equals_impl0(this.successContainer, qrColor.successContainer) && Color.equals_impl0(this.onSuccessContainer, qrColor.onSuccessContainer);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Reading a static of Color forces that class to initialize. The value itself is unused.
        int i = Color.$r8$clinit;
        // Fields are combined as hash(on) + 31 * hash(success). If both hashes are 1, the result
        // is 32.
        return Long.hashCode(this.onSuccessContainer) + (Long.hashCode(this.successContainer) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "QrColor(successContainer=" + Color.toString_impl(this.successContainer) + ", onSuccessContainer=" + Color.toString_impl(this.onSuccessContainer) + ")";
    }
}
