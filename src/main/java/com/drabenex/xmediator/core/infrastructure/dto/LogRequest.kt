/*
 * Defines the JSON body that LogsApi posts through Gson: a header of app fields with test and
 * verbose flags, device info with the same fields as DeviceData, and the batch of entries.
 */
package com.drabenex.xmediator.core.infrastructure.dto

data class RequestHeader(
    val appKey: String,
    val appVersion: String,
    val platformName: String,
    val appName: String,
    val test: Boolean,
    val verbose: Boolean,
)

data class RemoteLogRequestInfo(
    val deviceType: String,
    val deviceVersion: String,
    val country: String,
    val xifa: String,
    val gaid: String?,
    val usingAdSdk: Boolean,
    val carrier: String?,
    val language: String,
    val locale: String,
)

data class LogEntry(
    val timestamp: Long,
    val level: String,
    val category: String,
    val sessionId: String,
    val userId: String,
    val message: String,
)

data class LogRequest(
    val headers: RequestHeader,
    val info: RemoteLogRequestInfo,
    val logs: List<LogEntry>,
)
