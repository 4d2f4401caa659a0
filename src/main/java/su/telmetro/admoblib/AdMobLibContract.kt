/*
 * Operations shared by every ad format: init with any arguments, isInit, hide, restore and
 * destroy, plus a LiveData holding the format's latest AdError.
 */
package su.telmetro.admoblib

import androidx.lifecycle.LiveData

import com.google.android.gms.ads.AdError

interface AdMobLibContract {

    fun init(vararg formatArgs: Any?): Boolean

    fun isInit(): Boolean
    fun hide(vararg formatArgs: Any?)

    fun restore(vararg formatArgs: Any?)

    fun destroy(vararg formatArgs: Any?)

    val adError: LiveData<AdError?>

    companion object {
        const val ERROR_CODE_FAILED_TO_LOAD = 1
        const val ERROR_CODE_LOADING = 100
        const val ERROR_CODE_ALREADY_OPEN = 3
    }
}
