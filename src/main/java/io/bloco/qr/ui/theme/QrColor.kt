package io.bloco.qr.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Pair of extra colors for success states, which the standard scheme has no role for. Equality,
 * hash and text compare both fields as colors.
 */
data class QrColor(
    val successContainer: Color,
    val onSuccessContainer: Color,
)

// Success colors for each theme, plus the composition local that carries the active one.
// The light values reuse the arguments of tertiaryContainerLight and onTertiaryContainerLight.
// The dark values have no twin in ColorKt.
val qrColorLight = QrColor(Color(4292406170L), Color(4279639552L))
val qrColorDark = QrColor(Color(4282208256L), Color(4293391295L))

/**
 * Read with no provider in scope, it gives qrColorLight. A static composition local does not
 * track individual reads. Providing a new value recomposes all content under the provider.
 */
val LocalQrColor = staticCompositionLocalOf { qrColorLight }
