/*
 * Builds one set of real logging collaborators with fixed values that the tests assert against:
 * key app-key, version 1.2.0, session ab-cd-ef and user user-1.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.tracking.XifaProvider
import com.drabenex.xmediator.core.domain.userproperties.UserProperties
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import org.robolectric.RuntimeEnvironment

/** The SDK's collaborators of the loggers, joined as the SDK joins them, on Robolectric's application. */
class LoggingFixture {
    val application = RuntimeEnvironment.getApplication()
    val appDetails = AppDetails("app-key", "Game", "1.2.0", "3.4.5", "android")
    val timeProvider = TimeProvider()
    /**
     * The session id is set up front, because SessionParamsRepository.requireSessionId throws
     * while it is null.
     */
    val sessionParamsRepository = SessionParamsRepository().apply { sessionId = "ab-cd-ef" }
    val userPropertiesService = UserPropertiesService().apply { userProperties = UserProperties("user-1") }
    /**
     * Backed by the test application's real preferences, so requireXifa called in a test returns
     * the same id that the loggers and formatter embed.
     */
    val xifaProvider = XifaProvider(application)
    val deviceProvider = DeviceProvider(application, xifaProvider, usingAdSdk = true)
}
