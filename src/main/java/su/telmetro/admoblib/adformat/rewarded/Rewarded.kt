/*
 * Loads and shows rewarded ads keyed by ad unit id. Each map entry is null while its load runs and
 * holds the ad once loaded, and a failed load removes the entry so the id can be retried. show
 * takes an ad out of the map before showing it, so each loaded ad is shown at most once. A
 * ReloadRewardedAdListener passed to init or show is filled with this object and the id, so
 * closing the ad starts a new load.
 */
package su.telmetro.admoblib.adformat.rewarded

import android.app.Activity
import android.app.Application
import android.os.Build
import android.webkit.WebView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import su.telmetro.admoblib.AdMobLibContract
import su.telmetro.admoblib.api.DataAdMob

class Rewarded(var keyId: String? = null) : DataAdMob(), AdMobLibContract {
    private val mMapRewardedAd: MutableMap<String, RewardedAd?> = mutableMapOf()

    fun init(activity: Activity, rewardedId: String, listener: FullScreenContentCallback? = null) {
        // Nothing happens unless isInit() is true and the id has no entry, so an id that is
        // already loading or loaded is not loaded twice.
        if (isInit() && !mMapRewardedAd.containsKey(rewardedId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val processName = Application.getProcessName()
                if (activity.packageName != processName) {
                    // Once a WebView runs in this process the suffix is set and can't be set again.
                    try {
                        WebView.setDataDirectorySuffix(processName)
                    } catch (e: IllegalStateException) {
                    }
                }
            }
            // Marks the id as loading before the asynchronous load returns.
            mMapRewardedAd[rewardedId] = null

            RewardedAd.load(activity, rewardedId, mAdRequest!!, object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    this@Rewarded.setAdError(adError)
                    mMapRewardedAd.remove(rewardedId)
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    (listener as? ReloadRewardedAdListener)?.let {
                        if (it.rewardedAd == null)
                            it.rewardedAd = this@Rewarded
                        if (it.rewardedId.isEmpty())
                            it.rewardedId = rewardedId
                    }

                    listener?.let {
                        rewardedAd.fullScreenContentCallback = it
                    }

                    mMapRewardedAd[rewardedId] = rewardedAd
                }
            })
        }
    }

    override fun init(activity: Activity, vararg formatArgs: Any?): Boolean {
        if (isInit()) {
            var isFormatArgs = false
            // keyId is the fallback; for example ("a", Rewarded::class, "b") uses "b" and ignores
            // "a".
            var rewardId = keyId
            var listener: FullScreenContentCallback? = null

            // Only arguments that follow Rewarded::class apply; any other argument ends that run
            formatArgs.forEach {
                when (it) {
                    Rewarded::class -> isFormatArgs = true
                    is String -> if (isFormatArgs) rewardId = it
                    is FullScreenContentCallback -> if (isFormatArgs) listener = it
                    else -> isFormatArgs = false
                }
            }

            if (rewardId.isNullOrEmpty()) {
                return false
            }

            init(activity, rewardId!!, listener)
            return true
        }

        return false
    }

    fun isLoaded(key: String? = null): Boolean {
        // Returns false only if a matching entry is still null (loading); an absent key or an
        // empty map gives true.
        return mMapRewardedAd.filter {
            key == null || key == it.key
        }.filterValues { it == null }.isEmpty()
    }

    fun show(activity: Activity, listener: OnUserEarnedRewardListener? = null, key: String? = null) {
        // With no key, the map's insertion order makes this the loaded id that was added most
        // recently.
        val rewardedId = key ?: mMapRewardedAd.filterValues { it != null }.keys.lastOrNull()

        (listener as? ReloadRewardedAdListener)?.let {
            if (it.rewardedAd == null)
                it.rewardedAd = this
            if (it.rewardedId.isEmpty() && rewardedId != null)
                it.rewardedId = rewardedId
        }

        // A missing ad gets a failure callback instead of a show: an absent entry makes isLoaded
        // true and gives ERROR_CODE_FAILED_TO_LOAD, while a null entry that is still loading gives
        // ERROR_CODE_LOADING.
        if (mMapRewardedAd[rewardedId] == null)
            (listener as? FullScreenContentCallback)?.onAdFailedToShowFullScreenContent(
                    LoadAdError(
                            if (isLoaded(rewardedId)) AdMobLibContract.ERROR_CODE_FAILED_TO_LOAD else AdMobLibContract.ERROR_CODE_LOADING,
                            "Ad inspector failed to load.",
                            rewardedId ?: "",
                            null,
                            null
                    )
            )

        mMapRewardedAd[rewardedId]?.let {
            // Removed before showing so the id can load again through init.
            mMapRewardedAd.remove(rewardedId)

            if (listener is FullScreenContentCallback)
                it.fullScreenContentCallback = listener

            // The caller's listener receives the reward; without one, the ad's content callback
            // must also be a reward listener, or this throws.
            val iListener = listener ?: it.fullScreenContentCallback as? OnUserEarnedRewardListener
                    ?: throw UnsupportedOperationException("Listener must be or error")

            it.show(activity, iListener)
        }
    }

    override fun destroy(vararg formatArgs: Any?) {
        // A single String argument removes that id, any other arguments remove nothing, and no
        // arguments clear every entry.
        if (formatArgs.isNotEmpty()) {
            if (formatArgs.size == 1 && formatArgs[0] is String) {
                mMapRewardedAd.remove(formatArgs[0])
            }
        } else {
            mMapRewardedAd.clear()
        }
    }

    override fun hide(vararg formatArgs: Any?) {
        // Nothing to hide for rewarded ads
    }

    override fun restore(vararg formatArgs: Any?) {
        // Nothing to restore for rewarded ads
    }
}
