/*
 * Builds a fresh DeviceData from the configuration's screen width, the OS release, the telephony
 * service, the default locale, the stored install id and a flag fixed at construction.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import android.app.Application
import android.os.Build
import android.telephony.TelephonyManager
import com.drabenex.xmediator.core.domain.tracking.XifaProvider
import com.drabenex.xmediator.core.utils.logging.service.getDeviceCountry
import java.util.Locale

/** Reads the device's attributes anew at each call. */
class DeviceProvider(
    private val application: Application,
    private val xifaProvider: XifaProvider,
    private val usingAdSdk: Boolean,
) {
    fun get(): DeviceData {
        val locale = Locale.getDefault()
        // A smallest width of 600dp or more counts as a tablet, so 600 gives tablet and 599 gives
        // phone; carrier is null when no telephony service is returned.
        return DeviceData(
            deviceType = if (application.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "phone",
            deviceVersion = Build.VERSION.RELEASE,
            country = application.getDeviceCountry(),
            xifa = xifaProvider.requireXifa(),
            // Google's advertising id is not read here.
            gaid = null,
            usingAdSdk = usingAdSdk,
            carrier = application.getSystemService(TelephonyManager::class.java)?.networkOperatorName,
            language = locale.language,
            locale = locale.toString(),
        )
    }
}
