// Stand-in for Google Mobile Ads' interstitial (see ../MobileAds.kt).
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.StubFullScreenAd

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class InterstitialAd private constructor() : StubFullScreenAd() {
    /**
     * Nothing is drawn and the activity is ignored; unlike the SDK, the ad stays showing until a
     * test dismisses it.
     */
    fun show(activity: Activity) = showAd(null)

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, callback: InterstitialAdLoadCallback) {
            MobileAds.load({ callback.onAdLoaded(InterstitialAd()) }, { callback.onAdFailedToLoad(it) })
        }
    }
}
