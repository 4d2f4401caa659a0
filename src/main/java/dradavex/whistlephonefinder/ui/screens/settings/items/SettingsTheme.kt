/*
 * Settings list row that opens the theme selection screen. The companion supplies the layout id
 * for the adapter, onBind attaches the click listener to the content container, and onClick
 * forwards a tap to SelectionActivity with the theme action.
 */
package dradavex.whistlephonefinder.ui.screens.settings.items

import android.content.Context
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.extensions.android.activity.BaseActivity
import dradavex.whistlephonefinder.extensions.android.activity.navigate
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter
import dradavex.whistlephonefinder.ui.activity.selection.SelectionActivity

class SettingsTheme(private val context: Context, itemView: View) : RecyclerViewAdapter.ItemHolder(itemView), View.OnClickListener {

    companion object {
        @JvmField
        val layout: Int = R.layout.item_setting_theme
    }

    private var clContent: ConstraintLayout = itemView.findViewById(R.id.cl_content)

    override fun onBind(context: Context) {
        clContent.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            // Navigation happens only when the constructor context is a BaseActivity; with any
            // other context the tap does nothing.
            clContent -> (context as? BaseActivity)?.let { activity -> activity.navigate<SelectionActivity>(SelectionActivity.ACTION_THEME) }
        }
    }

}
