/*
 * Pulls the image Uri out of an ACTION_SEND share intent with an image type and publishes it as
 * the latest value of incoming, where collectors pick it up.
 */
package io.bloco.qr.ui.common

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import kotlinx.coroutines.flow.MutableStateFlow

class IntentManager() {
    val incoming = MutableStateFlow<QrIntent.Image?>(null)

    fun onReceived(intent: Intent) {
        if (intent.action == Intent.ACTION_SEND && intent.type?.startsWith("image/") == true) {
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // The typed getter exists from Android 14 on; older releases use the deprecated
                // one with a safe cast, so a non-Uri extra yields null.
                intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
            })?.let {
                // A missing stream leaves the previous value untouched.
                incoming.value = QrIntent.Image(it)
            }
        }
    }
}
