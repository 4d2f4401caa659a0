/*
 * Decides whether an interstitial or rewarded ad may be shown, and counts requests and shows. A
 * show flag blocks ads while it is set. interstitialShow(true) or rewardedShow(true) raises it,
 * and a timer clears it. Both show methods share one timer, so the latest call cancels any pending
 * reset. Interstitials are also throttled so that the share of requests that were shown tends
 * toward interstitialAdPer.
 */
package dradavex.whistlephonefinder.application.setting

import java.util.Timer
import java.util.TimerTask

class SettingAdPer(private val interstitialAdPer: Double) {
    private var countAd = 0
    private var countInterstitialAds = 0
    private var countInterstitialShowedAds = 0
    private var countRewardedAds = 0
    private var countRewardedShowedAds = 0
    private var countShowedAds = 0
    private var show = false
    private var showTimer: Timer? = null
    fun interstitial(): Boolean {
        if (show) {
            countAd += 1
            countInterstitialAds += 1
        }
        // Inside a show window the request is only counted and always refused.
        if (show) return !show
        // After any counted request, an ad is shown whenever the showed ratio of the earlier
        // requests is below interstitialAdPer, e.g. 1 of 4 gives 0.25 < 0.5, so it is shown.
        val interstitialShowed = if (countInterstitialAds > 0) {
            val showedRatio = countInterstitialShowedAds / countInterstitialAds.toDouble()
            showedRatio < interstitialAdPer || !(interstitialAdPer - showedRatio < 0.1) && (0..100).random()
                .div(100.0) <= interstitialAdPer
        } else (0..100).random().div(100.0) <= interstitialAdPer
        if (interstitialShowed) {
            countShowedAds += 1
            countInterstitialShowedAds += 1
        }
        // Requests outside a show window count too, so the showed ratio stays at most one.
        countAd += 1
        countInterstitialAds += 1
        return interstitialShowed
    }

    fun interstitialShow(show: Boolean) {
        showTimer?.cancel()
        showTimer?.purge()
        if (show) {
            this.show = show
            // The flag is set at once and cleared 3000 ms later on the timer's own non-daemon
            // thread.
            showTimer = Timer(this::class.java.simpleName, false)
            showTimer?.schedule(object : TimerTask() {
                override fun run() {
                    this@SettingAdPer.show = !show
                }
            }, 3000)
        } else {
            // Here the flag is not cleared at once; the task sets it false after 1000 ms.
            showTimer = Timer(this::class.java.simpleName, false)
            showTimer?.schedule(object : TimerTask() {
                override fun run() {
                    this@SettingAdPer.show = show
                }
            }, 1000)
        }
    }

    @Suppress("Unused")
    fun rewarded(): Boolean {
        if (show) {
            countAd += 1
            countRewardedAds += 1
        }
        // Rewarded ads skip the ratio check, so any request outside a show window is allowed and
        // counted as shown.
        val rewardedShowed = !show
        if (rewardedShowed) {
            countShowedAds += 1
            countRewardedShowedAds += 1
        }
        return rewardedShowed
    }

    fun rewardedShow(show: Boolean) {
        showTimer?.cancel()
        showTimer?.purge()
        if (show) {
            this.show = show
            showTimer = Timer(this::class.java.simpleName, false)
            showTimer?.schedule(object : TimerTask() {
                override fun run() {
                    this@SettingAdPer.show = !show
                }
            }, 3000)
        } else {
            showTimer = Timer(this::class.java.simpleName, false)
            showTimer?.schedule(object : TimerTask() {
                override fun run() {
                    this@SettingAdPer.show = show
                }
            }, 1000)
        }
    }
}
