/*
 * Keeps the selected theme as a list-backed live setting. setValue and postValue first pass the
 * item through applyTheme, which resolves it with isItem and runs its callback. Only the resolved
 * item is stored, so a value that isItem rejects changes nothing.
 */
package dradavex.whistlephonefinder.application.setting

import dradavex.whistlephonefinder.extensions.android.livedata.ItemsMutableLiveDataSetting

class SettingTheme(
    items: List<Item>,
    override val setting: SettingContract,
    override val key: String = "theme"
) : ItemsMutableLiveDataSetting<SettingTheme.Item>(items) {

    override fun setValue(value: Item) {
        // The value stored is what isItem returned, which may be a different instance from the one
        // passed in.
        applyTheme(value)?.also { super.setValue(it) }
    }

    override fun postValue(value: Item) {
        applyTheme(value)?.also { super.postValue(it) }
    }

    fun isTheme(name: String): Item? = super.isItem(name)

    fun isTheme(item: Item): Item? = super.isItem(item)

    fun applyTheme(name: String): Item? {
        val theme = isTheme(name)
        theme?.applyTheme?.invoke()
        return theme
    }

    /**
     * With no argument, this runs the callback of the current value again.
     */
    fun applyTheme(item: Item = get()): Item? {
        val theme = isTheme(item)
        theme?.applyTheme?.invoke()
        return theme
    }

    data class Item(
        val uniqueName: String,
        val premium: Int = 0,
        val applyTheme: (()->Unit)? = null
    ): ItemsMutableLiveDataSetting.Item {
        override val name get() = uniqueName
    }

    interface ThemeContract {
        fun setTheme(key: String)
        fun setTheme(item: Item)
    }
}
