// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves: an ad
// service is not rebuilt. Every load fails as it does with no network (onAdFailedToLoad with
// ERROR_CODE_NETWORK_ERROR, on the main looper), so the app's failure paths run; no ad and no
// reward is ever canned. Only a test's own call may make loads succeed (fill = true) and grant a
// reward (StubFullScreenAd.dismiss(rewarded = true)).
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: Any?)
}

object MobileAds {
    const val ERROR_CODE_NETWORK_ERROR = 2

    /** Whether loads succeed; only a test sets it. */
    @JvmStatic
    var fill = false

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        // Null status here; the SDK passes an InitializationStatus.
        listener.onInitializationComplete(null)
    }

    /** Answers a load on the main looper: [loaded] when a test filled it, else the network error. */
    internal fun load(loaded: () -> Unit, failed: (LoadAdError) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (fill) loaded() else failed(
                LoadAdError(ERROR_CODE_NETWORK_ERROR, "Network error.", "com.google.android.gms.ads", null, null)
            )
        }
    }
}
