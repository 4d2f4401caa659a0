// Stand-in for Google Mobile Ads' rewarded ad (see ../MobileAds.kt).
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.StubFullScreenAd

class RewardItem(val type: String, val amount: Int)

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(rewardedAd: RewardedAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class RewardedAd private constructor() : StubFullScreenAd() {
    /**
     * Nothing is drawn and the activity is ignored; unlike the SDK, the reward listener fires only
     * from a test's dismiss.
     */
    fun show(activity: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener) = showAd(onUserEarnedRewardListener)

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, callback: RewardedAdLoadCallback) {
            MobileAds.load({ callback.onAdLoaded(RewardedAd()) }, { callback.onAdFailedToLoad(it) })
        }
    }
}
