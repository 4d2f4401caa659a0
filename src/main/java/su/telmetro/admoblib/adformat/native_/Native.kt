/*
 * Caches AdMob native ads per ad unit id and records the views each ad has been rendered into.
 * Requests go through the four-argument init. It reuses a cached ad that has no views yet, loads
 * up to a capped number of new ads through an AdLoader, or, once the cap is reached, renders a
 * random cached ad. mUnifiedNativeAdsViews is the shared state: initView adds ads and views, the
 * failure handler drops empty entries, and destroy empties it. The vararg init and show both route
 * into the four-argument init.
 */
package su.telmetro.admoblib.adformat.native_

import android.app.Activity
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import su.telmetro.admoblib.AdMobLibContract
import su.telmetro.admoblib.api.DataAdMob

class Native(var keyId: String? = null) : DataAdMob(),
    AdMobLibContract {
    companion object {
        /**
         * Per-id cap on cached ads; init subtracts the cached count from it to get how many more
         * may be loaded.
         */
        const val MAX_COUNT_UNIFIED_NATIVE_AD = 5
    }

    // native ad unit id -> loaded ads and the views each ad was shown in
    private val mUnifiedNativeAdsViews: MutableMap<String, MutableMap<NativeAd, MutableList<View?>?>?> = mutableMapOf()

    var listener: AdListener? = null

    /**
     * Parses varargs: the Native::class marker turns reading on and sets the count to 1. A
     * following String, Int or AdListener then sets the id, count or listener, and any other value
     * turns reading off. For example, (Native::class, "id", 3) loads 3 ads for "id". Returns true
     * only when isInit holds, the id is non-empty and the count is positive; the AdLoader is
     * discarded.
     */
    override fun init(activity: Activity, vararg formatArgs: Any?): Boolean {
        if (isInit()) {
            // Shadows the property but starts from it, so the constructor id is used when no
            // String follows the marker.
            var keyId: Any? = keyId
            var countAd = 0
            var isFormatArgs = false
            formatArgs.forEach {
                when {
                    it == Native::class -> {
                        isFormatArgs = true
                        countAd = 1
                    }
                    it is String -> if (isFormatArgs) keyId = it
                    it is Int -> if (isFormatArgs) countAd = it
                    it is AdListener -> if (isFormatArgs) listener = it
                    else -> isFormatArgs = false
                }
            }

            if (keyId is String && keyId.toString().isNotEmpty() && countAd > 0)
                init(activity, keyId.toString(), countAd)
            else return false
        } else return false

        return true
    }

    fun init(activity: Activity, nativeId: String, countAd: Int = 1, callback: ((NativeAd?) -> View?)? = null): AdLoader? {
        var ad: NativeAd? = null
        if (isInit()) {
            // Remaining capacity: 3 cached ads give 2, so a request for 4 is cut to 2; with 5
            // cached it becomes 0 and nothing is loaded.
            val count = if (mUnifiedNativeAdsViews[nativeId] != null) MAX_COUNT_UNIFIED_NATIVE_AD - mUnifiedNativeAdsViews[nativeId]!!.count() else MAX_COUNT_UNIFIED_NATIVE_AD
            val maxCountUnifiedNativeAd = if (countAd < count) countAd else count

            // A single-ad request for a known id first reuses the first cached ad with no views,
            // with no network load, and returns null.
            if (mUnifiedNativeAdsViews[nativeId] != null && maxCountUnifiedNativeAd == 1) {
                val noShowedNativeAdsViews = mUnifiedNativeAdsViews[nativeId]!!.filter { it.value == null || it.value!!.isEmpty() }
                if (noShowedNativeAdsViews.keys.firstOrNull() != null) {
                    ad = noShowedNativeAdsViews.keys.first()
                    initView(nativeId, ad, callback?.invoke(ad))
                    return null
                }
            }

            // Storing a null value marks the id as pending; show skips such ids because it keeps
            // only non-null values.
            if (mUnifiedNativeAdsViews[nativeId] == null)
                mUnifiedNativeAdsViews[nativeId] = null

            if (maxCountUnifiedNativeAd > 0) {
                val adLoader = AdLoader.Builder(activity, nativeId)
                    .forNativeAd { initView(nativeId, it, callback?.invoke(it)) }
                    .withAdListener(object : AdListener() {
                        override fun onAdClosed() {
                            listener?.onAdClosed()
                        }

                        // Drops the id if it holds no ads, so a pending null entry does not
                        // linger, then tells the listener and passes null to the callback.
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            setAdError(adError)
                            if (mUnifiedNativeAdsViews[nativeId].isNullOrEmpty()) mUnifiedNativeAdsViews.remove(nativeId)
                            listener?.onAdFailedToLoad(adError)
                            callback?.invoke(null)
                        }

                        override fun onAdOpened() {
                            listener?.onAdOpened()
                        }

                        override fun onAdLoaded() {
                            listener?.onAdLoaded()
                        }

                        override fun onAdClicked() {
                            listener?.onAdClicked()
                        }

                        override fun onAdImpression() {
                            listener?.onAdImpression()
                        }
                    })
                    .build()

                // mAdRequest comes from DataAdMob and must be set before loading, or the !!
                // throws.
                if (maxCountUnifiedNativeAd == 1)
                    adLoader.loadAd(mAdRequest!!)
                else
                    adLoader.loadAds(mAdRequest!!, maxCountUnifiedNativeAd)

                return adLoader
            }

            // Reached only when the cap is full: a random cached ad is rendered again even if it
            // already has views; with no ads, the callback gets null.
            if ((mUnifiedNativeAdsViews[nativeId]?.count() ?: 0) > 0) {
                ad = mUnifiedNativeAdsViews[nativeId]?.keys?.random()
                ad?.run { initView(nativeId, ad, callback?.invoke(ad)) }
                if (ad == null) callback?.invoke(null)
            } else callback?.invoke(null)
        }
        return null
    }

    fun show(activity: Activity, key: String? = null, callback: (NativeAd?) -> View?) {
        // Without a key, picks the last id holding a non-null map, by the map's insertion order.
        val keyAds = key ?: mUnifiedNativeAdsViews.filter { it.value != null }.keys.lastOrNull()
        val uAd = mUnifiedNativeAdsViews[keyAds]
        // Both branches make the same call, so any non-null key reaches init exactly once.
        if (uAd != null)
            init(activity, keyAds!!, 1, callback)

        if (uAd == null && keyAds != null)
            init(activity, keyAds, 1, callback)

        if (keyAds == null) callback.invoke(null)
    }

    override fun hide(vararg formatArgs: Any?) {
    }

    override fun restore(vararg formatArgs: Any?) {
    }

    /**
     * With no args, destroys every ad, hides its views and removes every id; with String args,
     * only those ids are cleared.
     */
    override fun destroy(vararg formatArgs: Any?) {
        if (formatArgs.isNullOrEmpty())
            mUnifiedNativeAdsViews.entries.removeAll {
                it.value?.entries?.removeAll { itNativeAd ->
                    itNativeAd.key.destroy()
                    itNativeAd.value!!.forEach { itView -> itView!!.visibility = View.GONE }
                    true
                }
                // The inner removeAll has just emptied the map, so every outer entry is removed.
                it.value == null || it.value!!.isEmpty()
            }
        else
            formatArgs.forEach {
                if (it is String) {
                    val unifiedNativeAdsViews = mUnifiedNativeAdsViews[it] ?: return@forEach
                    unifiedNativeAdsViews.entries.removeAll { itNativeAd ->
                        itNativeAd.key.destroy()
                        itNativeAd.value!!.forEach { itView -> itView!!.visibility = View.GONE }
                        true
                    }
                    if (unifiedNativeAdsViews.isNullOrEmpty()) mUnifiedNativeAdsViews.remove(it)
                }
            }
    }

    /**
     * With a view, appends it to the ad's list or creates the list and map. Without one, records
     * the ad with an empty list so the reuse step in init treats it as unshown.
     */
    private fun initView(nativeId: String, ad: NativeAd, view: View? = null) {
        if (view != null) {
            mUnifiedNativeAdsViews[nativeId]?.run { this[ad]?.add(view) }
            if (mUnifiedNativeAdsViews[nativeId]?.get(ad) == null) {
                mUnifiedNativeAdsViews[nativeId]?.run {
                    this[ad] = mutableListOf(view)
                }
                if (mUnifiedNativeAdsViews[nativeId] == null)
                    mUnifiedNativeAdsViews[nativeId] = mutableMapOf(ad to mutableListOf(view))
            }
        }
        if (mUnifiedNativeAdsViews[nativeId]?.get(ad) == null) {
            mUnifiedNativeAdsViews[nativeId]?.run { this[ad] = mutableListOf() }
            if (mUnifiedNativeAdsViews[nativeId] == null)
                mUnifiedNativeAdsViews[nativeId] = mutableMapOf(ad to mutableListOf())
        }
    }
}
