/*
 * Hand-built dependency container that creates the app's shared services on first access and wires
 * them to each other. Every background component receives the same IO dispatcher. Storage is
 * reached through LazyProvider wrappers, so the preferences DataStore and the Room database are
 * opened only when a consumer first calls get(), not when this container is built.
 */
package io.bloco.qr

import android.content.Context
import android.view.WindowManager
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.room.Room
import com.google.mlkit.vision.barcode.BarcodeScanning
import io.bloco.qr.data.CheckRisk
import io.bloco.qr.data.CodeGenerator
import io.bloco.qr.data.ReadingRepository
import io.bloco.qr.data.database.AppDatabase
import io.bloco.qr.data.database.converters.ContentConverter
import io.bloco.qr.data.preferences.UserPreferences
import io.bloco.qr.ui.common.GetDisplayMetrics
import io.bloco.qr.ui.common.IntentManager
import io.bloco.qr.ui.reader.ImageProcessor
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json

class Dependencies(val app: App) {

    // App

    val backgroundContext = Dispatchers.IO

    // Compose

    val windowManager by lazy {
        app.getSystemService(WindowManager::class.java)
    }

    // Data

    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = "preferences",
        scope = CoroutineScope(backgroundContext + SupervisorJob())
    )
    /**
     * Wraps the extension property so the DataStore is opened on first get(); its scope uses a
     * SupervisorJob, so one failed child job does not cancel the others.
     */
    private val dataStoreProvider = LazyProvider { app.dataStore }

    private val json by lazy {
        Json
    }

    private val contentConverter by lazy {
        ContentConverter(json)
    }

    /**
     * Room database file "qr"; the converter instance is passed in so it uses the shared json
     * value.
     */
    private val database by lazy {
        Room
            .databaseBuilder(app, AppDatabase::class.java, "qr")
            .addTypeConverter(contentConverter)
            .build()
    }
    private val readingDaoProvider = LazyProvider { database.readingDao() }

    val getDisplayMetrics by lazy { GetDisplayMetrics(windowManager) }

    val readingRepository by lazy { ReadingRepository(readingDaoProvider, backgroundContext) }

    val checkRisk by lazy { CheckRisk(backgroundContext) }

    /**
     * Passes a function reference, so the generator reads display metrics when it calls it rather
     * than receiving a fixed value here.
     */
    val codeGenerator by lazy { CodeGenerator(backgroundContext, getDisplayMetrics::invoke) }

    val userPreferences by lazy { UserPreferences(dataStoreProvider) }

    // Reader

    val barcodeScanner by lazy { BarcodeScanning.getClient() }

    // UI

    val imageProcessor by lazy { ImageProcessor(app, barcodeScanner) }

    val intentManager by lazy { IntentManager() }
}

/**
 * Builds its value on the first get() and hands the same value to every later call.
 */
class LazyProvider<T>(initializer: () -> T) : Provider<T> {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first get() calls run the initializer
     * only once.
     */
    private val value by lazy(initializer)

    override fun get(): T = value
}
