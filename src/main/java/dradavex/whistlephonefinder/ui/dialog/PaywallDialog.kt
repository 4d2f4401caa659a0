/*
 * A paywall dialog that the user cannot cancel. It shows two sale pages in a pager and reports
 * analytics events. It switches between a loading shimmer and a priced purchase option, based on
 * product details and billing results observed from the host MainActivity. Each change to
 * skuDetails redraws the purchase area through initBilling. The autoShow and autoDismiss methods
 * keep per-key counters in a shared map and schedule a delayed show on the main thread through a
 * cancelable job. afterCreateView throws when the host activity is not MainActivity.
 */
package dradavex.whistlephonefinder.ui.dialog

import android.os.Bundle
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.SkuDetails
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.analytics.FirebaseAnalytics
import com.yandex.metrica.YandexMetrica
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.config.WebViewScreenStatus
import dradavex.whistlephonefinder.extensions.android.activity.navigate
import dradavex.whistlephonefinder.extensions.android.activity.toast
import dradavex.whistlephonefinder.extensions.android.adapters.FragmentStateAdapter
import dradavex.whistlephonefinder.extensions.android.dialog.BaseDialogFragment
import dradavex.whistlephonefinder.ui.activity.main.MainActivity
import dradavex.whistlephonefinder.ui.activity.webview.WebViewActivity
import dradavex.whistlephonefinder.ui.screens.SalePage0Fragment
import dradavex.whistlephonefinder.ui.screens.SalePage1Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class PaywallDialog(
    private val autoShow: MutableMap<String, Int> = mutableMapOf(),
    val autoShowDelay: Long = 1000
) : BaseDialogFragment(R.layout.dialog_paywall) {
    private lateinit var adapter: FragmentStateAdapter
    /**
     * Every assignment, including null, goes through initBilling, so the observer below refreshes
     * the purchase area just by assigning.
     */
    private var skuDetails: SkuDetails? = null
    private set(value) {
        field = value
        initBilling(value)
    }
    private var autoShowLaunch: Job? = null

    private var btnClose: ImageButton by bind(R.id.btn_close)
    private var btnSale: MaterialButton? by bindNullable(R.id.btn_sale)
    private var btnSkip: MaterialButton by bind(R.id.btn_skip)
    private var vpPager: ViewPager2 by bind(R.id.vp2_pager)
    private var tabLayout: TabLayout by bind(R.id.tab_layout)
    private val shimmerLoading: ShimmerFrameLayout? by bindNullable(R.id.shimmer_loading)
    private val animationViewChoose: LottieAnimationView? by bindNullable(R.id.animationView_choose)
    private val llChoose: LinearLayout? by bindNullable(R.id.ll_choose)
    private val tvChoose2: TextView? by bindNullable(R.id.tv_choose2)
    private var tvDetail: TextView by bind(R.id.tv_detail)

    /**
     * Both public show overloads set this to true; the delayed auto show sets it to false. The
     * unknown-error toast therefore appears only after a manual show.
     */
    private var showError = true
    private val mFirebaseAnalytics: FirebaseAnalytics by inject()

    init {
        isCancelable = false
    }

    override fun afterCreateView() {
        btnClose.setOnClickListener {
            dismiss()
        }
        btnSkip.setOnClickListener {
            dismiss()
        }
        btnSale?.setOnClickListener {
            mFirebaseAnalytics.logEvent(SALE_VIP_CLICK, Bundle())
            YandexMetrica.reportEvent(SALE_VIP_CLICK)
            (activity as? MainActivity)?.chooseVip()
        }
        adapter = getKoin()
            .get<FragmentStateAdapter> { parametersOf(childFragmentManager, lifecycle) }
            .apply {
                setItems(listOf(
                    SalePage0Fragment::class.java,
                    SalePage1Fragment::class.java))
            }
        vpPager.adapter = adapter
        // With state saving off, the pager does not restore its own state, and pages come from the
        // adapter's item list.
        vpPager.isSaveEnabled = false
        // The empty configuration gives tabs no text or icon; the mediator only keeps the tab
        // count and selection in step with the pager.
        TabLayoutMediator(tabLayout, vpPager) { _, _ -> }.attach()
        tvDetail.setOnClickListener {
            activity?.navigate<WebViewActivity>(WebViewScreenStatus.ACTION_PREMIUM_DETAIL.toString())
        }
        tvDetail.isGone = true
        // This first handler is replaced whenever initBilling runs, which happens as soon as the
        // content observer assigns skuDetails.
        llChoose?.setOnClickListener {
            initBilling(null)
            (activity as? MainActivity)?.chooseVip()
        }

        mFirebaseAnalytics.logEvent(REPORT_EVENT, Bundle())
        YandexMetrica.reportEvent(REPORT_EVENT)

        (activity as? MainActivity)?.apply {
            getContentForSale().observe(viewLifecycleOwner, { content ->
                this@PaywallDialog.skuDetails = content
            })

            // Billing results are mapped in four ways: success closes the dialog, a cancel or
            // already-owned result restores the price, null re-renders, and any other code closes
            // the dialog after an optional toast.
            getBillingError().observe(viewLifecycleOwner, { error ->
                when(error) {
                    // Resetting to the loading state before dismissing keeps a later reopen from
                    // showing the old price until new details arrive.
                    BillingResponseCode.OK -> {
                        initBilling(null)
                        dismiss()
                    }
                    // A click on the row already switched the area to loading, so it is redrawn
                    // with the last known details to make the price clickable again.
                    BillingResponseCode.USER_CANCELED, BillingResponseCode.ITEM_ALREADY_OWNED -> {
                        activity?.toast(R.string.cancel_action)?.show()
                        initBilling(this@PaywallDialog.skuDetails)
                    }
                    null -> {
                        initBilling(this@PaywallDialog.skuDetails)
                    }
                    else -> {
                        if (showError) {
                            activity?.toast(
                                this@PaywallDialog.getString(R.string.common_google_play_services_unknown_issue, this@PaywallDialog.getString(R.string.app_name)))?.show()
                        }
                        initBilling(null)
                        dismiss()
                    }
                }
            })
        } ?: throw UnsupportedOperationException("Error activity. Only MainActivity!")
    }

    override fun show(manager: FragmentManager, tag: String?) {
        showError = true
        super.show(manager, tag)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        showError = true
        return super.show(transaction, tag)
    }

    /**
     * Both branches run independently on the same argument. With details, the price text is shown,
     * the row and sale button are revealed, and the shimmer stops. With null, the row is hidden
     * with isInvisible, which keeps its layout space, while the sale button is hidden with isGone.
     * A click on the priced row calls initBilling(null) first, so loading is shown while the
     * purchase runs.
     */
    private fun initBilling(skuDetails: SkuDetails?) {
        skuDetails?.apply {
            tvChoose2?.text = price
            llChoose?.isVisible = true
            animationViewChoose?.isVisible = true
            llChoose?.setOnClickListener {
                initBilling(null)
                mFirebaseAnalytics.logEvent(VIP_CLICK, Bundle())
                YandexMetrica.reportEvent(VIP_CLICK)
                (activity as? MainActivity)?.chooseVip()
            }
            shimmerLoading?.isGone = true
            shimmerLoading?.stopShimmer()
            btnSale?.isVisible = true
        }

        if (null == skuDetails) {
            llChoose?.isInvisible = true
            animationViewChoose?.isInvisible = true
            llChoose?.setOnClickListener {
                activity?.toast(R.string.loading)?.show()
            }
            shimmerLoading?.isVisible = true
            shimmerLoading?.startShimmer()
            btnSale?.isGone = true
        }
    }

    // Counts requests per key; the delayed show is scheduled only while no key is held at zero.
    fun autoShow(key: String, manager: FragmentManager, tag: String = this.javaClass.simpleName) {
        if (autoShow.containsKey(key)) {
            autoShow[key] = autoShow[key]!!.inc()
        } else {
            autoShow[key] = 1
        }
        // Worked example: with the map at {"a":0} after autoDismiss, calling autoShow("b") gives
        // {"a":0,"b":1}; the filter finds "a", so nothing is scheduled.
        val map = autoShow.filter { it.value == 0 }
        if (map.isEmpty()) {
            // Cancelling the pending job restarts the delay, so repeated requests produce one
            // show.
            autoShowLaunch?.cancel()
            autoShowLaunch = GlobalScope.launch(Dispatchers.Main) {
                delay(autoShowDelay)
                // After firing, every positive counter drops by one, so a single request per key
                // returns that key to 0.
                autoShow.filter { it.value > 0 }.forEach {
                    autoShow[it.key] = it.value.dec()
                }
                showError = false
                // Calling the base show skips this class's overrides, which would reset showError
                // to true.
                super@PaywallDialog.show(manager, tag)
            }
        }
    }

    /**
     * Only pending auto shows are cancelled; a dialog already on screen stays open. The count is
     * reduced by minus and clamped at 0. Examples: {"a":3} with minus 2 becomes 1, and a further
     * call with minus 1 becomes 0. An unknown key is added at 0, which blocks later scheduling for
     * other keys.
     */
    fun autoDismiss(
        key: String? = null,
        minus: Int = 1
    ) {
        autoShowLaunch?.cancel()
        if (null != key) {
            if (autoShow.containsKey(key)) {
                if (autoShow[key]!! > 0) {
                    if (autoShow[key]!! > minus) {
                        autoShow[key] = autoShow[key]!!.minus(minus)
                    } else {
                        autoShow[key] = 0
                    }
                }
            } else {
                autoShow[key] =  0
            }
        }
    }

    fun autoDismissAll(key: String? = null) {
        // Int.MAX_VALUE always takes the clamp branch for a positive count, so the count becomes 0
        // without any subtraction overflow.
        autoDismiss(key, Int.MAX_VALUE)
    }

    companion object {
        private const val REPORT_EVENT = "paywall_dialog"
        private const val VIP_CLICK = "paywall_dialog_vip_click"
        private const val SALE_VIP_CLICK = "paywall_dialog_sale_vip_click"
    }
}
