/*
 * Ties the Reading table, its DAO and its type converter to one Room database instance.
 * createOpenDelegate supplies AppDatabaseOpenDelegate, whose onOpen calls initInvalidationTracker
 * here, and the tracker watches only Reading.
 */
package io.bloco.qr.data.database

import androidx.room.InvalidationTracker
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection

import io.bloco.qr.data.database.converters.ContentConverter

import kotlin.reflect.KClass

internal class AppDatabase_Impl : AppDatabase() {

    /**
     * Synchronized lazy creation gives each database at most one ReadingDao_Impl, built on the
     * first readingDao() call.
     */
    val _readingDao = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        ReadingDao_Impl(__db = this)
    }

    override fun createInvalidationTracker() = InvalidationTracker(
        this,
        mutableMapOf(),
        mutableMapOf(),
        "Reading"
    )

    override fun createOpenDelegate() = AppDatabaseOpenDelegate(database = this)

    /**
     * Lets the open delegate reach Room's protected tracker setup.
     */
    fun initInvalidationTracker(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)

    override fun clearAllTables() = performClear(false, "Reading")

    /**
     * ReadingDao_Impl looks ContentConverter up through getTypeConverter and fails if it is
     * absent.
     */
    override fun getRequiredTypeConverterClasses() = mutableMapOf<KClass<*>, List<KClass<*>>>(
        ReadingDao_Impl::class to listOf(ContentConverter::class)
    )

    override fun getRequiredAutoMigrationSpecClasses() = mutableSetOf<KClass<out AutoMigrationSpec>>()

    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>) = mutableListOf<Migration>()

    override fun readingDao() = _readingDao.value
}
