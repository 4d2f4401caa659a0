/*
 * A LiveData holding one entry of a fixed items list, persisted by item name under key in setting.
 * Writes of objects not found in items, compared by equality, are ignored; setValue(name) reports
 * whether a matching name exists.
 */
package dradavex.whistlephonefinder.extensions.android.livedata

import androidx.lifecycle.MutableLiveData

import dradavex.whistlephonefinder.application.setting.SettingContract

abstract class ItemsMutableLiveDataSetting<I>(
  open val items: List<I>
) : MutableLiveData<I>() where I : ItemsMutableLiveDataSetting.Item {

  interface Item {
    val name: String
  }

  override fun setValue(value: I) {
    isItem(value)?.let { v ->
      super.setValue(v)
    }
  }

  override fun postValue(value: I) {
    isItem(value)?.let { v ->
      super.postValue(v)
    }
  }

  fun setValue(name: String): Boolean {
    isItem(name)?.let { v ->
      setValue(v)
      return true
    }
    return false
  }

  override fun onActive() {
    super.onActive()
    val item = get()
    if (item != value) setValue(item)
  }

  override fun onInactive() {
    super.onInactive()
    isItem(value)?.let { setting.set(key, it.name) }
  }

  abstract val key: String

  abstract val setting: SettingContract

  /**
   * With findLast, the last entry wins when names repeat.
   */
  fun isItem(name: String): I? = items.findLast { it.name == name }

  fun isItem(item: I?): I? = items.findLast { it == item }

  /**
   * Falls back from the current value to the stored name, then to items[0], which throws on an
   * empty list.
   */
  fun get(): I = value ?: setting.get(key)?.let { name -> items.findLast { item -> item.name == name } }
  ?: items[0]

}
