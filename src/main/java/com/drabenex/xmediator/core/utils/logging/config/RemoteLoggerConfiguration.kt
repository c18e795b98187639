package com.drabenex.xmediator.core.utils.logging.config

import com.drabenex.xmediator.core.utils.logging.Level

/**
 * @property period Seconds between two flushes.
 * @property level Lowest level sent for categories without their own threshold.
 * @property categories Per-category thresholds that replace [level].
 * @property maxMessageLength Cap on each message's length; null means no cap.
 */
data class RemoteLoggerConfiguration(
    val period: Long,
    val level: Level,
    val categories: Map<String, Level> = emptyMap(),
    val maxMessageLength: Int? = null,
) {
    /** A NONE threshold lets nothing through. */
    fun allows(category: String, level: Level): Boolean {
        val threshold = categories[category] ?: this.level
        return threshold != Level.NONE && level >= threshold
    }
}
