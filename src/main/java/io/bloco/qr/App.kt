/*
 * Application class that holds the app-wide dependencies, built on first access, and clears
 * removed readings in the background at startup.
 */
package io.bloco.qr

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class App : Application() {

    val dependencies by lazy { Dependencies(this) }
    val coroutineScope = CoroutineScope(Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        // Runs on the IO dispatcher, so onCreate returns without waiting for the repository.
        coroutineScope.launch {
            dependencies.readingRepository.deleteRemoved()
        }
    }
}
