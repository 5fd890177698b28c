/*
 * Builds the light and dark QrColor instances once at class load, and exposes them through a
 * static composition local whose default is the light pair.
 */
package io.bloco.qr.ui.theme;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;

import kotlin.jvm.functions.Function0;

public abstract class QrColorKt {
    public static final QrColor qrColorLight;
    public static final QrColor qrColorDark;
    public static final ProvidableCompositionLocal<QrColor> LocalQrColor;

    static {
        // These two literals are the same ones ColorKt gives to tertiaryContainerLight and
        // onTertiaryContainerLight.
        long lightSuccessContainer = Brush.Color(4292406170L);
        long lightOnSuccessContainer = Brush.Color(4279639552L);
        long darkSuccessContainer = Brush.Color(4282208256L);
        long darkOnSuccessContainer = Brush.Color(4293391295L);
        QrColor lightColor = new QrColor(lightSuccessContainer, lightOnSuccessContainer);
        QrColor darkColor = new QrColor(darkSuccessContainer, darkOnSuccessContainer);
        qrColorLight = lightColor;
        qrColorDark = darkColor;
        // The lambda captures lightColor, so reading LocalQrColor where nothing provides it yields
        // the light instance.
        Function0<QrColor> defaultProvider = () -> lightColor;
        LocalQrColor = CompositionLocalKt.staticCompositionLocalOf(defaultProvider);
    }
}
