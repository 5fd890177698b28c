/*
 * Holds one stored reading with its content, creation time, risk status and flags.
 */
package io.bloco.qr.data.models

import java.time.LocalDateTime

data class Reading(
    val id: String,
    val content: Content,
    val createdAt: LocalDateTime,
    val riskStatus: RiskStatus,
    val isRemoved: Boolean,
    val isPinned: Boolean,
)
