// Stand-in for Google Mobile Ads' errors and callbacks (see MobileAds.kt).
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String, val domain: String, val cause: AdError? = null) {
    override fun toString() = "AdError(code=$code, message=$message, domain=$domain)"
}

class LoadAdError(code: Int, message: String, domain: String, cause: AdError?, val responseInfo: Any?) :
    AdError(code, message, domain, cause)

abstract class AdListener {
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdOpened() {}
    open fun onAdLoaded() {}
    open fun onAdClicked() {}
    open fun onAdImpression() {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

/** A full-screen ad that a test's own load filled: shown until the test dismisses it. */
abstract class StubFullScreenAd {
    companion object {
        /** The ad on screen, if any. */
        @JvmStatic
        var showing: StubFullScreenAd? = null
            private set
    }

    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var rewardListener: com.google.android.gms.ads.OnUserEarnedRewardListener? = null

    protected fun showAd(rewardListener: com.google.android.gms.ads.OnUserEarnedRewardListener?) {
        this.rewardListener = rewardListener
        showing = this
        fullScreenContentCallback?.onAdShowedFullScreenContent()
    }

    /** The user closes the ad, having watched it to the end when [rewarded]. */
    fun dismiss(rewarded: Boolean) {
        showing = null
        // Fixed here; the SDK takes the reward's type and amount from the ad unit.
        if (rewarded) rewardListener?.onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem("reward", 1))
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: com.google.android.gms.ads.rewarded.RewardItem)
}
