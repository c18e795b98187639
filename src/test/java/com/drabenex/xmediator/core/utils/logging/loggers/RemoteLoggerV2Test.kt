/*
 * Runs the remote logger end to end against a JDK HTTP server on a free loopback port, reading
 * each POST body back from a queue as a LogRequest. The tests expect one request per period
 * holding that period's entries, filtering by default and per-category thresholds, and capped
 * messages. They also expect sending to resume after a 500, and nothing to be sent while the queue
 * is empty or after cancel.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.infrastructure.dto.LogEntry
import com.drabenex.xmediator.core.infrastructure.dto.LogRequest
import com.drabenex.xmediator.core.infrastructure.dto.RequestHeader
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.LoggingFixture
import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class RemoteLoggerV2Test {

    private val fixture = LoggingFixture()
    private val received = LinkedBlockingQueue<String>()
    private val refuseNext = AtomicBoolean(false)
    /**
     * Port 0 lets the OS pick a free port. The handler queues the raw body and answers 204, or 500
     * once after refuseNext is set, because getAndSet clears the flag.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/logs") { exchange ->
            received.add(exchange.requestBody.readAllBytes().decodeToString())
            exchange.sendResponseHeaders(if (refuseNext.getAndSet(false)) 500 else 204, -1)
            exchange.close()
        }
        start()
    }
    private lateinit var logger: RemoteLoggerV2

    @After
    fun stop() {
        logger.cancel()
        server.stop(0)
    }

    private fun startLogger(config: RemoteLoggerConfiguration) = with(fixture) {
        // The positional flags true and false come back as the header's test and verbose fields,
        // as the first test asserts.
        logger = RemoteLoggerV2(
            true, false, config, LogsApi.create("http://127.0.0.1:${server.address.port}/"), timeProvider,
            appDetails, deviceProvider, userPropertiesService, sessionParamsRepository,
        )
        runBlocking { logger.init() }
    }

    /**
     * Waits up to 2.5 s, longer than one one-second period, and returns null on timeout so that
     * the absence of a request can be asserted.
     */
    private fun nextRequest(): LogRequest? =
        received.poll(2_500, TimeUnit.MILLISECONDS)?.let { Gson().fromJson(it, LogRequest::class.java) }

    @Test
    fun entriesOfOnePeriodArriveAsOneRequest() {
        startLogger(RemoteLoggerConfiguration(period = 1, level = Level.DEBUG))
        logger.log(1_000L, "Ads", Level.INFO, "loaded")
        logger.log(2_000L, "Net", Level.ERROR, "failed")

        val request = nextRequest()!!
        // RequestHeader orders its fields as key, version, platform, name, so Game comes fourth
        // even though AppDetails lists it second.
        assertEquals(RequestHeader("app-key", "1.2.0", "android", "Game", true, false), request.headers)
        assertEquals(fixture.xifaProvider.requireXifa(), request.info.xifa)
        assertEquals("phone", request.info.deviceType)
        assertEquals(
            listOf(
                LogEntry(1_000L, "INFO", "Ads", "ab-cd-ef", "user-1", "loaded"),
                LogEntry(2_000L, "ERROR", "Net", "ab-cd-ef", "user-1", "failed"),
            ),
            request.logs,
        )
    }

    @Test
    fun entriesAreFilteredByThresholdAndCapped() {
        val categories = mapOf("Net" to Level.ERROR, "Quiet" to Level.NONE)
        startLogger(RemoteLoggerConfiguration(1, Level.INFO, categories, maxMessageLength = 5))
        // Ads falls back to INFO, Net uses ERROR and Quiet uses NONE. So DEBUG Ads, WARN Net and
        // NONE Quiet are dropped, abcdefgh is cut to abcde, and abc stays whole.
        logger.log(null, "Ads", Level.DEBUG, "below the default threshold")
        logger.log(null, "Ads", Level.INFO, "abcdefgh")
        logger.log(null, "Net", Level.WARN, "below the category threshold")
        logger.log(null, "Net", Level.ERROR, "abc")
        logger.log(null, "Quiet", Level.NONE, "category turned off")

        assertEquals(listOf("Ads" to "abcde", "Net" to "abc"), nextRequest()!!.logs.map { it.category to it.message })
    }

    @Test
    fun aFailedSendKeepsLaterPeriodsSending() {
        // Set before the logger starts so that its first send gets a 500; the next entry must
        // still arrive in a later request.
        refuseNext.set(true)
        startLogger(RemoteLoggerConfiguration(period = 1, level = Level.DEBUG))
        logger.log(null, "Ads", Level.INFO, "refused")
        assertEquals("refused", nextRequest()!!.logs.single().message)
        logger.log(null, "Ads", Level.INFO, "sent")
        assertEquals("sent", nextRequest()?.logs?.single()?.message)
    }

    @Test
    fun nothingIsSentWhileTheQueueIsEmptyOrAfterCancel() {
        startLogger(RemoteLoggerConfiguration(period = 1, level = Level.DEBUG))
        assertNull(nextRequest())
        logger.log(null, "Ads", Level.INFO, "queued, then cancelled")
        // The entry is queued, then cancelled before its one-second flush, so nothing may arrive.
        logger.cancel()
        assertNull(nextRequest())
    }
}
