package su.telmetro.admoblib.adformat.interstitial

import android.app.Activity

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Reloads the same block once when the ad closes or fails to show, then runs callback.
 */
open class ReloadInterstitialAdListener(
    val activity: Activity,
    var interstitialAd: Interstitial? = null,
    var interstitialId: String = "",
    var callback: (() -> Unit)? = null
): FullScreenContentCallback() {

    /** Вызвать событие метод закрытый? */
    private var mInvoke = true

    /** ---------------------------------------------------------------------------------------------
     * Срабатывает в момент закрытия полноэкранного контента.
     ** ---------------------------------------------------------------------------------------------
     **/
    override fun onAdDismissedFullScreenContent() {
        // The guard makes close and show-failure together cause at most one reload and one
        // callback per showing.
        if(mInvoke) {
            /* Отключаем дополнительный вызов по callback */
            mInvoke = false
            /* Отправляем повторную загрузку рекламы по данным interstitial */
            interstitialAd?.init(activity, interstitialId, listener = null)
            /* Вызываем закрывающую функцию - callback */
            callback?.invoke()
        }
    }

    /** ---------------------------------------------------------------------------------------------
     * Обратный вызов, вызываемый в том случае если ad не удалось показать на полноэкранном контенте.
     ** ---------------------------------------------------------------------------------------------
     **/
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        /* Сохраняем полученную ошибку загрузки */
        interstitialAd?.setAdError(adError)
        // The error is recorded even when the guard has already fired.
        if(mInvoke) {
            /* Отключаем дополнительный вызов по callback */
            mInvoke = false
            /* Отправляем повторную загрузку рекламы по данным interstitial */
            interstitialAd?.init(activity, interstitialId, listener = null)
            /* Вызываем закрывающую функцию - callback */
            callback?.invoke()
        }
    }

    /** ---------------------------------------------------------------------------------------------
     * Обратный вызов, вызываемый в том случае если реклама успешно показана на полноэкранном контенте.
     ** ---------------------------------------------------------------------------------------------
     **/
    override fun onAdShowedFullScreenContent() {
        /* Включаем возможность закрытия */
        mInvoke = true
    }
}
