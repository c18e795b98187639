package com.drabenex.xmediator.core.utils.logging.service

import android.app.Application
import android.telephony.TelephonyManager
import java.util.Locale

/** The network's country when the phone knows it, else the country of the first locale. */
fun Application.getDeviceCountry(): String {
    val networkCountry = getSystemService(TelephonyManager::class.java)?.networkCountryIso
    if (!networkCountry.isNullOrEmpty()) return networkCountry.uppercase(Locale.ROOT)
    return resources.configuration.locales[0].country
}
