package io.bloco.qr.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Shared dimension values for the theme.
 */
// Corner radius used for rounded surfaces.
val surfaceRoundedCorner = 16.dp
