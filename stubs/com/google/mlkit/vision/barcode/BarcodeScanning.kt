// Stand-in for ML Kit's barcode scanner, which cannot run here: hands out the ZXing-based
// BarcodeScanner.
package com.google.mlkit.vision.barcode

object BarcodeScanning {
    fun getClient() = BarcodeScanner()
}
