package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.infrastructure.dto.LogEntry
import com.drabenex.xmediator.core.infrastructure.dto.LogRequest
import com.drabenex.xmediator.core.infrastructure.dto.RemoteLogRequestInfo
import com.drabenex.xmediator.core.infrastructure.dto.RequestHeader
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Remote logger that collects log entries into an in-memory channel and periodically flushes them
 * to the remote logging endpoint.
 *
 * Responsibilities:
 * - Filter entries via configuration.
 * - Enrich entries with timestamps, levels and session/user identifiers.
 * - Enqueue entries into a bounded channel (drops oldest when full).
 * - Periodically drain queued entries and send them as a single [LogRequest].
 *
 * Configuration:
 * - [RemoteLoggerConfiguration.maxMessageLength]: Global cap for message length.
 *
 * Flushing:
 * - A ticker drains all currently available entries from the channel and sends them in one request.
 * - If no entries are queued, no request is sent.
 *
 * Overload:
 * - The internal channel is bounded to 10_000 items with `BufferOverflow.DROP_OLDEST`.
 * - Under high load or when flushes lag, the oldest entries will be discarded.
 *
 * @property test Indicates whether requests should be flagged as test mode in metadata headers.
 * @property verbose Indicates if verbose mode should be flagged in request metadata.
 * @property config Remote logger configuration (filtering and message length).
 * @property logsApi Transport used to send [LogRequest] batches.
 * @property timeProvider Provider for epoch millis used when entry has no explicit timestamp.
 * @property appDetails Application identifiers used in request headers.
 * @property deviceProvider Device/tracking attributes snapshot.
 * @property userPropertiesService Access to current user properties (e.g., user id).
 * @property sessionParamsRepository Access to current session id.
 * @property coroutineScope Scope hosting the logger’s background jobs.
 */
class RemoteLoggerV2(
    private val test: Boolean,
    private val verbose: Boolean,
    private val config: RemoteLoggerConfiguration,
    private val logsApi: LogsApi,
    private val timeProvider: TimeProvider,
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val userPropertiesService: UserPropertiesService,
    private val sessionParamsRepository: SessionParamsRepository,
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : Logger {

    /**
     * An exception thrown in the ticker coroutine outside a send is absorbed here. It still ends
     * that coroutine, and no further flushes run until a new ticker is launched. A failed send does
     * not reach it: flush drops that batch and the ticker goes on.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
    /**
     * With DROP_OLDEST a full buffer evicts its oldest entry instead of rejecting the new one.
     * trySend in log therefore never suspends and never fails for lack of space.
     */
    private val channel = Channel<LogEntry>(capacity = 10_000, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * Returns as soon as the ticker is launched. Each call starts one more ticker loop on the same
     * channel.
     */
    override suspend fun init() {
        coroutineScope.launch(exceptionHandler) {
            startPublishTicker()
        }
    }

    override fun log(
        timestamp: Long?,
        category: String,
        level: Level,
        message: String
    ) {
        // Filtering comes first, so rejected entries never trigger session or user lookups.
        if (!config.allows(category, level)) {
            return
        }

        // A null maxMessageLength means no cap. Example: a limit of 5 turns "abcdefgh" into
        // "abcde"; shorter messages pass unchanged.
        val finalMessage = config.maxMessageLength?.let { message.take(it) } ?: message
        val finalTimeStamp = timestamp ?: timeProvider.currentTimeMillis()

        // Session and user ids are captured when the entry is logged, not when it is flushed. The
        // trySend result is ignored.
        channel.trySend(
            LogEntry(
                timestamp = finalTimeStamp,
                level = when (level) {
                    Level.DEBUG -> "DEBUG"
                    Level.INFO -> "INFO"
                    Level.WARN -> "WARN"
                    Level.ERROR -> "ERROR"
                    Level.NONE -> "NONE"
                },
                category = category,
                sessionId = sessionParamsRepository.requireSessionId(),
                userId = userPropertiesService.userProperties.userId.orEmpty(),
                message = finalMessage
            )
        )
    }

    override fun cancel() {
        // Cancels the whole scope's Job, which stops the ticker. Entries still queued are not
        // sent. If the injected scope has no Job, this does nothing.
        coroutineScope.coroutineContext[Job]?.cancel()
    }

    private fun pollEntry(): LogEntry? =
        channel.tryReceive().getOrNull()

    private suspend fun buildRequest(entries: List<LogEntry>): LogRequest {
        val requestHeader = RequestHeader(
            appDetails.appKey,
            appDetails.appVersion,
            appDetails.platformName,
            appDetails.appName,
            test,
            verbose
        )

        // Device data is read once per flush, so it reflects send time, not the time each entry
        // was logged.
        val deviceDataSnapshot = deviceProvider.get()

        val requestInfo = RemoteLogRequestInfo(
            deviceType = deviceDataSnapshot.deviceType,
            deviceVersion = deviceDataSnapshot.deviceVersion,
            country = deviceDataSnapshot.country,
            xifa = deviceDataSnapshot.xifa,
            gaid = deviceDataSnapshot.gaid,
            usingAdSdk = deviceDataSnapshot.usingAdSdk,
            carrier = deviceDataSnapshot.carrier,
            language = deviceDataSnapshot.language,
            locale = deviceDataSnapshot.locale
        )

        return LogRequest(
            headers = requestHeader,
            info = requestInfo,
            logs = entries
        )
    }

    private suspend fun flush() {
        // Drains until the channel reports empty, so one request carries every entry queued by
        // then.
        val entries = generateSequence { pollEntry() }.toList()
        if (entries.isEmpty()) return
        try {
            logsApi.send(buildRequest(entries))
        } catch (e: Exception) {
            if (e is CancellationException) throw e
        }
    }

    private suspend fun startPublishTicker() {
        // Cancelling the scope ends the loop, either through this check or through the cancellable
        // delay.
        while (coroutineScope.isActive) {
            // period is in seconds. Example: 30 gives 30_000 ms. The first flush happens only
            // after one full period.
            delay(config.period * 1000L)
            flush()
        }
    }

    companion object
}
