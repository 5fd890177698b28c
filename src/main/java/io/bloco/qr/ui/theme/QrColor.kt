package io.bloco.qr.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Pair of extra colors for success states, which the standard scheme has no role for. Both fields
 * are packed color longs.
 */
// Compares through Color's own equality rather than plain long ==, so both fields are
// compared as colors.
// Fields are combined as hash(on) + 31 * hash(success). If both hashes are 1, the result
// is 32.
data class QrColor(
    val successContainer: Color,
    val onSuccessContainer: Color,
)

/**
 * Success colors for each theme, plus the composition local that carries the active one.
 */
// The light values reuse the arguments of tertiaryContainerLight and
// onTertiaryContainerLight. The dark values have no twin in ColorKt.
val qrColorLight = QrColor(Color(4292406170L), Color(4279639552L))
val qrColorDark = QrColor(Color(4282208256L), Color(4293391295L))

// A static composition local does not track individual reads. Providing a new value
// recomposes all content under the provider.
val LocalQrColor = staticCompositionLocalOf {
    // Factory for the value read when no provider of LocalQrColor is in scope.
    qrColorLight
}
