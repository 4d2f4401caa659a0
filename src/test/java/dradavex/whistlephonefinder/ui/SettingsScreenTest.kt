/*
 * Opens the settings destination of MainActivity and exercises its rows: where each one leads, the
 * sliders and switches that write settings, and what a purchase changes. openSettings must run
 * first, because rows, row and click all read the lateinit activity it assigns. Started activities
 * are read one at a time from the shadow's queue through nextActivity.
 */
package dradavex.whistlephonefinder.ui

import android.content.Intent
import android.net.MailTo
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import dradavex.whistlephonefinder.AppTest
import dradavex.whistlephonefinder.BuildConfig
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.config.WebViewScreenStatus
import dradavex.whistlephonefinder.application.model.Premium
import dradavex.whistlephonefinder.application.setting.SettingMelody
import dradavex.whistlephonefinder.application.setting.SettingPremium
import dradavex.whistlephonefinder.application.setting.SettingSafePower
import dradavex.whistlephonefinder.application.setting.SettingSensitivity
import dradavex.whistlephonefinder.application.setting.SettingVibration
import dradavex.whistlephonefinder.ui.activity.SafePowerActivity
import dradavex.whistlephonefinder.ui.activity.main.MainActivity
import dradavex.whistlephonefinder.ui.activity.selection.SelectionActivity
import dradavex.whistlephonefinder.ui.activity.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The settings screen, tall enough that every row is laid out. */
@Config(qualifiers = "w360dp-h2000dp")
class SettingsScreenTest : AppTest() {
    /**
     * Any helper used before openSettings throws UninitializedPropertyAccessException here.
     */
    private lateinit var activity: MainActivity

    private fun openSettings() {
        activity = launchMain()
        // Settings are reached from the main screen's button, and idle() lets the navigation
        // finish before the destination check.
        activity.findViewById<View>(R.id.btn_settings).performClick()
        idle()
        assertEquals(R.id.nav_settings, activity.currentDestination)
    }

    private val rows get() = activity.findViewById<RecyclerView>(R.id.rv_content)

    /**
     * The !! fails if the row has no holder; the 2000dp height keeps all rows laid out.
     */
    private fun row(position: Int) = rows.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Clicks cl_content, the row's body, rather than any control inside it.
     */
    private fun click(position: Int) = row(position).findViewById<View>(R.id.cl_content).performClick()

    /**
     * nextStartedActivity consumes the intent it returns, so each call yields the next unread one.
     */
    private fun nextActivity() = shadowOf(activity).nextStartedActivity

    @Test
    fun everyRowOpensWhatItNames() {
        openSettings()
        assertEquals(12, rows.adapter!!.itemCount)
        // Row 11 is the last row and shows the version text.
        assertEquals("Version 1.6.3", row(11).findViewById<TextView>(R.id.tv_version).text)

        // Row 10 opens WebViewActivity with the terms-of-use action.
        click(10)
        val terms = nextActivity()
        assertEquals(WebViewActivity::class.java.name, terms.component!!.className)
        assertEquals(WebViewScreenStatus.ACTION_TERM_OF_USE.toString(), terms.action)

        click(9)
        val report = nextActivity()
        assertEquals(Intent.ACTION_VIEW, report.action)
        // The report row sends an ACTION_VIEW mailto intent. Its recipients, split on ", " with
        // empty parts dropped, must be exactly SEND_ERROR_EMAIL.
        assertEquals(listOf(BuildConfig.SEND_ERROR_EMAIL), MailTo.parse(report.dataString).to.split(", ").filter { it.isNotEmpty() })

        click(8)
        // Row 8 ends with the connecting_error toast rather than a started activity.
        assertEquals(activity.getString(R.string.connecting_error), ShadowToast.getTextOfLatestToast())

        click(6)
        // Row 6 opens SelectionActivity with the theme action.
        assertEquals(SelectionActivity.ACTION_THEME, nextActivity().action)

        click(7)
        idle()
        // Row 7 navigates to the store. Back returns to settings so that row 0 can be clicked, and
        // row 0 leads to nav_splash.
        assertEquals(R.id.nav_store, activity.currentDestination)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        click(0)
        idle()
        assertEquals(R.id.nav_splash, activity.currentDestination)
    }

    @Test
    fun rowsChangeTheirSettingsAndFollowTheRules() {
        openSettings()
        // Setting progress fires the SeekBar's listener. Sensitivity 30 becomes 0.3 and volume 40
        // becomes 0.4: progress divided by 100.
        row(1).findViewById<SeekBar>(R.id.sb_volume).progress = 30
        assertEquals(0.3f, koin<SettingSensitivity>().get(), 0.001f)
        row(2).findViewById<SeekBar>(R.id.sb_volume).progress = 40
        assertEquals(0.4f, koin<SettingMelody>().volume.get(), 0.001f)
        row(2).findViewById<View>(R.id.cl_content_choose).performClick()
        // Tapping the melody row's chooser opens the melody list.
        assertEquals(SelectionActivity.ACTION_MELODY, nextActivity().action)

        // Vibration is locked and no rewarded ad loads: it stays off.
        row(3).findViewById<View>(R.id.s_switch).performClick()
        idle()
        assertFalse(koin<SettingVibration>().switch.get())

        // The first click turns safe power on directly. The second does not simply turn it off: it
        // opens SafePowerActivity.
        row(5).findViewById<View>(R.id.s_switch).performClick()
        assertTrue(koin<SettingSafePower>().get())
        row(5).findViewById<View>(R.id.s_switch).performClick()
        assertEquals(SafePowerActivity::class.java.name, nextActivity().component!!.className)
    }

    @Test
    fun purchaseMakesTheScreensPrivate() {
        openSettings()
        // A purchase in the purchased state and already acknowledged goes straight to
        // onProductPurchased, without a billing client.
        val purchase = Purchase("""{"productId":"vip","purchaseToken":"token","purchaseState":0,"acknowledged":true}""", "signature")
        activity.onProductPurchased(purchase)
        idle()
        assertEquals(Premium.STEP2, koin<SettingPremium>().value)
        // Buying premium drops one row, leaving 11, and getBillingError() holds OK.
        assertEquals(11, rows.adapter!!.itemCount)
        assertEquals(BillingClient.BillingResponseCode.OK, activity.getBillingError().value)

        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // Back on the main screen, the music button is gone and the ad container holds no views.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_music_choose).visibility)
        assertEquals(0, activity.findViewById<android.view.ViewGroup>(R.id.ad_view_container).childCount)
    }
}
