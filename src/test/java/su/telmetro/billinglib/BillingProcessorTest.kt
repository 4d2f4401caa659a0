/*
 * Tests BillingProcessor against Robolectric's package manager. Store availability depends on a
 * resolvable billing service, a connection attempt must end in an error, and purchase updates
 * passed through DefaultPurchasesUpdatedListener reach the IBillingHandler. The handler records
 * every callback in errors and purchases for the tests to read.
 */
package su.telmetro.billinglib

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import dradavex.whistlephonefinder.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import su.telmetro.billinglib.listeners.DefaultPurchasesUpdatedListener

class BillingProcessorTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()
    private val errors = mutableListOf<BillingResult>()
    private val purchases = mutableListOf<Purchase>()
    private val handler = object : IBillingHandler {
        override fun onBillingError(billingError: BillingResult) {
            errors.add(billingError)
        }

        override fun onProductPurchased(details: Purchase) {
            purchases.add(details)
        }
    }

    @Test
    fun storeIsUnavailableUntilOneResolves() {
        // Nothing is registered yet, so the check is false.
        assertFalse(BillingProcessor.isIabServiceAvailable(context))

        // The bind intent must resolve to a service and that service must exist in the package
        // manager before the check turns true.
        val intent = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
        shadowOf(context.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
            serviceInfo = ServiceInfo().apply { packageName = "com.android.vending"; name = "Billing" }
        })
        shadowOf(context.packageManager).addServiceIfNotPresent(ComponentName("com.android.vending", "Billing"))
        assertTrue(BillingProcessor.isIabServiceAvailable(context))

        BillingProcessor.newBillingProcessor(handler).initialize(context).startConnection()
        // The client answers from its own thread.
        val end = System.currentTimeMillis() + 3000
        // Polls for up to 3 s, idling the main looper every 20 ms so that callbacks posted there
        // run.
        while (errors.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(errors.isNotEmpty())
        // Only a non-OK code is required, not any particular one.
        assertNotEquals(BillingClient.BillingResponseCode.OK, errors.last().responseCode)
    }

    @Test
    fun purchaseReachesTheHandler() {
        val processor = BillingProcessor.newBillingProcessor(handler).initialize(context)
        val purchase = Purchase("""{"productId":"vip","purchaseToken":"token","purchaseState":0,"acknowledged":true}""", "signature")
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // An OK result with one purchase calls onProductPurchased with that same purchase.
        DefaultPurchasesUpdatedListener(processor).onPurchasesUpdated(ok, listOf(purchase))
        assertEquals(listOf(purchase), purchases)

        val canceled = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build()
        // A cancel with a null list reaches onBillingError with that same BillingResult and adds
        // no purchase.
        DefaultPurchasesUpdatedListener(processor).onPurchasesUpdated(canceled, null)
        assertEquals(listOf(canceled), errors)
    }
}
