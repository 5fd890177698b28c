package io.bloco.qr.data.database

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.getColumnIndex
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.execSQL

/**
 * The identityHash given here is the same string createAllTables stores in room_master_table, so
 * the two must be changed together.
 */
internal class AppDatabaseOpenDelegate(
    private val database: AppDatabase_Impl
) : RoomOpenDelegate(
    version = 1,
    identityHash = "39dae2bc1e9ad63ce648980296a83d48",
    legacyIdentityHash = "d18ad2ad0bed105a6a7c49ca65d5f34d"
) {

    override fun onCreate(connection: SQLiteConnection) = Unit

    /**
     * Sets up the invalidation log and marks observed-table state open, then starts the
     * multi-instance client if one exists (Room's own setup of the invalidation tracker).
     */
    override fun onOpen(connection: SQLiteConnection) {
        database.initInvalidationTracker(connection)
    }

    /**
     * Every statement uses IF NOT EXISTS or INSERT OR REPLACE, so running this against a database
     * that already has these objects still leaves one table, one index and one master row.
     */
    override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL(
            sql = "CREATE TABLE IF NOT EXISTS `Reading` (`id` TEXT NOT NULL, `content` TEXT NOT NULL, `created_at` TEXT NOT NULL, `risk_status` TEXT NOT NULL, `removed` INTEGER NOT NULL, `pinned` INTEGER NOT NULL, PRIMARY KEY(`id`))"
        )
        // The index name and its single created_at column must match the TableInfo.Index that
        // onValidateSchema expects, or validation fails.
        connection.execSQL(
            sql = "CREATE INDEX IF NOT EXISTS `index_Reading_created_at` ON `Reading` (`created_at`)"
        )
        connection.execSQL(
            sql = "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"
        )
        connection.execSQL(
            sql = "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '39dae2bc1e9ad63ce648980296a83d48')"
        )
    }

    override fun onPreMigrate(connection: SQLiteConnection) {
        // Drop the FTS content sync triggers before migrating
        val existingTriggers = buildList {
            // Names are collected into a list and the statement is closed before any DROP runs, so
            // the schema is not changed while sqlite_master is still being read.
            connection.prepare(sql = "SELECT name FROM sqlite_master WHERE type = 'trigger'").use {
                while (it.step()) {
                    add(it.getText(index = 0))
                }
            }
        }
        for (trigger in existingTriggers) {
            // Any trigger without this prefix is left in place.
            if (trigger.startsWith("room_fts_content_sync_")) {
                connection.execSQL(sql = "DROP TRIGGER IF EXISTS $trigger")
            }
        }
    }

    override fun onPostMigrate(connection: SQLiteConnection) = Unit

    /**
     * The expected side is built with CREATED_FROM_ENTITY and the found side with
     * CREATED_FROM_DATABASE, and the result is valid only when columns, foreign keys and indices
     * all compare equal.
     */
    override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val columns = mutableMapOf<String, TableInfo.Column>().apply {
            put(key = "id", value = TableInfo.Column(
                name = "id",
                type = "TEXT",
                notNull = true,
                primaryKeyPosition = 1,
                defaultValue = null,
                createdFrom = TableInfo.CREATED_FROM_ENTITY
            ))
            put(key = "content", value = TableInfo.Column(
                name = "content",
                type = "TEXT",
                notNull = true,
                primaryKeyPosition = 0,
                defaultValue = null,
                createdFrom = TableInfo.CREATED_FROM_ENTITY
            ))
            put(key = "created_at", value = TableInfo.Column(
                name = "created_at",
                type = "TEXT",
                notNull = true,
                primaryKeyPosition = 0,
                defaultValue = null,
                createdFrom = TableInfo.CREATED_FROM_ENTITY
            ))
            put(key = "risk_status", value = TableInfo.Column(
                name = "risk_status",
                type = "TEXT",
                notNull = true,
                primaryKeyPosition = 0,
                defaultValue = null,
                createdFrom = TableInfo.CREATED_FROM_ENTITY
            ))
            // Booleans are stored as INTEGER, matching the 0 or 1 that ReadingStatementBinder
            // writes for isRemoved and isPinned.
            put(key = "removed", value = TableInfo.Column(
                name = "removed",
                type = "INTEGER",
                notNull = true,
                primaryKeyPosition = 0,
                defaultValue = null,
                createdFrom = TableInfo.CREATED_FROM_ENTITY
            ))
            put(key = "pinned", value = TableInfo.Column(
                name = "pinned",
                type = "INTEGER",
                notNull = true,
                primaryKeyPosition = 0,
                defaultValue = null,
                createdFrom = TableInfo.CREATED_FROM_ENTITY
            ))
        }

        // The table declares no foreign keys, so any key found in the database makes the
        // comparison fail.
        val foreignKeys = mutableSetOf<TableInfo.ForeignKey>()
        val indices = mutableSetOf<TableInfo.Index>().apply {
            // The automatic index SQLite builds for PRIMARY KEY(`id`) is not listed, because
            // index_list reports its origin as pk and the reader below skips it.
            add(element = TableInfo.Index(
                name = "index_Reading_created_at",
                unique = false,
                columns = listOf("created_at"),
                orders = listOf("ASC")
            ))
        }
        val infoReading = TableInfo(
            name = "Reading",
            columns = columns,
            foreignKeys = foreignKeys,
            indices = indices
        )

        // Read the schema of the existing table
        val existingColumns: Map<String, TableInfo.Column> =
            connection.prepare(sql = "PRAGMA table_info(`Reading`)").use { stmt ->
                if (!stmt.step()) {
                    // A table with no rows in table_info, such as one that does not exist, yields
                    // an empty column map, which never equals the six expected columns.
                    return@use emptyMap()
                }
                val nameIndex = stmt.columnIndexOf("name")
                val typeIndex = stmt.columnIndexOf("type")
                val notNullIndex = stmt.columnIndexOf("notnull")
                val pkIndex = stmt.columnIndexOf("pk")
                val defaultValueIndex = stmt.columnIndexOf("dflt_value")
                // The first step() has already moved onto the first row, so the do-while reads
                // that row before stepping again.
                buildMap {
                    do {
                        val name = stmt.getText(index = nameIndex)
                        val type = stmt.getText(index = typeIndex)
                        // notnull and pk come back as integers; for example, pk 1 becomes
                        // primaryKeyPosition 1 and notnull 1 becomes true.
                        val notNull = stmt.getLong(index = notNullIndex) != 0L
                        val primaryKeyPosition = stmt.getLong(index = pkIndex).toInt()
                        val defaultValue =
                            if (stmt.isNull(index = defaultValueIndex)) null
                            else stmt.getText(index = defaultValueIndex)
                        put(key = name, value = TableInfo.Column(
                            name = name,
                            type = type,
                            notNull = notNull,
                            primaryKeyPosition = primaryKeyPosition,
                            defaultValue = defaultValue,
                            createdFrom = TableInfo.CREATED_FROM_DATABASE
                        ))
                    } while (stmt.step())
                }
            }

        val existingForeignKeys: Set<TableInfo.ForeignKey> =
            connection.prepare(sql = "PRAGMA foreign_key_list(`Reading`)").use { stmt ->
                val idColumnIndex = stmt.columnIndexOf("id")
                val seqColumnIndex = stmt.columnIndexOf("seq")
                val tableColumnIndex = stmt.columnIndexOf("table")
                val onDeleteColumnIndex = stmt.columnIndexOf("on_delete")
                val onUpdateColumnIndex = stmt.columnIndexOf("on_update")
                val ordered = readForeignKeyFieldMappings(stmt)
                // readForeignKeyFieldMappings stepped past the last row, so reset rewinds the
                // statement for the second pass below.
                stmt.reset()
                buildSet {
                    while (stmt.step()) {
                        // One ForeignKey is built per key id, from its seq 0 row only. For a key
                        // over columns a and b with seq 0 and 1, that single entry gets the from
                        // list [a, b] and its to list in the same seq order.
                        if (stmt.getLong(index = seqColumnIndex) != 0L) {
                            continue
                        }
                        val id = stmt.getLong(index = idColumnIndex).toInt()
                        val myColumns = mutableListOf<String>()
                        val refColumns = mutableListOf<String>()
                        ordered.filter { it.id == id }.forEach { key ->
                            myColumns.add(key.from)
                            refColumns.add(key.to)
                        }
                        add(TableInfo.ForeignKey(
                            stmt.getText(index = tableColumnIndex),
                            stmt.getText(index = onDeleteColumnIndex),
                            stmt.getText(index = onUpdateColumnIndex),
                            myColumns,
                            refColumns
                        ))
                    }
                }
            }

        val existingIndices: Set<TableInfo.Index>? =
            connection.prepare(sql = "PRAGMA index_list(`Reading`)").use { stmt ->
                val nameColumnIndex = stmt.columnIndexOf("name")
                val originColumnIndex = stmt.columnIndexOf("origin")
                val uniqueColumnIndex = stmt.columnIndexOf("unique")
                if (nameColumnIndex == -1 || originColumnIndex == -1 || uniqueColumnIndex == -1) {
                    return@use null
                }
                buildSet {
                    while (stmt.step()) {
                        // Only indices created by CREATE INDEX are compared
                        if ("c" != stmt.getText(index = originColumnIndex)) {
                            continue
                        }
                        // A null from readIndex makes the whole index set null, not just that one
                        // index.
                        val index = readIndex(
                            connection,
                            stmt.getText(index = nameColumnIndex),
                            stmt.getLong(index = uniqueColumnIndex) == 1L
                        ) ?: return@use null
                        add(index)
                    }
                }
            }

        val existingReading = TableInfo(
            name = "Reading",
            columns = existingColumns,
            foreignKeys = existingForeignKeys,
            indices = existingIndices
        )
        // The failure message names the table and entity class, then prints the expected and the
        // found form.
        if (infoReading != existingReading) {
            return RoomOpenDelegate.ValidationResult(
                false,
                "Reading(io.bloco.qr.data.models.Reading).\n" +
                        " Expected:\n" +
                        "$infoReading\n" +
                        " Found:\n" +
                        "$existingReading"
            )
        }

        return RoomOpenDelegate.ValidationResult(true, null)
    }

    override fun dropAllTables(connection: SQLiteConnection) {
        // Only Reading is dropped; room_master_table is left as it is.
        connection.execSQL(sql = "DROP TABLE IF EXISTS `Reading`")
    }
}

/**
 * Index of the named column, or -1 when the statement has none (Room keeps its own internal).
 */
private fun SQLiteStatement.columnIndexOf(name: String): Int = getColumnIndex(this, name)

/**
 * One column of a foreign key as PRAGMA foreign_key_list reports it.
 */
private class ForeignKeyWithSequence(val id: Int, val sequence: Int, val from: String, val to: String)

/**
 * Reads every row of a PRAGMA foreign_key_list statement, ordered by key id and then by the
 * column's place in the key. Written here because Room keeps its own private.
 */
private fun readForeignKeyFieldMappings(stmt: SQLiteStatement): List<ForeignKeyWithSequence> {
    val idColumnIndex = stmt.columnIndexOf("id")
    val seqColumnIndex = stmt.columnIndexOf("seq")
    val fromColumnIndex = stmt.columnIndexOf("from")
    val toColumnIndex = stmt.columnIndexOf("to")
    return buildList {
        while (stmt.step()) {
            add(ForeignKeyWithSequence(
                id = stmt.getLong(index = idColumnIndex).toInt(),
                sequence = stmt.getLong(index = seqColumnIndex).toInt(),
                from = stmt.getText(index = fromColumnIndex),
                to = stmt.getText(index = toColumnIndex)
            ))
        }
    }.sortedWith(compareBy({ it.id }, { it.sequence }))
}

/**
 * Reads one index through PRAGMA index_xinfo, or null when the pragma lacks a column it needs.
 * Written here because Room keeps its own private.
 */
private fun readIndex(connection: SQLiteConnection, name: String, unique: Boolean): TableInfo.Index? =
    connection.prepare(sql = "PRAGMA index_xinfo(`$name`)").use { stmt ->
        val seqnoColumnIndex = stmt.columnIndexOf("seqno")
        val cidColumnIndex = stmt.columnIndexOf("cid")
        val nameColumnIndex = stmt.columnIndexOf("name")
        val descColumnIndex = stmt.columnIndexOf("desc")
        if (seqnoColumnIndex == -1 || cidColumnIndex == -1 || nameColumnIndex == -1 || descColumnIndex == -1) {
            return@use null
        }
        // Keyed by the column's position in the index, so both lists come out in index order
        val columns = sortedMapOf<Int, String>()
        val orders = sortedMapOf<Int, String>()
        while (stmt.step()) {
            // A negative cid is the row id, which is not a column of the index
            if (stmt.getLong(index = cidColumnIndex) < 0) {
                continue
            }
            val seqno = stmt.getLong(index = seqnoColumnIndex).toInt()
            columns[seqno] = stmt.getText(index = nameColumnIndex)
            // Any desc value above 0 gives DESC; the created_at index in createAllTables names no
            // direction, so it reads back as ASC, as expected.
            orders[seqno] = if (stmt.getLong(index = descColumnIndex) > 0) "DESC" else "ASC"
        }
        // Sorted maps return values in seqno order; for the created_at index this yields columns
        // [created_at] and orders [ASC].
        TableInfo.Index(name, unique, columns.values.toList(), orders.values.toList())
    }
