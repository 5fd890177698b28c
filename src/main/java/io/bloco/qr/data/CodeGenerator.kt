/*
 * Renders a Content value as a barcode Bitmap on the injected background dispatcher. ZXing encodes
 * the text into a bit matrix sized from the display width, and each set cell is painted in the
 * theme's foreground colour over a transparent background. Display metrics are read on every call
 * through the supplied function.
 */
package io.bloco.qr.data

import android.graphics.Bitmap
import android.graphics.Color
import android.util.DisplayMetrics

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter

import io.bloco.qr.data.models.Content
import io.bloco.qr.data.models.LightDarkTheme
import io.bloco.qr.data.models.is2DCode

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class CodeGenerator(
    private val backgroundContext: CoroutineDispatcher,
    private val getDisplayMetrics: () -> DisplayMetrics,
) {
    @Suppress("ComplexMethod")
    suspend operator fun invoke(content: Content, lightDarkTheme: LightDarkTheme): Bitmap =
        withContext(backgroundContext) {
            val widthPixels = getDisplayMetrics().widthPixels
            val is2DCode = content.format.is2DCode()
            // 2D formats request a square with widthPixels per side, and 1D formats request half
            // that height; for example, a width of 1080 gives a 1080x540 request.
            val bitMatrix = MultiFormatWriter().encode(
                content.textContent,
                // Scanner format flags mapped to the matching ZXing format
                when (content.format?.format) {
                    // A null format or any value not listed falls back to QR_CODE.
                    4096 -> BarcodeFormat.AZTEC
                    1 -> BarcodeFormat.CODE_128
                    2 -> BarcodeFormat.CODE_39
                    4 -> BarcodeFormat.CODE_93
                    8 -> BarcodeFormat.CODABAR
                    16 -> BarcodeFormat.DATA_MATRIX
                    32 -> BarcodeFormat.EAN_13
                    64 -> BarcodeFormat.EAN_8
                    128 -> BarcodeFormat.ITF
                    512 -> BarcodeFormat.UPC_A
                    1024 -> BarcodeFormat.UPC_E
                    2048 -> BarcodeFormat.PDF_417
                    256 -> BarcodeFormat.QR_CODE
                    else -> BarcodeFormat.QR_CODE
                },
                widthPixels,
                if (is2DCode) widthPixels else widthPixels / 2
            )
            val width: Int = bitMatrix.width
            val height: Int = bitMatrix.height
            // The bitmap takes the matrix's own dimensions, so one matrix cell becomes one pixel.
            val bmp: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            for (x in 0 until width) {
                for (y in 0 until height) {
                    val color = when {
                        // The dark theme draws set cells white so they show on a dark background,
                        // while unset cells stay transparent.
                        bitMatrix.get(x, y) -> when (lightDarkTheme) {
                            LightDarkTheme.Dark -> Color.WHITE
                            LightDarkTheme.Light -> Color.BLACK
                        }
                        else -> Color.TRANSPARENT
                    }
                    bmp.setPixel(x, y, color)
                }
            }
            bmp
        }
}
