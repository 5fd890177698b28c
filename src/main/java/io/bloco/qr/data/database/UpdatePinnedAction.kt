/*
 * Sets the pinned flag of one reading by id; ReadingDao_Impl.setPinned hands it to
 * performSuspending as the block to run.
 */
package io.bloco.qr.data.database

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

internal class UpdatePinnedAction(
    private val pinned: Boolean,
    private val id: String
) : (SQLiteConnection) -> Unit {

    override fun invoke(_connection: SQLiteConnection) {
        val statement: SQLiteStatement = _connection.prepare(
            sql = "UPDATE reading SET pinned = ? WHERE id = ?"
        )
        // finally closes the statement even when binding or step throws, and SQLite matches the
        // lowercase table name to Reading without regard to case.
        try {
            statement.bindLong(index = 1, value = pinned.compareTo(other = false).toLong())
            statement.bindText(index = 2, value = id)
            statement.step()
        } finally {
            statement.close()
        }
    }
}
