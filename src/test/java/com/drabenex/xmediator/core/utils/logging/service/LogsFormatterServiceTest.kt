/*
 * Checks that format replaces each %{name} token with a value from the call, from the app and
 * device, or from the live session and user. App values and unknown tokens print as #, app values
 * only before init, and messages are flattened to one line.
 */
package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.domain.userproperties.UserProperties
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.LoggingFixture
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogsFormatterServiceTest {

    private val fixture = LoggingFixture()
    private val formatter = with(fixture) {
        LogsFormatterService(
            true, false, appDetails, application, timeProvider, userPropertiesService, xifaProvider,
            sessionParamsRepository, deviceProvider,
        )
    }

    /**
     * Each call uses timestamp 72,345 ms, WARN and Ads; the expected %{millis} of 12345 is that
     * timestamp less one full minute of 60,000 ms.
     */
    private fun format(pattern: String, message: String = "hi") =
        formatter.format(pattern, 72_345L, Level.WARN, "Ads", message)

    @Test
    fun formatsCallAndProcessTokens() {
        runBlocking { formatter.init() }
        assertEquals(
            "<4> 12345 Ads warn app-key 1.2.0 true Android ${fixture.xifaProvider.requireXifa()} user-1 ab-cd-ef: hi",
            format("<%{rfc3164_level}> %{millis} %{category} %{level} %{app_key} %{app_version} %{test} " +
                "%{platform} %{xifa} %{user_id} %{session_id}: %{message}"),
        )
    }

    @Test
    fun processTokensAreUnknownUntilInitAndUnknownTokensAlways() {
        assertEquals("# # Ads", format("%{app_version} %{no_such_token} %{category}"))
        runBlocking { formatter.init() }
        assertEquals("1.2.0 # Ads", format("%{app_version} %{no_such_token} %{category}"))
    }

    @Test
    fun messagesStayOnOneLineWithTheirSpecialCharsLiteral() {
        // Newline, carriage return and U+2028 each become " | ". $1 and \0 must stay literal,
        // although a Java regex replacement string would read them as a group reference and an
        // escape.
        assertEquals("a | b | c | d", format("%{message}", "a\nb\rc\u2028d"))
        assertEquals("costs \$1 \\0 ok", format("%{message}", "costs \$1 \\0 ok"))
    }

    @Test
    fun liveTokensFollowTheSessionAndUser() {
        assertEquals("ef user-1", format("%{session_id_short} %{user_id}"))
        // The user id is read at each format call, and a null one prints as nothing between the
        // brackets.
        fixture.userPropertiesService.userProperties = UserProperties(userId = null)
        assertEquals("ef []", format("%{session_id_short} [%{user_id}]"))
    }
}
