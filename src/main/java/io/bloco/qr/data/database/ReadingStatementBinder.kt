/*
 * Supplies the SQL text and parameter binding for the insert (classId 0) and the update (any other
 * classId) behind ReadingDao_Impl's upsert adapter. Both branches bind the same six values in the
 * same order. The update also binds the id a second time at index 7 for its WHERE clause. Content
 * is turned into a JSON string through the DAO's shared ContentConverter.
 */
package io.bloco.qr.data.database

import androidx.sqlite.SQLiteStatement

import io.bloco.qr.data.models.Reading
import io.bloco.qr.data.models.RiskStatus.CheckFailed

import kotlin.collections.joinToString

internal class ReadingStatementBinder(
    private val dao: ReadingDao_Impl,
    private val classId: Int
) {

    /**
     * The insert and the update name the six columns of `Reading` in the order bind fills them.
     */
    fun createQuery(): String = when (classId) {
        0 -> "INSERT INTO `Reading` (`id`,`content`,`created_at`,`risk_status`,`removed`,`pinned`) VALUES (?,?,?,?,?,?)"
        else -> "UPDATE `Reading` SET `id` = ?,`content` = ?,`created_at` = ?,`risk_status` = ?,`removed` = ?,`pinned` = ? WHERE `id` = ?"
    }

    fun bind(statement: SQLiteStatement, entity: Any) {
        when (classId) {
            0 -> {
                // entity is typed Any, so this cast throws ClassCastException for anything that is
                // not a Reading.
                entity as Reading

                statement.bindText(index = 1, value = entity.id)
                val content = entity.content.let {
                    dao.__contentConverter.value.contentToJsonString(it)
                }

                if (content == null) {
                    statement.bindNull(index = 2)
                } else {
                    statement.bindText(index = 2, value = content)
                }

                // createdAt is written as LocalDateTime.toString ISO text, which readingOf parses
                // back.
                val createdAt = entity.createdAt.let {
                    it?.toString()
                }

                if (createdAt == null) {
                    statement.bindNull(index = 3)
                } else {
                    statement.bindText(index = 3, value = createdAt)
                }

                // CheckFailed is stored as its value, a colon and its threat keys joined by
                // commas; threats with keys a and b give value:a,b. Other statuses store their
                // value alone.
                val riskStatus = entity.riskStatus.let {
                    when (it) {
                        is CheckFailed -> {
                            "${it.value}:${it.threats.joinToString(",") { it.key }}"
                        }
                        else -> it.value
                    }
                }

                statement.bindText(index = 4, value = riskStatus)
                val removed = entity.isRemoved

                // compareTo(false) gives 1 for true and 0 for false, the integers the removed and
                // pinned columns hold.
                statement.bindLong(index = 5, value = removed.compareTo(other = false).toLong())
                val pinned = entity.isPinned

                statement.bindLong(index = 6, value = pinned.compareTo(other = false).toLong())

                return
            }
            else -> {
                entity as Reading

                // id is read once and bound twice, at 1 as the new value and at 7 in WHERE, so an
                // update never moves a row to another id.
                val id = entity.id

                statement.bindText(index = 1, value = id)
                val content = entity.content.let {
                    dao.__contentConverter.value.contentToJsonString(it)
                }

                if (content == null) {
                    statement.bindNull(index = 2)
                } else {
                    statement.bindText(index = 2, value = content)
                }

                val createdAt = entity.createdAt.let {
                    it?.toString()
                }

                if (createdAt == null) {
                    statement.bindNull(index = 3)
                } else {
                    statement.bindText(index = 3, value = createdAt)
                }

                val riskStatus = entity.riskStatus.let {
                    when (it) {
                        is CheckFailed -> {
                            "${it.value}:${it.threats.joinToString(",") { it.key }}"
                        }
                        else -> it.value
                    }
                }

                statement.bindText(index = 4, value = riskStatus)
                val removed = entity.isRemoved

                statement.bindLong(index = 5, value = removed.compareTo(other = false).toLong())
                val pinned = entity.isPinned

                statement.bindLong(index = 6, value = pinned.compareTo(other = false).toLong())
                statement.bindText(index = 7, value = id)
            }
        }
    }
}
