/*
 * Generic helpers that find the last format of type T in adFormats and pass init, isInit, hide,
 * restore and destroy on to it.
 */
package su.telmetro.admoblib.extensions

import android.app.Activity
import su.telmetro.admoblib.AdMobLib
import su.telmetro.admoblib.AdMobLibContract

inline fun <reified T : AdMobLibContract> AdMobLib.adFormat(): T? {
    return adFormats.filterIsInstance<T>().lastOrNull()
}

inline fun <reified T : AdMobLibContract> AdMobLib.init(activity: Activity, vararg formatArgs: Any): Boolean {
    // Comparing with true makes a missing format count as false.
    return adFormats.filterIsInstance<T>().lastOrNull()?.init(activity, *formatArgs) == true
}

inline fun <reified T : AdMobLibContract> AdMobLib.isInit(): Boolean {
    return adFormats.filterIsInstance<T>().lastOrNull()?.isInit() == true
}

/**
 * Returns null when no format of type T is registered.
 */
inline fun <reified T : AdMobLibContract> AdMobLib.hide(): Unit? {
    return adFormats.filterIsInstance<T>().lastOrNull()?.hide()
}

inline fun <reified T : AdMobLibContract> AdMobLib.restore(): Unit? {
    return adFormats.filterIsInstance<T>().lastOrNull()?.restore()
}

inline fun <reified T : AdMobLibContract> AdMobLib.destroy(): Unit? {
    return adFormats.filterIsInstance<T>().lastOrNull()?.destroy()
}
