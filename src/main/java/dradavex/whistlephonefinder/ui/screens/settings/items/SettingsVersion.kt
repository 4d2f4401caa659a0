/*
 * Settings list row that shows a version label.
 */
package dradavex.whistlephonefinder.ui.screens.settings.items

import android.content.Context
import android.view.View
import android.widget.TextView

import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter

class SettingsVersion(context: Context, itemView: View) : RecyclerViewAdapter.ItemHolder(itemView) {

    companion object {
        @JvmField
        val layout: Int = R.layout.item_setting_version
    }

    init {
        // The label is set once, in init, when the holder is built, and not on each bind: the
        // localized prefix followed by " 1.6.3".
        itemView.findViewById<TextView>(R.id.tv_version).text =
            "${getString(R.string.Settings_Version, context)} 1.6.3"
    }
}
