/*
 * Builds the app's Material 3 theme from three inputs: a light/dark mode choice, a dynamic color
 * flag and a status bar override. QrTheme first resolves the mode to a single darkTheme boolean.
 * It then picks a color scheme: colors read from the system on Android 12 and up when dynamic
 * color is on, otherwise the two fixed schemes built from ColorKt. That same boolean also sets the
 * status bar icon appearance and supplies LocalQrColor and LocalLightDarkTheme, so every theme
 * signal agrees on light or dark. The two fixed schemes are top-level values, built once and
 * shared by every call.
 */
package io.bloco.qr.ui.theme

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import io.bloco.qr.data.models.LightDarkMode
import io.bloco.qr.data.models.LightDarkTheme
import io.bloco.qr.ui.theme.QrColorKt.LocalQrColor
import io.bloco.qr.ui.theme.QrColorKt.qrColorDark
import io.bloco.qr.ui.theme.QrColorKt.qrColorLight

/**
 * ColorKt's fields hold packed Color values (what Compose's Color(long) returns), so they are
 * wrapped back as they are.
 */
private fun packed(value: Long) = Color(value.toULong())

/**
 * Fixed light scheme, used when dynamic color is off or the OS is below Android 12. Each role is
 * set explicitly from ColorKt. surfaceTint is not passed, so it keeps lightColorScheme's default.
 */
private val lightScheme = lightColorScheme(
    primary = packed(ColorKt.primaryLight),
    onPrimary = packed(ColorKt.onPrimaryLight),
    primaryContainer = packed(ColorKt.primaryContainerLight),
    onPrimaryContainer = packed(ColorKt.onPrimaryContainerLight),
    secondary = packed(ColorKt.secondaryLight),
    onSecondary = packed(ColorKt.onSecondaryLight),
    secondaryContainer = packed(ColorKt.secondaryContainerLight),
    onSecondaryContainer = packed(ColorKt.onSecondaryContainerLight),
    tertiary = packed(ColorKt.tertiaryLight),
    onTertiary = packed(ColorKt.onTertiaryLight),
    tertiaryContainer = packed(ColorKt.tertiaryContainerLight),
    onTertiaryContainer = packed(ColorKt.onTertiaryContainerLight),
    error = packed(ColorKt.errorLight),
    onError = packed(ColorKt.onErrorLight),
    errorContainer = packed(ColorKt.errorContainerLight),
    onErrorContainer = packed(ColorKt.onErrorContainerLight),
    background = packed(ColorKt.backgroundLight),
    onBackground = packed(ColorKt.onBackgroundLight),
    surface = packed(ColorKt.surfaceLight),
    onSurface = packed(ColorKt.onSurfaceLight),
    surfaceVariant = packed(ColorKt.surfaceVariantLight),
    onSurfaceVariant = packed(ColorKt.onSurfaceVariantLight),
    outline = packed(ColorKt.outlineLight),
    outlineVariant = packed(ColorKt.outlineVariantLight),
    scrim = packed(ColorKt.scrimLight),
    inverseSurface = packed(ColorKt.inverseSurfaceLight),
    inverseOnSurface = packed(ColorKt.inverseOnSurfaceLight),
    inversePrimary = packed(ColorKt.inversePrimaryLight),
    surfaceDim = packed(ColorKt.surfaceDimLight),
    surfaceBright = packed(ColorKt.surfaceBrightLight),
    surfaceContainerLowest = packed(ColorKt.surfaceContainerLowestLight),
    surfaceContainerLow = packed(ColorKt.surfaceContainerLowLight),
    surfaceContainer = packed(ColorKt.surfaceContainerLight),
    surfaceContainerHigh = packed(ColorKt.surfaceContainerHighLight),
    surfaceContainerHighest = packed(ColorKt.surfaceContainerHighestLight),
)

/**
 * Dark counterpart of lightScheme, with the same role list fed from the ColorKt "Dark" fields. It
 * is chosen whenever darkTheme resolves to true and no dynamic scheme applies.
 */
private val darkScheme = darkColorScheme(
    primary = packed(ColorKt.primaryDark),
    onPrimary = packed(ColorKt.onPrimaryDark),
    primaryContainer = packed(ColorKt.primaryContainerDark),
    onPrimaryContainer = packed(ColorKt.onPrimaryContainerDark),
    secondary = packed(ColorKt.secondaryDark),
    onSecondary = packed(ColorKt.onSecondaryDark),
    secondaryContainer = packed(ColorKt.secondaryContainerDark),
    onSecondaryContainer = packed(ColorKt.onSecondaryContainerDark),
    tertiary = packed(ColorKt.tertiaryDark),
    onTertiary = packed(ColorKt.onTertiaryDark),
    tertiaryContainer = packed(ColorKt.tertiaryContainerDark),
    onTertiaryContainer = packed(ColorKt.onTertiaryContainerDark),
    error = packed(ColorKt.errorDark),
    onError = packed(ColorKt.onErrorDark),
    errorContainer = packed(ColorKt.errorContainerDark),
    onErrorContainer = packed(ColorKt.onErrorContainerDark),
    background = packed(ColorKt.backgroundDark),
    onBackground = packed(ColorKt.onBackgroundDark),
    surface = packed(ColorKt.surfaceDark),
    onSurface = packed(ColorKt.onSurfaceDark),
    surfaceVariant = packed(ColorKt.surfaceVariantDark),
    onSurfaceVariant = packed(ColorKt.onSurfaceVariantDark),
    outline = packed(ColorKt.outlineDark),
    outlineVariant = packed(ColorKt.outlineVariantDark),
    scrim = packed(ColorKt.scrimDark),
    inverseSurface = packed(ColorKt.inverseSurfaceDark),
    inverseOnSurface = packed(ColorKt.inverseOnSurfaceDark),
    inversePrimary = packed(ColorKt.inversePrimaryDark),
    surfaceDim = packed(ColorKt.surfaceDimDark),
    surfaceBright = packed(ColorKt.surfaceBrightDark),
    surfaceContainerLowest = packed(ColorKt.surfaceContainerLowestDark),
    surfaceContainerLow = packed(ColorKt.surfaceContainerLowDark),
    surfaceContainer = packed(ColorKt.surfaceContainerDark),
    surfaceContainerHigh = packed(ColorKt.surfaceContainerHighDark),
    surfaceContainerHighest = packed(ColorKt.surfaceContainerHighestDark),
)

/**
 * Lets descendants ask whether the resolved theme is light or dark without repeating QrTheme's
 * mode logic. Outside a QrTheme it falls back to Light. Because it is a static local, a change in
 * the provided value recomposes the whole provided subtree, not just the readers.
 */
val LocalLightDarkTheme = staticCompositionLocalOf { LightDarkTheme.Light }

/**
 * Wraps content in MaterialTheme and fixes the work order: resolve light/dark, choose the scheme,
 * update the window's status bar icons, then provide the app's own locals around MaterialTheme.
 * blockLightStatusBars only affects the status bar icons, never the colors.
 */
@Composable
fun QrTheme(
    mode: LightDarkMode,
    dynamicColor: Boolean,
    blockLightStatusBars: Boolean,
    content: @Composable () -> Unit
) {
    // darkTheme is the single switch that every later step reads, so the scheme, status bar and
    // locals cannot disagree.
    val darkTheme = when (mode) {
        // Masks out the night bits of uiMode before comparing. For example, uiMode 0x21 (night yes
        // plus normal type) and 0x30 gives 0x20, which equals UI_MODE_NIGHT_YES, so the result is
        // dark. A night value of "undefined" counts as light. Reading LocalConfiguration here
        // means a system dark mode switch recomposes the theme.
        LightDarkMode.System -> (LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        // An explicit Light or Dark choice ignores the system setting entirely.
        LightDarkMode.Light -> false
        LightDarkMode.Dark -> true
    }

    // Branch order matters: the dynamic branch is tested first. Both later branches fall back to
    // the fixed schemes.
    val colorScheme = when {
        // Dynamic system colors exist only from Android 12 (API 31, S). On older devices a true
        // dynamicColor falls through to the else branch below.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // The context is needed to resolve the system color resources. It is only read when
            // dynamic color is actually used.
            val context = LocalContext.current
            // Picks the light or dark variant of the dynamic colors using the darkTheme resolved
            // above, not the raw system setting. An explicit Light mode therefore gets light
            // system colors even when the device is in night mode.
            when (darkTheme) {
                // Light dynamic scheme: on API 34 and up it is built field by field, and on 31 to
                // 33 it is left to the library.
                false -> {
                    // The android.R.color.system_* role resources used below were added in API 34
                    // (UPSIDE_DOWN_CAKE), so the explicit mapping is limited to that level.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        // Maps each system role color to the matching scheme role. The inverse
                        // roles take the dark system colors (inversePrimary from primary_dark,
                        // inverseSurface and inverseOnSurface from surface_dark), and surfaceTint
                        // reuses primary. Error roles and scrim are not passed, so
                        // lightColorScheme's defaults fill them.
                        lightColorScheme(
                            primary = Color(ContextCompat.getColor(context, android.R.color.system_primary_light)),
                            onPrimary = Color(ContextCompat.getColor(context, android.R.color.system_on_primary_light)),
                            primaryContainer = Color(ContextCompat.getColor(context, android.R.color.system_primary_container_light)),
                            onPrimaryContainer = Color(ContextCompat.getColor(context, android.R.color.system_on_primary_container_light)),
                            inversePrimary = Color(ContextCompat.getColor(context, android.R.color.system_primary_dark)),
                            secondary = Color(ContextCompat.getColor(context, android.R.color.system_secondary_light)),
                            onSecondary = Color(ContextCompat.getColor(context, android.R.color.system_on_secondary_light)),
                            secondaryContainer = Color(ContextCompat.getColor(context, android.R.color.system_secondary_container_light)),
                            onSecondaryContainer = Color(ContextCompat.getColor(context, android.R.color.system_on_secondary_container_light)),
                            tertiary = Color(ContextCompat.getColor(context, android.R.color.system_tertiary_light)),
                            onTertiary = Color(ContextCompat.getColor(context, android.R.color.system_on_tertiary_light)),
                            tertiaryContainer = Color(ContextCompat.getColor(context, android.R.color.system_tertiary_container_light)),
                            onTertiaryContainer = Color(ContextCompat.getColor(context, android.R.color.system_on_tertiary_container_light)),
                            background = Color(ContextCompat.getColor(context, android.R.color.system_background_light)),
                            onBackground = Color(ContextCompat.getColor(context, android.R.color.system_on_background_light)),
                            surface = Color(ContextCompat.getColor(context, android.R.color.system_surface_light)),
                            onSurface = Color(ContextCompat.getColor(context, android.R.color.system_on_surface_light)),
                            surfaceVariant = Color(ContextCompat.getColor(context, android.R.color.system_surface_variant_light)),
                            onSurfaceVariant = Color(ContextCompat.getColor(context, android.R.color.system_on_surface_variant_light)),
                            inverseSurface = Color(ContextCompat.getColor(context, android.R.color.system_surface_dark)),
                            inverseOnSurface = Color(ContextCompat.getColor(context, android.R.color.system_on_surface_dark)),
                            outline = Color(ContextCompat.getColor(context, android.R.color.system_outline_light)),
                            outlineVariant = Color(ContextCompat.getColor(context, android.R.color.system_outline_variant_light)),
                            surfaceBright = Color(ContextCompat.getColor(context, android.R.color.system_surface_bright_light)),
                            surfaceContainer = Color(ContextCompat.getColor(context, android.R.color.system_surface_container_light)),
                            surfaceContainerHigh = Color(ContextCompat.getColor(context, android.R.color.system_surface_container_high_light)),
                            surfaceContainerHighest = Color(ContextCompat.getColor(context, android.R.color.system_surface_container_highest_light)),
                            surfaceContainerLow = Color(ContextCompat.getColor(context, android.R.color.system_surface_container_low_light)),
                            surfaceContainerLowest = Color(ContextCompat.getColor(context, android.R.color.system_surface_container_lowest_light)),
                            surfaceDim = Color(ContextCompat.getColor(context, android.R.color.system_surface_dim_light)),
                            surfaceTint = Color(ContextCompat.getColor(context, android.R.color.system_primary_light)),
                        )
                    } else {
                        // API 31 to 33: the Material 3 library derives the light scheme from the
                        // system's dynamic colors via the context.
                        dynamicLightColorScheme(context)
                    }

                }
                // Dark dynamic scheme: same split by API level as the light case.
                true -> {
                    // Same API 34 limit as the light branch, because the system_*_dark resources
                    // share it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        // Mirror of the light mapping. Here the inverse roles come from the light
                        // system colors, and surfaceTint reuses primary_dark. Error roles and
                        // scrim keep darkColorScheme's defaults.
                        darkColorScheme(
                            primary = Color(ContextCompat.getColor(context, android.R.color.system_primary_dark)),
                            onPrimary = Color(ContextCompat.getColor(context, android.R.color.system_on_primary_dark)),
                            primaryContainer = Color(ContextCompat.getColor(context, android.R.color.system_primary_container_dark)),
                            onPrimaryContainer = Color(ContextCompat.getColor(context, android.R.color.system_on_primary_container_dark)),
                            inversePrimary = Color(ContextCompat.getColor(context, android.R.color.system_primary_light)),
                            secondary = Color(ContextCompat.getColor(context, android.R.color.system_secondary_dark)),
                            onSecondary = Color(ContextCompat.getColor(context, android.R.color.system_on_secondary_dark)),
                            secondaryContainer = Color(ContextCompat.getColor(context, android.R.color.system_secondary_container_dark)),
                            onSecondaryContainer = Color(ContextCompat.getColor(context, android.R.color.system_on_secondary_container_dark)),
                            tertiary = Color(ContextCompat.getColor(context, android.R.color.system_tertiary_dark)),
                            onTertiary = Color(ContextCompat.getColor(context, android.R.color.system_on_tertiary_dark)),
                            tertiaryContainer = Color(ContextCompat.getColor(context, android.R.color.system_tertiary_container_dark)),
                            onTertiaryContainer = Color(ContextCompat.getColor(context, android.R.color.system_on_tertiary_container_dark)),
                            background = Color(ContextCompat.getColor(context, android.R.color.system_background_dark)),
                            onBackground = Color(ContextCompat.getColor(context, android.R.color.system_on_background_dark)),
                            surface = Color(ContextCompat.getColor(context, android.R.color.system_surface_dark)),
                            onSurface = Color(ContextCompat.getColor(context, android.R.color.system_on_surface_dark)),
                            surfaceVariant = Color(ContextCompat.getColor(context, android.R.color.system_surface_variant_dark)),
                            onSurfaceVariant = Color(ContextCompat.getColor(context, android.R.color.system_on_surface_variant_dark)),
                            inverseSurface = Color(ContextCompat.getColor(context, android.R.color.system_surface_light)),
                            inverseOnSurface = Color(ContextCompat.getColor(context, android.R.color.system_on_surface_light)),
                            outline = Color(ContextCompat.getColor(context, android.R.color.system_outline_dark)),
                            outlineVariant = Color(ContextCompat.getColor(context, android.R.color.system_outline_variant_dark)),
                            surfaceBright = Color(ContextCompat.getColor(context, android.R.color.system_surface_bright_dark)),
                            surfaceContainer = Color(ContextCompat.getColor(context, android.R.color.system_surface_container_dark)),
                            surfaceContainerHigh = Color(ContextCompat.getColor(context, android.R.color.system_surface_container_high_dark)),
                            surfaceContainerHighest = Color(ContextCompat.getColor(context, android.R.color.system_surface_container_highest_dark)),
                            surfaceContainerLow = Color(ContextCompat.getColor(context, android.R.color.system_surface_container_low_dark)),
                            surfaceContainerLowest = Color(ContextCompat.getColor(context, android.R.color.system_surface_container_lowest_dark)),
                            surfaceDim = Color(ContextCompat.getColor(context, android.R.color.system_surface_dim_dark)),
                            surfaceTint = Color(ContextCompat.getColor(context, android.R.color.system_primary_dark)),
                        )
                    } else {
                        // API 31 to 33 dark fallback, with the scheme derived by the library from
                        // the context.
                        dynamicDarkColorScheme(context)
                    }

                }
            }
        }
        // With dynamic color off, the fixed schemes are used on every API level.
        !dynamicColor -> {
            // Chooses between the two prebuilt schemes, which are shared instances and are not
            // rebuilt on recomposition.
            when (darkTheme) {
                // Dark mode resolved, so the fixed dark scheme is used.
                true -> darkScheme
                // Light mode resolved, so the fixed light scheme is used.
                false -> lightScheme
            }
        }
        else -> when (darkTheme) {
            // Reached only when dynamicColor is true but the device is below Android 12, so it
            // falls back to the fixed dark scheme.
            true -> darkScheme
            // Same fallback for light mode on pre-Android 12 devices with dynamic color requested.
            false -> lightScheme
        }
    }

    // The view hosting this composition, used to reach its window for the status bar update.
    val view = LocalView.current
    // Skipped in edit mode, where the view's context is not an Activity and the cast below would
    // fail. SideEffect runs after each successful composition, so the flag is reapplied on every
    // recomposition. Dark status bar icons (light appearance) are set only when the theme is light
    // and blockLightStatusBars is false. For example, Light mode with the block set gives false,
    // so icons stay light.
    if (!view.isInEditMode) SideEffect {
        // Requires the view's context to be the Activity itself, since any wrapped context would
        // fail this cast.
        val window = (view.context as Activity).window
        WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars =
            !darkTheme && !blockLightStatusBars
    }

    // Both locals derive from the same darkTheme. In dynamic mode LocalQrColor still gets the
    // fixed qrColorLight or qrColorDark, not colors taken from the system scheme.
    CompositionLocalProvider(
        LocalQrColor provides if (darkTheme.not()) qrColorLight else qrColorDark,
        LocalLightDarkTheme provides if (darkTheme.not()) LightDarkTheme.Light else LightDarkTheme.Dark,
    ) {
        // Descendants read the chosen scheme through MaterialTheme.colorScheme. Typography is the
        // same on every branch, and only the colors vary.
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content
        )
    }
}
