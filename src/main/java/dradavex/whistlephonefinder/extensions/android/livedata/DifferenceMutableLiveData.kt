/*
 * A LiveData that drops writes equal to its current value and tells an optional callback about
 * activity, passing itself with true when observers become active and false when none remain.
 */
package dradavex.whistlephonefinder.extensions.android.livedata

import androidx.lifecycle.MutableLiveData

open class DifferenceMutableLiveData<T>(
  value: T? = null,
  var callback: ((MutableLiveData<T>, Boolean) -> Unit)? = null
) : MutableLiveData<T>(value) {

  override fun setValue(value: T?) {
    if (value != this.value) super.setValue(value)
  }

  override fun postValue(value: T?) {
    if (value != this.value) super.postValue(value)
  }

  override fun onActive() {
    super.onActive()
    callback?.invoke(this, true)
  }

  override fun onInactive() {
    super.onInactive()
    callback?.invoke(this, false)
  }

}
