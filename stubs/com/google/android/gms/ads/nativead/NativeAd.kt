// Stand-in for Google Mobile Ads' native ad (see ../MobileAds.kt).
package com.google.android.gms.ads.nativead

class NativeAd {
    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }

    fun destroy() {}
}
