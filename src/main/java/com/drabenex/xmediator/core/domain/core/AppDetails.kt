/*
 * Groups five identifying strings of an app into one value-equal record.
 */
package com.drabenex.xmediator.core.domain.core

data class AppDetails(
    val appKey: String,
    val appName: String,
    val appVersion: String,
    val sdkVersion: String,
    val platformName: String,
)
