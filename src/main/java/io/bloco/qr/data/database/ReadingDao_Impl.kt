/*
 * Runs the SQL for the Reading table: writes go through performSuspending, and reads become flows
 * from createFlow that re-run when Reading changes. Removal is a flag. markAsRemoved sets it,
 * undoRemoved clears every flag, and deleteRemoved deletes flagged rows for good, so undo works
 * only before deleteRemoved. readingOf decodes rows in SELECT_READING's column order, and
 * riskStatusOf reverses the risk format that ReadingStatementBinder writes.
 */
package io.bloco.qr.data.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import io.bloco.qr.data.database.converters.ContentConverter
import io.bloco.qr.data.models.Reading
import io.bloco.qr.data.models.RiskStatus

import java.time.LocalDateTime

import kotlinx.coroutines.flow.Flow

class ReadingDao_Impl(
    __db: RoomDatabase
) {

    val __db = __db

    /**
     * This is resolved on first use, and checkNotNull throws IllegalStateException if the database
     * has no ContentConverter registered.
     */
    val __contentConverter = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        checkNotNull(__db.getTypeConverter(ContentConverter::class))
    }

    // Binder 0 is used for inserts, binder 1 for updates
    val __upsertAdapterOfReading = EntityUpsertAdapter(
        object : EntityInsertAdapter<Reading>() {
            val binder = ReadingStatementBinder(dao = this@ReadingDao_Impl, classId = 0)
            override fun createQuery() = binder.createQuery()
            override fun bind(statement: SQLiteStatement, entity: Reading) = binder.bind(statement, entity)
        },
        object : EntityDeleteOrUpdateAdapter<Reading>() {
            val binder = ReadingStatementBinder(dao = this@ReadingDao_Impl, classId = 1)
            override fun createQuery() = binder.createQuery()
            override fun bind(statement: SQLiteStatement, entity: Reading) = binder.bind(statement, entity)
        }
    )

    /**
     * upsert tries the insert adapter first and runs the update adapter when the id already
     * exists; false and true ask for a writable connection inside a transaction.
     */
    suspend fun addOrUpdate(reading: Reading) = performSuspending(__db, false, true) {
        __upsertAdapterOfReading.upsert(it, reading)
    }

    /**
     * One placeholder is built per id, and binding starts at index 1 because SQLite parameters are
     * 1-based; ids [a, b] give IN (?,?) with a at 1 and b at 2.
     */
    suspend fun markAsRemoved(ids: List<String>) =
        execute("UPDATE Reading SET removed = 1 WHERE id IN (${ids.joinToString(",") { "?" }})") {
            ids.forEachIndexed { i, id -> it.bindText(index = i + 1, value = id) }
        }

    /**
     * This restores every flagged row at once, not only those from the last markAsRemoved call.
     */
    suspend fun undoRemoved() = execute("UPDATE Reading SET removed = 0 WHERE removed = 1")

    suspend fun deleteRemoved() = execute("DELETE FROM Reading WHERE removed = 1")

    suspend fun setPinned(id: String, pinned: Boolean) =
        performSuspending(__db, false, true, UpdatePinnedAction(pinned = pinned, id = id))

    /**
     * Readings not marked as removed, newest first.
     */
    fun getDeletables(): Flow<List<Reading>> =
        observeReadings("$SELECT_READING WHERE removed = 0 ORDER BY created_at DESC")

    /**
     * id is the primary key, so the list holds zero or one reading.
     */
    fun getById(id: String): Flow<List<Reading>> =
        observeReadings("$SELECT_READING WHERE id = ?") { it.bindText(index = 1, value = id) }

    /**
     * How many readings are marked as removed and can still be restored by undoRemoved.
     */
    fun observeLastUndoable(): Flow<Long> = createFlow(__db, false, arrayOf("Reading")) { connection ->
        connection.prepare("SELECT COUNT(*) FROM Reading WHERE removed = 1").use {
            // COUNT(*) always yields exactly one row, so the result of step is not checked.
            it.step()
            it.getLong(index = 0)
        }
    }

    /**
     * Each call prepares, binds and steps its statement once, which is enough for a single UPDATE
     * or DELETE.
     */
    private suspend fun execute(sql: String, bind: (SQLiteStatement) -> Unit = {}) {
        performSuspending(__db, false, true) { connection ->
            connection.prepare(sql).use {
                bind(it)
                it.step()
            }
        }
    }

    private fun observeReadings(
        sql: String,
        bind: (SQLiteStatement) -> Unit = {},
    ): Flow<List<Reading>> = createFlow(__db, false, arrayOf("Reading")) { connection ->
        connection.prepare(sql).use { statement ->
            bind(statement)
            buildList {
                while (statement.step()) {
                    add(readingOf(statement))
                }
            }
        }
    }

    /**
     * Indices 0 to 5 follow the column order in SELECT_READING, and created_at parses back the ISO
     * text that LocalDateTime.toString wrote in the binder.
     */
    private fun readingOf(statement: SQLiteStatement) = Reading(
        id = statement.getText(index = 0),
        content = __contentConverter.value.jsonStringToContent(statement.getText(index = 1)),
        createdAt = LocalDateTime.parse(statement.getText(index = 2)),
        riskStatus = riskStatusOf(statement.getText(index = 3)),
        isRemoved = statement.getLong(index = 4) != 0L,
        isPinned = statement.getLong(index = 5) != 0L,
    )

    /**
     * Reverses ReadingStatementBinder: "CHECK_FAILED:a,b" gives CheckFailed with the threats whose
     * keys are a and b.
     */
    private fun riskStatusOf(value: String): RiskStatus = when (value.substringBefore(':')) {
        RiskStatus.CheckPassed.value -> RiskStatus.CheckPassed
        RiskStatus.NotApplicable.value -> RiskStatus.NotApplicable
        // Only the part before the first colon is matched. Keys with no matching Threat entry are
        // dropped by mapNotNull, and any unrecognised prefix falls back to NotChecked.
        RiskStatus.CheckFailed(emptyList()).value -> RiskStatus.CheckFailed(
            value.substringAfter(':').split(',').mapNotNull { key ->
                RiskStatus.Threat.entries.find { it.key == key }
            }
        )
        else -> RiskStatus.NotChecked
    }

    private companion object {
        const val SELECT_READING =
            "SELECT id, content, created_at, risk_status, removed, pinned FROM Reading"
    }
}
