package su.telmetro.admoblib

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.WebView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd

import java.util.Date

/**
 * Prefetches App Open Ads.
 */
class AppOpenManager(
        private val app: Application,
        private val adUnitId: String,
        private val isDebug: Boolean = false,
        private val logTag: String = "AppOpenManager",
) : LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private var appOpenAd: AppOpenAd? = null

    /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.  */
    private var loadTime: Long = 0

    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null

    /** Keeps track of the currently shown activity.  */
    private var currentActivity: Activity? = null

    private var isShowingAd = false

    private var isInit = false

    /**
     * On failure, the stored ad and loadTime are left unchanged.
     */
    private val appOpenAdLoadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
        /** Handle the event that an ad request failed to load.  */
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            if (isDebug) {
                Log.e(logTag, "Error $loadAdError.")
            }
        }

        override fun onAdLoaded(ad: AppOpenAd) {

            appOpenAd = ad
            // Stored with the ad so isAdAvailable can reject it an hour later.
            loadTime = Date().time
        }
    }

    init {
        /**
         * Processes other than the main one get their own WebView data directory suffix.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Since Android P, WebView data directories cannot be shared between processes, so
            // each non-main process needs its own suffix.
            val processName = Application.getProcessName()

            // Once a WebView runs in this process the suffix is set and can't be set again.
            if (app.packageName != processName) try {
                WebView.setDataDirectorySuffix(processName)
            } catch (e: IllegalStateException) {
            }
        }
        MobileAds.initialize(app) { }
        // Registers the callbacks at construction, so the first process start can already show an
        // ad.
        init()
    }

    fun init() {

        // The guard stops callbacks from being registered twice when init is called again.
        if (!isInit) {
            isInit = true
            app.registerActivityLifecycleCallbacks(this)
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        }
    }

    fun destroy() {
        // Clearing the flag makes later show and fetch calls do nothing.
        isInit = false
        app.unregisterActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }

    /** Shows the ad if one isn't already showing.  */
    fun showAdIfAvailable() {

        if (!isInit) {

            if (isDebug) {
                Log.i(logTag, "Canceled show ad.")
            }

            return
        }

        // isShowingAd blocks a second show while one ad is still on screen.
        if (!isShowingAd && isInit && isAdAvailable() && currentActivity != null) {

            if (isDebug) {
                Log.i(logTag, "Will show ad.")
            }

            this.appOpenAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {

                override fun onAdDismissedFullScreenContent() {
                    // A dismissed ad is used up, so it is dropped and a fresh one is requested.
                    appOpenAd = null
                    isShowingAd = false
                    fetchAd()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    if (isDebug) {
                        Log.e(logTag, "Error $adError.")
                    }
                }

                override fun onAdShowedFullScreenContent() {
                    // Set only once the ad is actually on screen, not when show is called.
                    isShowingAd = true
                }
            }

            appOpenAd!!.show(currentActivity!!)

        } else {
            if (isDebug) {
                Log.e(logTag, "Can not show ad.")
            }
            // A failed show attempt requests an ad for the next start.
            fetchAd()
        }
    }

    /** Request an ad.  */
    fun fetchAd() {
        if (isInit) {
            // Skips loading while a fresh ad is already held.
            if (!isAdAvailable()) {
                AppOpenAd.load(
                        app, adUnitId, getAdRequest(), 1, appOpenAdLoadCallback,
                )
            }
        }
    }

    private fun getAdRequest() = GDPR.getAdRequest(app)

    /** Utility method to check if ad was loaded less than n hours ago.  */
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        // With loadTime still 0, the difference is the whole epoch time, so no ad counts as fresh.
        // Example: loaded 30 minutes ago gives 1,800,000 ms, which is below 3,600,000 ms, so the
        // ad is still fresh.
        val dateDifference = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000L
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    /** Check if ad exists and can be shown.  */
    fun isAdAvailable(): Boolean {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(1)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {
        // Tracked on start and resume so show has a visible activity to attach to.
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityDestroyed(activity: Activity) {
        // Cleared on destroy so the activity is not kept after it is gone.
        currentActivity = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        showAdIfAvailable()
        if (isDebug) {
            Log.i(logTag, "onStart")
        }
    }
}
