/*
 * A Float LiveData limited to 0..1 and backed by a string setting, loaded on first activation and
 * saved when inactive; null or out-of-range writes are ignored.
 */
package dradavex.whistlephonefinder.extensions.android.livedata

import androidx.lifecycle.MutableLiveData

import dradavex.whistlephonefinder.application.setting.SettingContract

open class FloatMutableLiveDataSetting(
  private val setting: SettingContract,
  private val key: String,
  private val default: Float = 0.5F
) : MutableLiveData<Float>() {

  override fun setValue(value: Float?) {
    if (value != null && value != this.value && value in 0F..1F) super.setValue(value)
  }

  override fun postValue(value: Float?) {
    if (value != null && value != this.value && value in 0F..1F) super.postValue(value)
  }

  override fun onActive() {
    super.onActive()
    val enabled = get()
    if (enabled != value) value = enabled
  }

  override fun onInactive() {
    super.onInactive()
    value?.let { if (it in 0F..1F) setting.set(key, "$it") }
  }

  /**
   * A stored "1.5" fails the range check and yields default, 0.5 unless overridden; text that is
   * not a number makes toFloat throw.
   */
  fun get(): Float = value ?: (setting.get(key)?.toFloat()?.takeIf { it in 0F..1F }
      ?: default)

}
