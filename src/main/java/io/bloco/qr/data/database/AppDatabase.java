/*
 * Room database whose concrete subclass supplies the reading DAO through readingDao.
 */
package io.bloco.qr.data.database;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract ReadingDao_Impl readingDao();
}
