/*
 * Wraps a shared image's Uri for delivery through IntentManager.
 */
package io.bloco.qr.ui.common

import android.net.Uri

interface QrIntent {
    data class Image(val uri: Uri)
}
