package com.drabenex.xmediator.core.utils.logging

import java.util.Locale

/** Log severities, from the most verbose to none at all. */
enum class Level {
    DEBUG, INFO, WARN, ERROR, NONE;

    /** RFC 3164 severity code. */
    fun toRfcCode(): String = when (this) {
        ERROR -> "3"
        WARN -> "4"
        INFO -> "6"
        DEBUG, NONE -> "7"
    }

    fun toReadableName(): String = name.lowercase(Locale.ROOT)
}
