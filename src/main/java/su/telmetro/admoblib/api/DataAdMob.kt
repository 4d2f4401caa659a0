/*
 * Base for an ad format that keeps an optional AdRequest and publishes the latest AdError as
 * read-only LiveData. The vararg init takes an Activity and an optional AdRequest off the front of
 * the arguments and hands the rest to the subclass init, and isInit is true once a request is
 * stored.
 */
package su.telmetro.admoblib.api

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest

abstract class DataAdMob(protected open var mAdRequest: AdRequest? = null) {
    private val _adError = MutableLiveData<AdError?>()
    val adError: LiveData<AdError?>
        get() = _adError

    fun setAdError(adError: AdError?) {
        _adError.value = adError
    }

    fun setPostAdError(adError: AdError?) {
        _adError.postValue(adError)
    }

    abstract fun init(activity: Activity, vararg formatArgs: Any?): Boolean

    // Expects an Activity first, optionally followed by an AdRequest; the rest is passed on to the format.
    open fun init(vararg formatArgs: Any?): Boolean {
        return (formatArgs[0] as? Activity)?.let { context ->
            var index = 1
            (formatArgs.getOrNull(1) as? AdRequest)?.let {
                index = 2
                mAdRequest = it
            }
            // For (activity, request, 5) the subclass gets activity and [5]; without a request it
            // gets everything after the activity.
            init(context, *formatArgs.copyOfRange(index, formatArgs.size))
        } ?: false
    }

    open fun isInit(): Boolean {
        return mAdRequest != null
    }
}
