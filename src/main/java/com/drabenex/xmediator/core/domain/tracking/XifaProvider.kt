/*
 * Makes a random UUID on first request, stores it in private shared preferences, and returns that
 * stored value on every later call.
 */
package com.drabenex.xmediator.core.domain.tracking

import android.app.Application
import android.content.Context
import java.util.UUID

/** This install's id: made once, then kept in shared preferences across launches. */
class XifaProvider(private val application: Application) {

    /**
     * Synchronized so that two threads which both find no stored id cannot each make and return a
     * different one.
     */
    @Synchronized
    fun requireXifa(): String {
        val prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.getString(KEY_XIFA, null)?.let { return it }
        val xifa = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_XIFA, xifa).apply()
        return xifa
    }

    private companion object {
        const val PREFS_NAME = "xmediator_tracking"
        const val KEY_XIFA = "xifa"
    }
}
