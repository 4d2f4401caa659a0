// Stand-in for Google Mobile Ads' app-open ad (see ../MobileAds.kt).
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.StubFullScreenAd

class AppOpenAd private constructor() : StubFullScreenAd() {
    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}
        open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    }

    fun show(activity: Activity) = showAd(null)

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, orientation: Int, callback: AppOpenAdLoadCallback) {
            MobileAds.load({ callback.onAdLoaded(AppOpenAd()) }, { callback.onAdFailedToLoad(it) })
        }
    }
}
