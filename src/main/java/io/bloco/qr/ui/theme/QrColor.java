/*
 * Holds a pair of extra success colours as longs and compares them by value, so two instances with
 * the same longs are equal and hash alike.
 */
package io.bloco.qr.ui.theme;

public final class QrColor {
    public final long successContainer;
    public final long onSuccessContainer;

    /**
     * Both values are stored as given, with no check.
     */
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
        // Packed colors are equal exactly when their longs are.
        return this.successContainer == qrColor.successContainer && this.onSuccessContainer == qrColor.onSuccessContainer;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Uses 31 times the hash of successContainer plus the hash of onSuccessContainer. It reads
        // the same two fields as equals, so equal instances give equal hashes.
        return Long.hashCode(this.onSuccessContainer) + (Long.hashCode(this.successContainer) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        // Long.toHexString prints each value as unsigned hex, so a negative long shows as 16 hex
        // digits rather than with a minus sign.
        return "QrColor(successContainer=" + Long.toHexString(this.successContainer) + ", onSuccessContainer=" + Long.toHexString(this.onSuccessContainer) + ")";
    }
}
