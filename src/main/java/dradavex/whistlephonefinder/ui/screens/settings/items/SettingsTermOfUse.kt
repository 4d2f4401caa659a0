/*
 * A settings row that, when tapped, opens WebViewActivity through BaseActivity's navigate
 * extension and passes the terms-of-use screen status.
 */
package dradavex.whistlephonefinder.ui.screens.settings.items

import android.content.Context
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.config.WebViewScreenStatus
import dradavex.whistlephonefinder.extensions.android.activity.BaseActivity
import dradavex.whistlephonefinder.extensions.android.activity.navigate
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter
import dradavex.whistlephonefinder.ui.activity.webview.WebViewActivity

class SettingsTermOfUse(itemView: View) : RecyclerViewAdapter.ItemHolder(itemView) {
    companion object { @JvmField val layout = R.layout.item_setting_term_of_use }
    private var clContent: ConstraintLayout = itemView.findViewById(R.id.cl_content)

    // Bind data
    override fun onBind(context: Context) {
        // The status is passed as its toString() text, and a tap does nothing when the bind
        // context is not a BaseActivity.
        clContent.setOnClickListener {
            (context as? BaseActivity)?.navigate<WebViewActivity>(WebViewScreenStatus.ACTION_TERM_OF_USE.toString())
        }
    }
}
