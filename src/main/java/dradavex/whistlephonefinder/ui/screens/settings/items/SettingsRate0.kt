/*
 * A settings row that, when tapped, opens a mail composer with a subject describing the app and
 * the device. Binding only installs the click listener. A click reads the version name and code
 * from the package manager, the system country, the Android release, the manufacturer and the
 * model, then starts a mailto view intent. If no app can handle that intent, a toast is shown, but
 * only when the context is a BaseActivity.
 */
package dradavex.whistlephonefinder.ui.screens.settings.items

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import dradavex.whistlephonefinder.BuildConfig
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.extensions.android.activity.BaseActivity
import dradavex.whistlephonefinder.extensions.android.activity.toast
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter

import java.util.Locale

class SettingsRate0(private val context: Context, itemView: View) : RecyclerViewAdapter.ItemHolder(itemView), View.OnClickListener {
    companion object { @JvmField val layout = R.layout.item_setting_rate0 }
    private var clContent: ConstraintLayout = itemView.findViewById(R.id.cl_content)

    // Bind data
    override fun onBind(context: Context) {
        clContent.setOnClickListener(this)
    }

    // Handle onClick events
    override fun onClick(v: View?) = when (v) {
        // Only taps on the content container start the report; other views are ignored.
        clContent -> sendErrorReport()
        else -> {}
    }

    // Send an error report
    private fun sendErrorReport() {
        // Get the app information
        var appVc = 0
        // If the lookup below throws, the subject keeps version code 0 and a blank version name.
        var appVn = ""
        try {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES).let {
                appVn = it.versionName
                appVc = it.versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Create the intent
        val subject = String.format(
            "%s - [%s][%d][%s][%s][%s][%s]",
            getString(R.string.app_name), appVn, appVc, getSystemCountry(), Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL
        )
        // The subject takes the form 'AppName - [1.2][12][US][13][Maker][Model]' for version 1.2,
        // code 12, country US and Android 13. The address in the to parameter comes from
        // BuildConfig.
        val intent = Intent(Intent.ACTION_VIEW).apply {
            this.data = Uri.parse("mailto:?subject=" + subject + "&body=&to=" + BuildConfig.SEND_ERROR_EMAIL)
        }
        // Launch the intent
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            (context as? BaseActivity)?.toast(R.string.connecting_error)?.show()
        }
    }

    // Get the system country
    private fun getSystemCountry(): String {
        try {
            @Suppress("DEPRECATION")
            val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Resources.getSystem().configuration.locales[0] else Resources.getSystem().configuration.locale
            return locale.country
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Any failure falls back to a blank country, so the subject can still be built.
        return ""
    }

    // Get a string by its name
    private fun getString(key: String, vararg formatArgs: Any, context: Context = this.context): String = context.resources.getIdentifier(key, "string", context.packageName).let { id -> if (id > 0) context.getString(id) else key }

    // Get a string by its id
    private fun getString(resId: Int, vararg formatArgs: Any, context: Context = this.context): String = context.getString(resId, formatArgs)
}
