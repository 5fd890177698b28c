package io.bloco.qr.data.database

import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase

import io.bloco.qr.data.database.converters.ContentConverter

/**
 * DAO for `Reading`, holding the database, the content converter and the upsert adapter.
 */
internal class ReadingDao_Impl(
    __db: RoomDatabase
) {

    val __db = __db

    val __contentConverter = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        // Throws IllegalStateException on first use if ContentConverter is not registered with the
        // database.
        checkNotNull(__db.getTypeConverter(ContentConverter::class))
    }

    // Binder 0 is used for inserts, binder 1 for updates
    val __upsertAdapterOfReading = EntityUpsertAdapter(
        0,
        ReadingStatementBinder(dao = this, classId = 0),
        ReadingStatementBinder(dao = this, classId = 1)
    )
}
