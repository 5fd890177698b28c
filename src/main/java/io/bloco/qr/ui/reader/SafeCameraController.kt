package io.bloco.qr.ui.reader

import androidx.camera.view.LifecycleCameraController

/**
 * The controller may be null; torch state and camera actions travel alongside it as values and
 * callbacks.
 */
data class SafeCameraController(
    val controller: LifecycleCameraController?,
    val isTorchAvailable: Boolean,
    val isTorchOn: Boolean,
    val onCameraStart: () -> Unit,
    val toggleCamera: () -> Unit,
    val setTorch: (isOn: Boolean) -> Unit,
)
