/*
 * A settings row that opens the system share chooser with a plain-text message pointing to the
 * app's store listing. The click listener is set at bind time and keeps the bind context, which
 * later resolves the strings and starts the chooser.
 */
package dradavex.whistlephonefinder.ui.screens.settings.items

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter

class SettingsShare(itemView: View) : RecyclerViewAdapter.ItemHolder(itemView) {
    companion object { @JvmField val layout = R.layout.item_setting_share }
    private var clContent: ConstraintLayout = itemView.findViewById(R.id.cl_content)

    // Bind data
    override fun onBind(context: Context) {
        clContent.setOnClickListener { shareApp(context) }
    }

    // Share the app
    private fun shareApp(context: Context) {
        val shareIntent = Intent().apply {
            this.action = Intent.ACTION_SEND
            this.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name, context))
            // The text is the short app name and a period, then a blank line and the store details
            // link with this package name as its id.
            this.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name_short, context) + ".\n\nhttp://play.google.com/store/apps/details?id=" + context.packageName)
            this.type = "text/plain"
        }
        when {
            // If no installed app accepts a plain-text send, a long toast is shown instead of the
            // chooser.
            null == shareIntent.resolveActivity(context.packageManager) -> Toast.makeText(context, R.string.connecting_error, Toast.LENGTH_LONG).show()
            else -> context.startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with, context)))
        }
    }
}
