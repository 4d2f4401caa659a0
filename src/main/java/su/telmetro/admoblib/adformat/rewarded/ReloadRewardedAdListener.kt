/*
 * Records whether the user earned the reward while a rewarded ad is on screen. When the ad closes
 * or fails to show, it asks the owning Rewarded to load the same id again and passes the earned
 * flag, plus any error, to callback.
 */
package su.telmetro.admoblib.adformat.rewarded

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

class ReloadRewardedAdListener(val activity: Activity, var rewardedAd: Rewarded? = null, var rewardedId: String = "", var callback: ((Boolean, AdError?) -> Unit)? = null) : FullScreenContentCallback(), OnUserEarnedRewardListener {
    private var mInvoke: Boolean = true
    /**
     * Stays false unless onUserEarnedReward ran, so callback reports false when the ad closes
     * without a reward.
     */
    private var mEarned: Boolean = false

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        mEarned = true
    }

    override fun onAdDismissedFullScreenContent() {
        if (mInvoke) {
            // Cleared so that a repeated dismissal neither reloads nor calls back again until the
            // next show sets it.
            mInvoke = false
            rewardedAd?.init(activity, rewardedId)
            callback?.invoke(mEarned, null)
        }
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        rewardedAd?.setAdError(error)
        if (mInvoke) {
            mInvoke = true
            rewardedAd?.init(activity, rewardedId)
            callback?.invoke(mEarned, error)
        }
    }

    override fun onAdShowedFullScreenContent() {
        mInvoke = true
    }
}
