package io.bloco.qr.ui.theme;

/**
 * Shared dimension values for the theme.
 */
public abstract class DimenKt {
    public static final float surfaceRoundedCorner;
    static {
        // Corner radius used for rounded surfaces. The float carries no unit of its own here.
        surfaceRoundedCorner = 16;
    }
}
