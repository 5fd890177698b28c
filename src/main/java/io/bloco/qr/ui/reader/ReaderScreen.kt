/*
 * Lays out the Reader: a black full-screen box holding the camera preview once permission is
 * granted, the toolbar, and a bottom row with the image-scan, torch and camera-switch buttons.
 * State comes from the view model as flows (a reading to open, whether an image is processing,
 * whether a scan failed), and each one-off event is reported back once handled. Camera frames go
 * from the controller's analyzer to the view model, and a picked image's uri goes to it too.
 */
package io.bloco.qr.ui.reader

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.ImageAnalysis
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.bloco.qr.R
import io.bloco.qr.data.models.Reading
import io.bloco.qr.ui.Screen
import io.bloco.qr.ui.atoms.MainToolbar
import io.bloco.qr.ui.common.ComposableLifecycle
import io.bloco.qr.ui.main.LocalSnackbarHostState

/**
 * The camera preview once the camera permission is granted, with analysed frames going to the view
 * model; a button to scan a picked image, progress while an image is processed and a snackbar when
 * it holds no code.
 */
@Composable
fun ReaderScreen(
    viewModel: ReaderViewModel,
    onReadingOpen: (Reading) -> Unit,
) {
    val context = LocalContext.current
    // Starts as null, so nothing is opened before the view model emits.
    val openReading by viewModel.openReading.collectAsStateWithLifecycle(null)
    val isProcessingImage by viewModel.isProcessingImage.collectAsStateWithLifecycle()
    val showScanFailure by viewModel.showScanFailure.collectAsStateWithLifecycle()

    // Read once at first composition; afterwards only the permission request's result changes it.
    var hasCameraPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED,
        )
    }
    val permissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
            hasCameraPermission = it
        }
    // GetContent opens the system picker; a cancelled pick gives a null uri, which is ignored.
    val imagePicker =
        rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri?.let(viewModel::onImagePicked)
        }

    // Asks once when the screen enters composition; after a denial the centred button below asks
    // again.
    LaunchedEffect(Unit) {
        if (!hasCameraPermission) permissionLauncher.launch(Manifest.permission.CAMERA)
    }

    // Each resume restarts the frame analysis in the view model.
    ComposableLifecycle { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) viewModel.cameraResumes.tryEmit(Unit)
    }

    // Navigation happens first, then onReadingOpened reports it; the effect restarts only for a
    // different reading.
    openReading?.let { reading ->
        LaunchedEffect(reading) {
            onReadingOpen(reading)
            viewModel.onReadingOpened()
        }
    }

    // The effect runs once while showScanFailure stays true. showSnackbar suspends until the
    // message is dismissed or times out, so onScanFailureShown follows it; with no host provided
    // the message is skipped but still reported.
    if (showScanFailure) {
        val snackbarHostState = LocalSnackbarHostState.current
        val message = stringResource(R.string.scan_failure)
        LaunchedEffect(Unit) {
            snackbarHostState?.showSnackbar(message)
            viewModel.onScanFailureShown()
        }
    }

    // The preview fills the screen behind the toolbar, whose title stays white on it.
    Box(
        Modifier
            .fillMaxSize()
            .background(color = Color.Black),
    ) {
        // The controller is only created after the grant; without it camera is null and the
        // preview, torch and switch buttons are left out.
        val camera = if (hasCameraPermission) rememberSafeCameraController() else null

        // The factory runs once per AndroidView, so the analyzer is set once, on the main
        // executor, and onImageFrame is called on the main thread.
        camera?.controller?.let { controller ->
            AndroidView(
                factory = { context ->
                    controller.setImageAnalysisAnalyzer(
                        ContextCompat.getMainExecutor(context),
                        ImageAnalysis.Analyzer { viewModel.onImageFrame(it) },
                    )
                    PreviewView(context).apply { this.controller = controller }
                },
                modifier = Modifier.fillMaxSize(),
            )
        }

        if (!hasCameraPermission) {
            Button(
                onClick = { permissionLauncher.launch(Manifest.permission.CAMERA) },
                modifier = Modifier.align(Alignment.Center),
                content = cameraPermissionRequestText,
            )
        }

        // Drawn over the preview while a picked image is processed.
        if (isProcessingImage) {
            CircularProgressIndicator(Modifier.align(Alignment.Center))
        }

        // Placed after the preview in the Box, so it draws on top of it.
        MainToolbar(Screen.Reader)

        Row(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Disabled while an image is processed, so no second image can be picked until
            // processing ends.
            Button(onClick = { imagePicker.launch("image/*") }, enabled = !isProcessingImage) {
                Icon(painter = painterResource(id = R.drawable.ic_image), contentDescription = null)
                Text(
                    text = stringResource(id = R.string.scan_image),
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
            Spacer(Modifier.weight(1f))
            // Shown only when the camera reports a torch; the icon follows isTorchOn and a tap
            // asks for the opposite state.
            if (camera?.isTorchAvailable == true) {
                IconButton(onClick = { camera.setTorch(!camera.isTorchOn) }) {
                    Icon(
                        painter = painterResource(
                            id = if (camera.isTorchOn) R.drawable.ic_flash_on else R.drawable.ic_flash_off,
                        ),
                        contentDescription = stringResource(id = R.string.torch),
                        tint = Color.White,
                    )
                }
            }
            // The switch button shows whenever a controller exists.
            if (camera != null) {
                IconButton(onClick = camera.toggleCamera, content = switchCameraIcon)
            }
        }
    }
}
