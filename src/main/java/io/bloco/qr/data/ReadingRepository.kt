package io.bloco.qr.data

import io.bloco.qr.data.database.ReadingDao_Impl
import io.bloco.qr.data.models.Reading
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlin.coroutines.CoroutineContext

/**
 * Hands out the reading DAO as a flow so it is resolved on the background context and never on the
 * caller's thread.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class ReadingRepository @Inject constructor(
    private val readingDaoProvider: Provider<ReadingDao_Impl>,
    private val backgroundContext: CoroutineContext,
) {
    /**
     * Null until a readingDao() flow has been collected once; later calls reuse this instance.
     */
    private var readingDao: ReadingDao_Impl? = null

    // The DAO is resolved once on the background context and then reused
    fun readingDao(): Flow<ReadingDao_Impl> {
        return readingDao?.let { flowOf(it) } ?: flow {
            // Runs on backgroundContext because of flowOn below.
            val dao = readingDaoProvider.get()
            readingDao = dao
            emit(dao)
        }.flowOn(backgroundContext)
    }

    /**
     * Readings not marked as removed, newest first; emits again whenever the table changes.
     */
    fun list(): Flow<List<Reading>> = readingDao().flatMapLatest { it.getDeletables() }

    /**
     * How many readings are marked as removed, waiting for undo or deletion.
     */
    fun countRemoved(): Flow<Long> = readingDao().flatMapLatest { it.observeLastUndoable() }

    /**
     * The reading with this id, or null while there is none.
     */
    fun get(id: String): Flow<Reading?> =
        readingDao().flatMapLatest { it.getById(id) }.map { it.firstOrNull() }

    /**
     * first() takes the one DAO that is emitted and then cancels the flow.
     */
    suspend fun deleteRemoved() = readingDao().first().deleteRemoved()
    suspend fun undoRemoved() = readingDao().first().undoRemoved()

    suspend fun addOrUpdate(reading: Reading) = readingDao().first().addOrUpdate(reading)
    suspend fun markAsRemoved(ids: List<String>) = readingDao().first().markAsRemoved(ids)
    suspend fun setPinned(content: String, pinned: Boolean) {
        readingDao().first().setPinned(content, pinned)
    }
}
