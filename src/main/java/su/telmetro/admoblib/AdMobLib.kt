/*
 * Acts as one ad format that forwards every call to each format registered in adFormats. The
 * formats share one AdRequest, and their errors go to setAdError. Formats must be added before
 * init, because only those in the list then are initialized and observed. destroy detaches the
 * error observer that init attached.
 */
package su.telmetro.admoblib

import android.app.Activity

import androidx.lifecycle.Observer

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest

import su.telmetro.admoblib.api.DataAdMob

class AdMobLib(
    override var mAdRequest: AdRequest? = null,
) : DataAdMob(), AdMobLibContract {

    /**
     * Calls on this object reach only the formats held here, in list order.
     */
    val adFormats = mutableListOf<AdMobLibContract>()

    /**
     * One shared observer, so destroy can remove it from each format's adError.
     */
    private val adErrorObserver = Observer<AdError?>{
        setAdError(it)
    }

    override fun init(activity: Activity, vararg formatArgs: Any?): Boolean {
        // If the base does not report itself initialized, the request comes from GDPR for this
        // activity, replacing any request given to the constructor.
        if (!super.isInit()) {
            mAdRequest = GDPR.getAdRequest(activity)
        }

        // A null request returns false and leaves every format untouched.
        mAdRequest?.let { adRequest ->
            // Every format is initialized, even after one of them fails
            var result = true
            adFormats.forEach {
                it.adError.observeForever(adErrorObserver)
                // Each format gets the activity and the shared request, followed by the caller's
                // own arguments.
                if (!it.init(activity, adRequest, *formatArgs)) {
                    result = false
                }
            }
            return result
        }

        return false
    }

    /**
     * True when no format is uninitialized, so an empty adFormats list also gives true.
     */
    override fun isInit(): Boolean = adFormats.filter { !it.isInit() }.isEmpty()

    override fun hide(vararg formatArgs: Any?) {
        adFormats.forEach { it.hide(*formatArgs) }
    }

    override fun restore(vararg formatArgs: Any?) {
        adFormats.forEach { it.restore(*formatArgs) }
    }

    override fun destroy(vararg formatArgs: Any?) {
        adFormats.forEach { adFormat ->
            adFormat.destroy(*formatArgs)
            adFormat.adError.removeObserver(adErrorObserver)
        }
    }
}
