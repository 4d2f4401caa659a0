/*
 * A Boolean LiveData backed by a string setting: it loads the stored flag when its first observer
 * becomes active and writes it back when the last one leaves.
 */
package dradavex.whistlephonefinder.extensions.android.livedata

import androidx.lifecycle.MutableLiveData

import dradavex.whistlephonefinder.application.setting.SettingContract

open class BooleanMutableLiveDataSetting(
  private val setting: SettingContract,
  private val key: String,
  private val default: Boolean = false
) : MutableLiveData<Boolean>() {

  /**
   * Equal values are dropped, so observers hear only real changes.
   */
  override fun setValue(value: Boolean?) {
    if (value != this.value) super.setValue(value)
  }

  override fun postValue(value: Boolean?) {
    if (value != this.value) super.postValue(value)
  }

  override fun onActive() {
    super.onActive()
    val enabled = get()
    if (enabled != value) value = enabled
  }

  override fun onInactive() {
    super.onInactive()
    save(value)
  }

  /**
   * The in-memory value wins; otherwise any stored string other than "-1" means true, and a
   * missing key gives default.
   */
  fun get(): Boolean = value ?: (setting.get(key)?.let { it != "-1" } ?: default)

  // Enabled is stored as the current time in seconds, disabled as "-1".
  fun save(value: Boolean? = get()) = if (value == true) {
    setting.set(key, "${System.currentTimeMillis() / 1000}")
  } else {
    setting.set(key, "-1")
  }

}
