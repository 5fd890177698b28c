/*
 * Callback that copies the camera controller's flash availability and torch status into two
 * Compose state holders. Each invoke reads the controller's CameraInfo and torch-state LiveData
 * and writes plain booleans, so composables reading hasFlashUnit and torchEnabled recompose with
 * current values. It can be run repeatedly to refresh both states.
 */
package io.bloco.qr.ui.reader;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.TorchState;
import androidx.camera.core.impl.utils.Threads;
import androidx.camera.view.CameraController;
import androidx.camera.view.LifecycleCameraController;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReadCameraState implements Function0 {
    public final LifecycleCameraController cameraController;
    public final MutableState hasFlashUnit;
    public final MutableState torchEnabled;

    public ReadCameraState(LifecycleCameraController cameraController,
            MutableState hasFlashUnit, MutableState torchEnabled) {
        this.cameraController = cameraController;
        this.hasFlashUnit = hasFlashUnit;
        this.torchEnabled = torchEnabled;
    }

    @Override
    public final Object invoke() {
        CameraController controller = cameraController;
        // checkMainThread throws if called off the main thread, which the controller getters below
        // require.
        Threads.checkMainThread();
        CameraInfo info = controller.getCameraInfo();
        // A null CameraInfo is treated as having no flash.
        boolean flashAvailable = info != null && info.hasFlashUnit();
        hasFlashUnit.setValue(flashAvailable);
        Threads.checkMainThread();
        // The LiveData value can be null before its first emission, and null counts as torch off.
        Integer torchState = controller.getTorchState().getValue();
        // A torch state of 1 means the torch is on
        boolean torchOn = torchState != null && torchState == TorchState.ON;
        torchEnabled.setValue(torchOn);
        return Unit.INSTANCE;
    }
}
