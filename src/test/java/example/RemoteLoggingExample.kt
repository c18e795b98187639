/*
 * Builds one session, user and device provider and feeds them to both the formatter and the remote
 * logger, using example values. The printed line uses the pattern system property when it is set.
 * Otherwise it uses a default that mixes call, app and device tokens with short session and xifa
 * tokens. The logger then sends with a one-second period, an INFO threshold and a 20-char cap.
 */
package example

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.tracking.XifaProvider
import com.drabenex.xmediator.core.domain.userproperties.UserProperties
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.loggers.LogsApi
import com.drabenex.xmediator.core.utils.logging.loggers.RemoteLoggerV2
import com.drabenex.xmediator.core.utils.logging.service.LogsFormatterService
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Joins the logging classes as the SDK does: formats one line, then sends a few entries to the
 * endpoint at -Dlogs.url (start stubs/LogServer.java there first).
 */
@RunWith(RobolectricTestRunner::class)
class RemoteLoggingExample {

    @Test
    fun run() = runBlocking {
        val application = RuntimeEnvironment.getApplication()
        val appDetails = AppDetails("example-app-key", "Example Game", "1.2.0", "3.4.5", "android")
        val timeProvider = TimeProvider()
        val session = SessionParamsRepository().apply { sessionId = "5f0c-41aa-9d3e" }
        val users = UserPropertiesService().apply { userProperties = UserProperties(userId = "player-42") }
        val xifaProvider = XifaProvider(application)
        val deviceProvider = DeviceProvider(application, xifaProvider, usingAdSdk = true)

        // The first flag fills %{test}, as the formatter test shows; here it is false.
        val formatter = LogsFormatterService(
            false, true, appDetails, application, timeProvider, users, xifaProvider, session, deviceProvider,
        )
        // init comes before format, because app and device tokens print as # until it has run.
        formatter.init()
        val pattern = System.getProperty(
            "pattern",
            "<%{rfc3164_level}>%{rfc3164_timestamp} %{app_key} %{platform}/%{os_version} %{device_type} " +
                "%{country} [%{category}] %{level} session=%{session_id_short} user=%{user_id} " +
                "xifa=%{xifa_short}: %{message}",
        )
        // The message's newline is expected to come out as " | ", which keeps the printed line
        // single.
        println(formatter.format(pattern, timeProvider.currentTimeMillis(), Level.WARN, "Ads", "line one\nline two"))

        // The default keeps the trailing slash that Retrofit requires of a base URL; logs is
        // posted relative to it.
        val logsUrl = System.getProperty("logs.url", "http://127.0.0.1:8099/")
        val logger = RemoteLoggerV2(
            test = false,
            verbose = true,
            config = RemoteLoggerConfiguration(period = 1, level = Level.INFO, maxMessageLength = 20),
            logsApi = LogsApi.create(logsUrl),
            timeProvider = timeProvider,
            appDetails = appDetails,
            deviceProvider = deviceProvider,
            userPropertiesService = users,
            sessionParamsRepository = session,
        )
        logger.init()
        // Only the INFO and ERROR entries pass the INFO threshold; the ERROR message is cut to its
        // first 20 chars, "A message longer tha".
        logger.log(null, "Ads", Level.INFO, "Banner loaded")
        logger.log(null, "Ads", Level.DEBUG, "Below the level: not sent")
        logger.log(null, "Network", Level.ERROR, "A message longer than the cap of twenty characters")
        // 1.5 s covers one one-second period, so the batch is flushed before cancel; in the cancel
        // test, cancel drops entries that are still queued.
        Thread.sleep(1_500)
        logger.cancel()
        println("Sent the entries at or above INFO to $logsUrl")
    }
}
