/*
 * Shows a paywall that offers one in-app product with the id "vip" and turns billing callbacks
 * into the stored premium level. afterCreate connects a BillingProcessor when the billing service
 * is available, then observes the view model's status to switch between a price button and a
 * shimmer placeholder. The processor reports back through the IBillingHandler methods.
 * onBillingInitialized stores the product details that the LOAD branch later reads, while
 * onProductPurchased and onBillingFinished write the premium level through the settings view
 * model. Billing response codes are kept in the view model's billingError field.
 */
package dradavex.whistlephonefinder.ui.activity.paywall

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.futured.hauler.DragDirection
import app.futured.hauler.HaulerView
import app.futured.hauler.OnDragDismissedListener
import com.airbnb.lottie.LottieAnimationView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.yandex.metrica.YandexMetrica
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.config.WebViewScreenStatus
import dradavex.whistlephonefinder.application.model.Premium
import dradavex.whistlephonefinder.extensions.android.activity.BaseActivity
import dradavex.whistlephonefinder.extensions.android.activity.navigate
import dradavex.whistlephonefinder.extensions.android.activity.toast
import dradavex.whistlephonefinder.extensions.android.viewmodel.SettingsMutableViewModel
import dradavex.whistlephonefinder.ui.activity.paywall.model.PaywallScreenStatus
import dradavex.whistlephonefinder.ui.activity.webview.WebViewActivity
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import su.telmetro.billinglib.BillingProcessor
import su.telmetro.billinglib.IBillingHandler

class PaywallActivity : BaseActivity(R.layout.activity_paywall), IBillingHandler {

    companion object {
        /**
         * Event name sent to both analytics services once per afterCreate call.
         */
        private const val REPORT_EVENT = "paywall_activity"
        /**
         * Event sent each time the price button is tapped in the LOAD state.
         */
        private const val VIP_CLICK = "premium_activity_vip_click"
    }

    private val paywallViewModel by viewModel<PaywallActivityViewModel>()

    private val settingViewModel by viewModel<SettingsMutableViewModel>()
    private val mFirebaseAnalytics by inject<FirebaseAnalytics>()

    private val btnClose: ImageButton by bind(R.id.btn_close)
    private val shimmerLoading: ShimmerFrameLayout by bind(R.id.shimmer_loading)
    private val animationViewChoose: LottieAnimationView by bind(R.id.animationView_choose)

    private val llChoose: LinearLayout by bind(R.id.ll_choose)
    private val tvChoose2: TextView by bind(R.id.tv_choose2)

    private val tvDetail: TextView by bind(R.id.tv_detail)

    /**
     * Stays null when the billing service is unavailable, so every use goes through a safe call
     * and the buy flow does nothing in that case.
     */
    private var mBillingProcessor: BillingProcessor? = null

    override fun afterCreate() {
        // The processor is set up for one-time purchases of the single "vip" product before
        // connecting, and initialize receives this activity as the handler for the callbacks
        // below.
        if (BillingProcessor.isIabServiceAvailable(this)) {
            mBillingProcessor = BillingProcessor.newBillingProcessor(this)
                .setSkuType("inapp")
                .addSkuList("vip") as BillingProcessor
            mBillingProcessor?.initialize(this)?.startConnection()
        }

        btnClose.setOnClickListener { onBackPressed() }
        tvDetail.setOnClickListener {
            navigate<WebViewActivity>(WebViewScreenStatus.ACTION_PREMIUM_DETAIL.toString())
        }

        // The detail link gets a listener but is hidden right away, so it cannot be tapped on this
        // screen.
        tvDetail.visibility = View.GONE

        paywallViewModel.status.observe(this) { status ->
            when (status) {
                PaywallScreenStatus.LOAD -> {
                    // Requires onBillingInitialized to have stored the details first, because a
                    // null value here throws.
                    val skuDetails = paywallViewModel.skuDetails!!
                    tvChoose2.text = skuDetails.price

                    llChoose.setVisibility(View.VISIBLE)
                    animationViewChoose.setVisibility(View.VISIBLE)
                    // The status switches to LOADING before the flow starts, so the else branch
                    // swaps the button for the shimmer and a second tap only shows a toast.
                    llChoose.setOnClickListener {
                        paywallViewModel.setScreenStatus(PaywallScreenStatus.LOADING)
                        mFirebaseAnalytics.logEvent(VIP_CLICK, Bundle())
                        YandexMetrica.reportEvent(VIP_CLICK)

                        chooseVip()
                    }

                    shimmerLoading.visibility = View.GONE
                    shimmerLoading.stopShimmer()
                }

                PaywallScreenStatus.ERROR -> {
                    llChoose.visibility = View.INVISIBLE
                    animationViewChoose.setVisibility(View.INVISIBLE)
                    llChoose.setOnClickListener { toast(R.string.loading).show() }

                    shimmerLoading.setVisibility(View.VISIBLE)
                    shimmerLoading.startShimmer()

                    // The cancel code is recorded in the view model before the screen closes.
                    paywallViewModel.billingError = BillingClient.BillingResponseCode.USER_CANCELED
                    onBackPressed()
                }

                PaywallScreenStatus.OK -> {
                    llChoose.visibility = View.INVISIBLE
                    animationViewChoose.setVisibility(View.INVISIBLE)
                    llChoose.setOnClickListener { toast(R.string.loading).show() }

                    shimmerLoading.setVisibility(View.VISIBLE)
                    shimmerLoading.startShimmer()
                    onBackPressed()
                }

                else -> {
                    // Covers LOADING and any other status besides LOAD, ERROR and OK. The button
                    // is hidden but keeps its space (INVISIBLE), and the shimmer runs as a
                    // placeholder.
                    llChoose.visibility = View.INVISIBLE
                    animationViewChoose.setVisibility(View.INVISIBLE)
                    llChoose.setOnClickListener { toast(R.string.loading).show() }

                    shimmerLoading.setVisibility(View.VISIBLE)
                    shimmerLoading.startShimmer()
                }
            }
        }

        mFirebaseAnalytics.logEvent(REPORT_EVENT, Bundle())
        YandexMetrica.reportEvent(REPORT_EVENT)

        // Dragging the sheet down closes it with the same animation as onBackPressed, and drags in
        // other directions are ignored.
        findViewById<HaulerView>(R.id.haulerView).setOnDragDismissedListener(object : OnDragDismissedListener {
            override fun onDismissed(dragDirection: DragDirection) {
                if (dragDirection == DragDirection.DOWN) {
                    finish()
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.slide_out_bottom)
                }
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applied after the super call so the closing screen slides out to the bottom instead of
        // using the default transition.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.slide_out_bottom)
    }

    override fun onProductPurchased(purchase: Purchase) {
        // Only a completed purchase grants premium, so pending or other states leave the setting
        // unchanged.
        if (Purchase.PurchaseState.PURCHASED == purchase.purchaseState) {
            settingViewModel.setPremium(Premium.STEP2)
        }
    }

    override fun onBillingError(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            // USER_CANCELED only shows a toast. ERROR and ITEM_ALREADY_OWNED also re-query
            // purchases through onBillingFinished, so an item that is already owned can still
            // restore premium.
            BillingClient.BillingResponseCode.OK -> {}
            BillingClient.BillingResponseCode.USER_CANCELED -> toast(R.string.cancel_action).show()
            BillingClient.BillingResponseCode.ERROR -> {
                toast(
                    getString(R.string.common_google_play_services_unknown_issue, getString(R.string.app_name))
                ).show()
                onBillingFinished()
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                toast(R.string.cancel_action).show()
                onBillingFinished()
            }
            else -> {
                toast(
                    getString(R.string.common_google_play_services_unknown_issue, getString(R.string.app_name))
                ).show()
            }
        }
        // Every code, OK included, is stored after the branch runs and overwrites any earlier
        // value.
        paywallViewModel.billingError = billingResult.responseCode
    }

    override fun onBillingFinished() {
        // Example: a list holding one PURCHASED purchase whose skus contain "vip" sets STEP2 and
        // resets billingError to 0, the OK code. An empty list, or one with only pending
        // purchases, sets NOT. A null result from queryPurchasesList changes nothing.
        if (mBillingProcessor != null && mBillingProcessor!!.isInitialized) {
            val responseCode = mBillingProcessor?.queryPurchasesList()
            responseCode?.let { purchaseList ->
                var isBill = false
                for (purchase in purchaseList) {
                    if (Purchase.PurchaseState.PURCHASED == purchase.purchaseState) {
                        if ("vip" in purchase.skus) {
                            isBill = true
                            settingViewModel.setPremium(Premium.STEP2)
                        }
                    }
                }
                if (!isBill) {
                    settingViewModel.setPremium(Premium.NOT)
                } else paywallViewModel.billingError = 0
            }
        }
    }

    override fun onBillingInitialized() {
        // A null result means the product details could not be obtained. The user is told and
        // ERROR is recorded, and skuDetails keeps whatever value it had before.
        val skuDetail = mBillingProcessor?.getSkuDetails("vip")
        skuDetail?.let { paywallViewModel.skuDetails = it }

        skuDetail ?: run {
            toast(
                getString(
                    R.string.common_google_play_services_unknown_issue,
                    getString(R.string.app_name)
                )
            ).show()
            paywallViewModel.billingError = BillingClient.BillingResponseCode.ERROR
        }
    }

    private fun chooseVip() {
        // Exceptions from launching the flow are printed and swallowed, and nothing here resets
        // the status set by the click handler.
        try {
            mBillingProcessor?.launchBillingFlow(this, "vip")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
