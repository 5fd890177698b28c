// Stand-in for ML Kit's InputImage (its barcode scanner cannot run here): the image's luminance for
// the ZXing-based BarcodeScanner, read when the scanner processes it, so an unreadable image fails
// the scanner's Task.
package com.google.mlkit.vision.common

import android.content.Context
import android.graphics.BitmapFactory
import android.media.Image
import android.net.Uri
import com.google.zxing.LuminanceSource
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import java.io.IOException

class InputImage private constructor(internal val luminanceSource: () -> LuminanceSource) {
    companion object {
        fun fromFilePath(context: Context, imageUri: Uri) = InputImage {
            val bitmap = context.contentResolver.openInputStream(imageUri).use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("Not an image: $imageUri")
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            // Mostly transparent pixels read as white, as the image shows on a light background.
            for (i in pixels.indices) if (pixels[i] ushr 24 < 0x80) pixels[i] = -1
            RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        }

        /**
         * Reads the frame's luminance plane (planes[0] of YUV_420_888). Frames turned by 90 or 270
         * degrees are turned upright; ZXing reads codes upside down as they are.
         */
        fun fromMediaImage(image: Image, rotationDegrees: Int) = InputImage {
            val plane = image.planes[0]
            val buffer = plane.buffer
            val width = image.width
            val height = image.height
            val luminance = ByteArray(width * height)
            for (row in 0 until height) {
                buffer.position(row * plane.rowStride)
                buffer.get(luminance, row * width, width)
            }
            if (rotationDegrees % 180 == 0) {
                PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)
            } else {
                val turned = ByteArray(luminance.size)
                for (i in luminance.indices) turned[(i % width) * height + height - 1 - i / width] = luminance[i]
                PlanarYUVLuminanceSource(turned, height, width, 0, 0, height, width, false)
            }
        }
    }
}
