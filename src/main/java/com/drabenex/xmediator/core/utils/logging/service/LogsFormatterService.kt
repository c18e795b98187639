/*
 * Turns a pattern into one log line by replacing each `%{token}` placeholder. format looks up each
 * token in three places in turn: the values passed to that call, the cache that init fills, and
 * then live lookups of time, user id and session id. Anything still unresolved becomes UNKNOWN.
 * Tokens such as app_key or xifa resolve only after init has run, and before that they come out as
 * "#".
 */
package com.drabenex.xmediator.core.utils.logging.service

import android.app.Application
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.tracking.XifaProvider
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.utils.logging.Level
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Formats log lines by replacing placeholders in the form `%{token}` with runtime values.
 *
 * Supported tokens include: category, rfc3164_level, level, message, rfc3164_timestamp, millis,
 * user_id, session_id, session_id_short, test, verbose, platform, app_version, sdk_version,
 * app_key, device_type, os_version, country, xifa, xifa_short. Unknown tokens resolve to [UNKNOWN].
 */
class LogsFormatterService(
    private val test: Boolean,
    private val verbose: Boolean,
    private val appDetails: AppDetails,
    private val application: Application,
    private val timeProvider: TimeProvider,
    private val userPropertiesService: UserPropertiesService,
    private val xifaProvider: XifaProvider,
    private val sessionParamsRepository: SessionParamsRepository,
    private val deviceProvider: DeviceProvider,
) {
    companion object {
        const val UNKNOWN = "#"
    }
    /**
     * The month abbreviation is always English, whatever the device locale.
     */
    private val rfc3164Format = SimpleDateFormat("MMM dd HH:mm:ss", Locale.ENGLISH)
    /**
     * Gives the seconds and milliseconds within the minute, so 9 s and 42 ms print as "09042".
     */
    private val millisFormat = SimpleDateFormat("ssSSS", Locale.ENGLISH)

    private val cache = ConcurrentHashMap<String, String>()

    fun format(pattern: String, timestamp: Long?, level: Level, category: String, message: String): String {
        // Line breaks are flattened so each log stays on a single line.
        val escaped = message
            .replace("\n", " | ")
            .replace("\u000B", " | ")
            .replace("\u000C", " | ")
            .replace("\r", " | ")
            .replace("\u0085", " | ")
            .replace("\u2028", " | ")
            .replace("\u2029", " | ")

        // Values passed to this call win over both cached and looked-up values.
        val core: MutableMap<String, String> = mutableMapOf(
            "category" to category,
            "rfc3164_level" to level.toRfcCode(),
            "level" to level.toReadableName(),
            "message" to escaped,
        )
        // With a null timestamp, both time tokens fall through to the lookup below and use the
        // current time instead.
        if (timestamp != null) {
            core["rfc3164_timestamp"] = rfc3164Format.format(timestamp)
            core["millis"] = millisFormat.format(timestamp)
        }

        // Group 1 captures the token name, which must be at least one character long, so "%{}"
        // never matches and is copied unchanged.
        val matcher = Pattern.compile("%\\{([^}]+)\\}").matcher(pattern)
        val result = StringBuffer()
        while (matcher.find()) {
            val token = matcher.group(1) ?: continue
            // user_id resolves to an empty string rather than UNKNOWN when no id is set.
            // session_id_short keeps only the text after the last '-', or the whole id if it has
            // no dash.
            val value = core[token] ?: cache[token] ?: when (token) {
                "rfc3164_timestamp" -> rfc3164Format.format(timeProvider.currentTimeMillis())
                "millis" -> millisFormat.format(timeProvider.currentTimeMillis())
                "user_id" -> userPropertiesService.userProperties.userId ?: ""
                "session_id_short" -> sessionParamsRepository.requireSessionId().substringAfterLast("-")
                "session_id" -> sessionParamsRepository.requireSessionId()
                else -> null
            } ?: UNKNOWN
            // Quoting keeps any '$' or '\' inside a value literal instead of letting it act as a
            // group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value))
        }
        // Copies whatever text follows the last placeholder.
        matcher.appendTail(result)
        return result.toString()
    }

    /**
     * Calling init again overwrites the cached values with fresh ones.
     */
    suspend fun init() {
        cache["test"] = test.toString()
        cache["verbose"] = verbose.toString()
        cache["platform"] = "Android"
        cache["app_version"] = appDetails.appVersion
        cache["sdk_version"] = appDetails.sdkVersion
        cache["app_key"] = appDetails.appKey
        cache["device_type"] = deviceProvider.get().deviceType
        cache["os_version"] = deviceProvider.get().deviceVersion
        cache["country"] = application.getDeviceCountry()
        cache["xifa"] = xifaProvider.requireXifa()
        cache["xifa_short"] = xifaProvider.requireXifa().substringAfterLast("-")
    }
}
