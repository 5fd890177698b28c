/*
 * Creates a CameraX controller inside Compose and hands callers one immutable snapshot of it,
 * along with torch flags and callbacks. The controller is remembered per lifecycle owner and is
 * null when construction throws; every callback then does nothing. A DisposableEffect binds the
 * controller to the lifecycle, and once initialization completes it runs ReadCameraState, which
 * holds the two mutable states, on the main executor. The snapshot copies those state values, so
 * changes reach callers through recomposition. Switching cameras and changing the torch run that
 * same reader again.
 */
package io.bloco.qr.ui.reader

import androidx.camera.core.CameraSelector
import androidx.camera.view.LifecycleCameraController
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import timber.log.Timber

/**
 * Snapshot for one composition: the two Booleans are copied values, so callers see torch changes
 * only in the next snapshot after recomposition.
 */
data class SafeCameraController(
    val controller: LifecycleCameraController?,
    val isTorchAvailable: Boolean,
    val isTorchOn: Boolean,
    val onCameraStart: () -> Unit,
    val toggleCamera: () -> Unit,
    val setTorch: (isOn: Boolean) -> Unit,
)

/**
 * A camera controller bound to the lifecycle, or null where CameraX cannot start; flash and torch
 * state are read again when the camera starts, switches or turns the torch.
 */
@Composable
fun rememberSafeCameraController(): SafeCameraController {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val hasFlashUnit = remember { mutableStateOf(false) }
    val torchEnabled = remember { mutableStateOf(false) }
    /**
     * Keyed on lifecycleOwner, so a new owner gets a new controller; the constructor throws
     * IllegalStateException when CameraX is not configured.
     */
    val controller = remember(lifecycleOwner) {
        try {
            LifecycleCameraController(context)
        } catch (exception: IllegalStateException) {
            // CameraX without a camera implementation configured: no preview, no frames.
            Timber.w(exception)
            null
        }
    }
    /**
     * Rebuilt whenever the controller changes; it stays null when the controller is null, which
     * turns onCameraStart into a no-op.
     */
    val readCameraState = remember(controller) {
        controller?.let { ReadCameraState(it, hasFlashUnit, torchEnabled) }
    }
    val onCameraStart: () -> Unit = { readCameraState?.invoke() }
    val mainExecutor = ContextCompat.getMainExecutor(context)

    /**
     * Keyed on controller, so onDispose unbinds the old controller before a new one is bound.
     */
    DisposableEffect(controller) {
        controller?.bindToLifecycle(lifecycleOwner)
        controller?.initializationFuture?.addListener(onCameraStart, mainExecutor)
        onDispose { controller?.unbind() }
    }

    /**
     * toggleCamera reruns onCameraStart immediately, while setTorch reruns it only after the
     * future returned by enableTorch completes.
     */
    return SafeCameraController(
        controller = controller,
        isTorchAvailable = hasFlashUnit.value,
        isTorchOn = torchEnabled.value,
        onCameraStart = onCameraStart,
        toggleCamera = {
            controller?.cameraSelector =
                if (controller?.cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                    CameraSelector.DEFAULT_FRONT_CAMERA
                } else {
                    // A front selector, or any selector other than the default back one, switches
                    // to the back camera.
                    CameraSelector.DEFAULT_BACK_CAMERA
                }
            onCameraStart()
        },
        setTorch = { isOn -> controller?.enableTorch(isOn)?.addListener(onCameraStart, mainExecutor) },
    )
}
