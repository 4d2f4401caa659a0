// Stand-in for Google Mobile Ads' banner view and its size (see MobileAds.kt): an empty view.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

class AdSize(val width: Int, val height: Int) {
    companion object {
        /**
         * Height always 50 here; the SDK's varies.
         */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var adSize: AdSize? = null

    fun loadAd(adRequest: AdRequest) {
        MobileAds.load({ adListener?.onAdLoaded() }, { adListener?.onAdFailedToLoad(it) })
    }

    fun pause() {}

    fun resume() {}

    fun destroy() {}
}
