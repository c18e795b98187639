/*
 * Device attributes for requests; gaid defaults to null and carrier is nullable.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

data class DeviceData(
    val deviceType: String,
    val deviceVersion: String,
    val country: String,
    val xifa: String,
    val gaid: String? = null,
    val usingAdSdk: Boolean,
    val carrier: String?,
    val language: String,
    val locale: String,
)
