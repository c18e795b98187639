package com.drabenex.xmediator.core.domain.initialization

class SessionParamsRepository {
    /** Null until a session starts. */
    var sessionId: String? = null

    fun requireSessionId(): String = checkNotNull(sessionId) { "No session has started" }
}
