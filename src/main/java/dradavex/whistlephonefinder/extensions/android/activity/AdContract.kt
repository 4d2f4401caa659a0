/*
 * An interface for activities that routes banner calls to an optional AdMobLib and gates
 * full-screen ads behind an optional SettingAdPer. Implementers supply both properties, and the
 * default methods cast `this` to Activity, so only Activity subclasses can use them. The show
 * methods mark the ad as showing in the settings and pick the last loaded format of the requested
 * type. They clear that mark and invoke the caller's callback when the library listener reports
 * back, or straight away if no such format is loaded.
 */
package dradavex.whistlephonefinder.extensions.android.activity

import android.app.Activity
import android.view.ViewGroup
import com.google.android.gms.ads.AdError
import dradavex.whistlephonefinder.application.setting.SettingAdPer
import su.telmetro.admoblib.AdMobLib
import su.telmetro.admoblib.adformat.banner.Banner
import su.telmetro.admoblib.adformat.interstitial.Interstitial
import su.telmetro.admoblib.adformat.interstitial.ReloadInterstitialAdListener
import su.telmetro.admoblib.adformat.rewarded.ReloadRewardedAdListener
import su.telmetro.admoblib.adformat.rewarded.Rewarded

interface AdContract {

    val mSettingAdPer: SettingAdPer?
    var mAdMobLib: AdMobLib?

    fun destroyAd(adContainerView: ViewGroup): Unit? =
        mAdMobLib?.destroy(adContainerView)

    fun hideAd(adContainerView: ViewGroup): Unit? =
        mAdMobLib?.hide(adContainerView)

    fun initBanner(adContainerView: ViewGroup) {
        mAdMobLib?.init(this as Activity, Banner::class, adContainerView)
    }

    fun restoreAd(adContainerView: ViewGroup): Unit? =
        mAdMobLib?.restore(adContainerView)

    fun showInterstitialAd(callback: (() -> Unit)? = null) {
        // With no settings object the ad is always tried; otherwise only when interstitial()
        // returns true.
        if (mSettingAdPer == null || mSettingAdPer?.interstitial() == true) {
            mSettingAdPer?.interstitialShow(true)
            // When several Interstitial formats are registered, the last one in the list is used.
            val interstitial = mAdMobLib?.adFormats?.filterIsInstance<Interstitial>()
                ?.lastOrNull()
            interstitial?.show(
                this as Activity, ReloadInterstitialAdListener(
                    activity = this,
                    callback = {
                        mSettingAdPer?.interstitialShow(false)
                        callback?.invoke()
                    }
                ))
            // With no loaded interstitial no listener will ever run, so the flag is reset and the
            // callback fired here so the caller is not left waiting.
            if (interstitial == null) {
                mSettingAdPer?.interstitialShow(false)
                callback?.invoke()
            }
        } else {
            callback?.invoke()
        }
    }

    fun showRewardedAd(callback: ((Boolean, AdError?) -> Unit)? = null) {
        // The same gate as for interstitials: no settings means the ad is tried.
        if (mSettingAdPer == null || mSettingAdPer?.rewarded() == true) {
            mSettingAdPer?.rewardedShow(true)
            val rewarded = mAdMobLib?.adFormats?.filterIsInstance<Rewarded>()
                ?.lastOrNull()
            rewarded?.show(
                this as Activity, ReloadRewardedAdListener(activity = this@AdContract as Activity,
                    callback = { isUserEarnedReward: Boolean, error: AdError? ->
                        mSettingAdPer?.rewardedShow(false)

                        callback?.invoke(isUserEarnedReward, error)
                    })
            )

            // With nothing to show, the caller gets no reward and a null error.
            if (rewarded == null) {
                mSettingAdPer?.rewardedShow(false)
                callback?.invoke(false, null)
            }
        } else {
            // A refused request reports no reward together with an error saying an ad is already
            // open.
            callback?.invoke(false, AdError(3, "Ad already open.", ""))
        }
    }

}
