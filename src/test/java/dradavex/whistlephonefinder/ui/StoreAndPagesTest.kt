/*
 * Checks the store destination and PaywallActivity while no product has loaded, passing billing
 * errors to them directly, and checks that every WebViewScreenStatus page loads its URL and shows
 * its title. unknownIssue is the toast both screens show on a billing error: the Play services
 * unknown-issue string filled with the app's name.
 */
package dradavex.whistlephonefinder.ui

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import dradavex.whistlephonefinder.AppTest
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.config.WebViewScreenStatus
import dradavex.whistlephonefinder.ui.activity.paywall.PaywallActivity
import dradavex.whistlephonefinder.ui.activity.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class StoreAndPagesTest : AppTest() {
    /**
     * Declared as a getter, so the string is read from app each time it is used.
     */
    private val unknownIssue get() = app.getString(R.string.common_google_play_services_unknown_issue, app.getString(R.string.app_name))

    /**
     * Builds a BillingResult that carries only a response code.
     */
    private fun error(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    @Test
    fun storeWaitsForTheProductAndLeavesOnAnError() {
        val activity = launchMain()
        activity.findViewById<View>(R.id.btn_store).performClick()
        idle()
        assertEquals(R.id.nav_store, activity.currentDestination)
        // While the product loads, ll_choose is invisible and the shimmer shows. A click on it
        // anyway only gives the loading toast.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.ll_choose).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.shimmer_loading).visibility)
        activity.findViewById<View>(R.id.ll_choose).performClick()
        assertEquals(activity.getString(R.string.loading), ShadowToast.getTextOfLatestToast())

        // On a billing error the store shows unknownIssue and, after idle(), navigates back to
        // nav_main.
        activity.onBillingError(error(BillingClient.BillingResponseCode.ERROR))
        idle()
        assertEquals(unknownIssue, ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.nav_main, activity.currentDestination)
    }

    @Test
    fun paywallWaitsForTheProductAndClosesOnAnError() {
        val activity = Robolectric.buildActivity(PaywallActivity::class.java).setup().get()
        // The paywall begins in the same loading state as the store.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.ll_choose).visibility)
        activity.findViewById<View>(R.id.ll_choose).performClick()
        assertEquals(activity.getString(R.string.loading), ShadowToast.getTextOfLatestToast())

        // The paywall shows the same toast and finishes at once, with no idle.
        activity.onBillingError(error(BillingClient.BillingResponseCode.ERROR))
        assertEquals(unknownIssue, ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pagesLoadTheirRawHtmlWithTheirTitles() {
        // Each page is opened with its enum name as the action. The !! requires a non-null title
        // for every value, and loadUrl must match the WebView shadow's last loaded URL.
        for (page in WebViewScreenStatus.values()) {
            val activity = Robolectric.buildActivity(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).setAction(page.toString()))
                .setup().get()
            assertEquals(app.getString(page.title!!), activity.findViewById<TextView>(R.id.tv_title).text)
            assertEquals(page.loadUrl, shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        }
        // An action that matches no page makes setup throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) {
            Robolectric.buildActivity(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).setAction("unknown")).setup()
        }
    }
}
