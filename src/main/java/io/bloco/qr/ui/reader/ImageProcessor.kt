/*
 * Runs the ML Kit barcode scanner over one image and reports asynchronously through onResult: the
 * detected barcodes as Success, or, after logging the error, Failure carrying Unit.
 */
package io.bloco.qr.ui.reader

import android.content.Context
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import io.bloco.qr.common.Failure
import io.bloco.qr.common.Result
import io.bloco.qr.common.Success
import timber.log.Timber

class ImageProcessor(
    val context: Context,
    val barcodeScanner: BarcodeScanner,
) {
    fun processInputImage(image: InputImage, onResult: (Result<List<Barcode>, Unit>) -> Unit) {
        barcodeScanner
            .process(image)
            .addOnSuccessListener { barcodes -> onResult(Success(barcodes)) }
            .addOnFailureListener {
                Timber.w(it)
                // Failure carries no detail, so the logged warning above is the only record of why
                // scanning failed.
                onResult(Failure(Unit))
            }
    }
}
