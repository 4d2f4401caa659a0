/*
 * A settings row that, when tapped, asks the hosting activity to navigate to the store
 * destination.
 */
package dradavex.whistlephonefinder.ui.screens.settings.items

import android.content.Context
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter
import dradavex.whistlephonefinder.ui.activity.main.MainActivity

class SettingsStore(itemView: View) : RecyclerViewAdapter.ItemHolder(itemView) {
    companion object { @JvmField val layout = R.layout.item_setting_store }
    private var clContent: ConstraintLayout = itemView.findViewById(R.id.cl_content)

    // Bind data
    override fun onBind(context: Context) {
        // The safe cast makes a tap do nothing when the bind context is not a MainActivity.
        clContent.setOnClickListener { (context as? MainActivity)?.navigate(R.id.nav_store) }
    }
}
