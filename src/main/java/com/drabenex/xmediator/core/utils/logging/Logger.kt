/*
 * Logger contract: suspending init, logging with an optional timestamp, and cancellation.
 */
package com.drabenex.xmediator.core.utils.logging

interface Logger {
    suspend fun init()
    fun log(timestamp: Long?, category: String, level: Level, message: String)
    fun cancel()
}
