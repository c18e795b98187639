/*
 * Reads the wall clock, in epoch milliseconds, through an instance rather than a static call.
 */
package com.drabenex.xmediator.core.domain.core

class TimeProvider {
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
