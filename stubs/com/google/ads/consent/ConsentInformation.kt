// Stand-in for Google's consent library (com.google.ads.consent), which no registry here serves: a
// consent service is not rebuilt. The status stays UNKNOWN unless set, the info update fails as
// with no network, and the consent form fails to load.
package com.google.ads.consent

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.net.URL

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

enum class DebugGeography { DEBUG_GEOGRAPHY_DISABLED, DEBUG_GEOGRAPHY_EEA, DEBUG_GEOGRAPHY_NOT_EEA }

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)
    fun onFailedToUpdateConsentInfo(errorDescription: String?)
}

abstract class ConsentFormListener {
    open fun onConsentFormLoaded() {}
    open fun onConsentFormOpened() {}
    open fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean?) {}
    open fun onConsentFormError(errorDescription: String?) {}
}

class ConsentInformation private constructor() {
    private var consentStatus = ConsentStatus.UNKNOWN
    private val testDevices = mutableListOf<String>()
    private var debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED

    fun getConsentStatus() = consentStatus

    /**
     * Unlike the SDK, which also stores the status in the app's preferences, this stub keeps it
     * only in memory.
     */
    fun setConsentStatus(consentStatus: ConsentStatus) {
        this.consentStatus = consentStatus
    }

    fun addTestDevice(deviceId: String) {
        testDevices.add(deviceId)
    }

    /**
     * Stored but never read here, unlike the SDK, where a debug geography changes the update
     * result for test devices.
     */
    fun setDebugGeography(debugGeography: DebugGeography) {
        this.debugGeography = debugGeography
    }

    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        Handler(Looper.getMainLooper()).post { listener.onFailedToUpdateConsentInfo("Could not reach the consent server.") }
    }

    companion object {
        private var instance: ConsentInformation? = null

        @JvmStatic
        fun getInstance(context: Context) = instance ?: ConsentInformation().also { instance = it }
    }
}

class ConsentForm private constructor(private val listener: ConsentFormListener?) {
    fun load() {
        Handler(Looper.getMainLooper()).post { listener?.onConsentFormError("Could not load the consent form.") }
    }

    fun show() {
        // The SDK shows a consent dialog here; this stub shows nothing and only reports the form
        // as opened.
        listener?.onConsentFormOpened()
    }

    class Builder(context: Context, privacyUrl: URL?) {
        private var listener: ConsentFormListener? = null

        fun withPersonalizedAdsOption() = this

        fun withNonPersonalizedAdsOption() = this

        fun withListener(listener: ConsentFormListener) = apply { this.listener = listener }

        fun build() = ConsentForm(listener)
    }
}
