// Stand-in for Google Mobile Ads' native ad loader (see MobileAds.kt).
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd

class AdLoader private constructor(private val onNativeAd: NativeAd.OnNativeAdLoadedListener?, private val listener: AdListener?) {
    fun loadAd(adRequest: AdRequest) = loadAds(adRequest, 1)

    fun loadAds(adRequest: AdRequest, maxNumberOfAds: Int) {
        MobileAds.load({
            // When filled, exactly maxNumberOfAds empty ads are delivered, unlike the SDK, which
            // may deliver fewer.
            repeat(maxNumberOfAds) { onNativeAd?.onNativeAdLoaded(NativeAd()) }
            listener?.onAdLoaded()
        }, { listener?.onAdFailedToLoad(it) })
    }

    class Builder(context: Context, adUnitId: String) {
        private var onNativeAd: NativeAd.OnNativeAdLoadedListener? = null
        private var listener: AdListener? = null

        fun forNativeAd(onNativeAdLoadedListener: NativeAd.OnNativeAdLoadedListener) = apply { onNativeAd = onNativeAdLoadedListener }

        fun withAdListener(listener: AdListener) = apply { this.listener = listener }

        fun build() = AdLoader(onNativeAd, listener)
    }
}
