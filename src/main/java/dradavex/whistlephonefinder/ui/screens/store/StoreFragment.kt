/*
 * Drives a store screen from the view model's status. It forwards the host MainActivity's product
 * details and billing errors into that view model. Each status the view model emits redraws the
 * buy row and the shimmer placeholder. LOAD shows the price and a buy button that starts the
 * purchase through the activity. OK and ERROR send the user back to the main fragment.
 */
package dradavex.whistlephonefinder.ui.screens.store

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import com.android.billingclient.api.BillingClient
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.yandex.metrica.YandexMetrica
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.config.SCREEN_STATUS
import dradavex.whistlephonefinder.application.config.WebViewScreenStatus
import dradavex.whistlephonefinder.extensions.android.activity.BaseActivity
import dradavex.whistlephonefinder.extensions.android.activity.navigate
import dradavex.whistlephonefinder.extensions.android.activity.toast
import dradavex.whistlephonefinder.extensions.android.fragment.BaseFragment
import dradavex.whistlephonefinder.ui.activity.main.MainActivity
import dradavex.whistlephonefinder.ui.activity.webview.WebViewActivity
import dradavex.whistlephonefinder.ui.screens.store.model.StoreScreenStatus
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class StoreFragment : BaseFragment(R.layout.fragment_store) {

    /**
     * Holds the screen status observed below, plus the skuDetails and billingError values that
     * afterCreateView fills from the activity.
     */
    private val storeViewModel: StoreViewModel by viewModel()
    private val mFirebaseAnalytics: FirebaseAnalytics by inject()

    private val btnBack: ImageButton by bind(R.id.btn_back)
    private val shimmerLoading: ShimmerFrameLayout by bind(R.id.shimmer_loading)
    private val animationViewChoose: LottieAnimationView by bind(R.id.animationView_choose)
    private val llChoose: LinearLayout by bind(R.id.ll_choose)
    private val tvChoose2: TextView by bind(R.id.tv_choose2)
    private val tvDetail: TextView by bind(R.id.tv_detail)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The cast is unchecked. Arguments without a SCREEN_STATUS entry, or holding another
            // type, throw here. With no arguments bundle at all, the view model keeps its own
            // starting status.
            storeViewModel.setScreenStatus(it[SCREEN_STATUS] as StoreScreenStatus)
        }
    }

    override fun afterCreateView() {
        btnBack.setOnClickListener {
            activity?.onBackPressed()
        }

        tvDetail.setOnClickListener {
            context?.apply {
                (this as? BaseActivity)?.navigate<WebViewActivity>(WebViewScreenStatus.ACTION_PREMIUM_DETAIL.toString())
            }
        }
        tvDetail.visibility = View.GONE

        // The sale content, billing errors and chooseVip all come from MainActivity, so any other
        // host fails fast here instead of leaving the screen without data.
        val mainActivity = activity as? MainActivity
            ?: throw UnsupportedOperationException("Error activity. Only MainActivity!")

        mainActivity.apply {
            // These observers are tied to the view's lifecycle, so they stop when the view is
            // destroyed and are registered again on the next afterCreateView. The LOAD branch
            // later reads skuDetails.price from the value stored here.
            getContentForSale().observe(viewLifecycleOwner) { storeViewModel.skuDetails = it }
            getBillingError().observe(viewLifecycleOwner) { storeViewModel.billingError = it }
        }

        // Logs the same screen-open event to both analytics services each time the view is
        // created.
        mFirebaseAnalytics.logEvent(REPORT_EVENT, Bundle())
        YandexMetrica.reportEvent(REPORT_EVENT)
        // A LiveData observer also receives the current value when it subscribes, so a recreated
        // view redraws straight into the latest status.
        storeViewModel.status.observe(viewLifecycleOwner) { storeScreenStatus ->
            when (storeScreenStatus) {
                // OK leaves the store. A Navigation action that isn't valid from the current
                // destination throws, so the check skips navigating when a replayed status arrives
                // after the store is no longer shown.
                StoreScreenStatus.OK -> {
                    llChoose.visibility = View.INVISIBLE
                    animationViewChoose.visibility = View.INVISIBLE
                    // Replaces any purchase listener set in a LOAD state, so taps while hidden
                    // only show the loading toast.
                    llChoose.setOnClickListener { activity?.toast(R.string.loading)?.show() }
                    shimmerLoading.visibility = View.VISIBLE
                    shimmerLoading.startShimmer()
                    findNavController().let {
                        val destinationId = it.currentDestination?.id
                        if (destinationId != null && destinationId == R.id.nav_store) {
                            it.navigate(R.id.action_storeFragment_to_mainFragment)
                        }
                    }
                }
                StoreScreenStatus.LOAD -> {
                    // LOAD expects skuDetails to have been forwarded already, because the non-null
                    // assertion throws when it is still null.
                    tvChoose2.text = storeViewModel.skuDetails!!.price

                    llChoose.visibility = View.VISIBLE
                    animationViewChoose.visibility = View.VISIBLE
                    llChoose.setOnClickListener {
                        // Setting LOADING first sends the observer to the else branch, which hides
                        // the button and swaps its listener, so repeated taps don't start
                        // chooseVip again.
                        storeViewModel.setScreenStatus(StoreScreenStatus.LOADING)
                        mFirebaseAnalytics.logEvent(VIP_CLICK, Bundle())
                        YandexMetrica.reportEvent(VIP_CLICK)
                        (activity as? MainActivity)?.chooseVip()
                    }
                    shimmerLoading.visibility = View.GONE
                    shimmerLoading.stopShimmer()
                }
                StoreScreenStatus.ERROR -> {
                    llChoose.visibility = View.INVISIBLE
                    animationViewChoose.visibility = View.INVISIBLE
                    llChoose.setOnClickListener { activity?.toast(R.string.loading)?.show() }
                    shimmerLoading.visibility = View.VISIBLE
                    shimmerLoading.startShimmer()
                    // The message is formatted with the app name as its argument.
                    activity?.toast(getString(R.string.common_google_play_services_unknown_issue,
                        getString(R.string.app_name)))?.show()
                    storeViewModel.billingError = BillingClient.BillingResponseCode.USER_CANCELED
                    // Same guarded return to the main fragment as in OK, after the error toast.
                    findNavController().let {
                        val destinationId = it.currentDestination?.id
                        if (destinationId != null && destinationId == R.id.nav_store) {
                            it.navigate(R.id.action_storeFragment_to_mainFragment)
                        }
                    }
                }
                else -> {
                    // Any other status, including the LOADING set when the buy button is tapped,
                    // shows the shimmer placeholder and disables buying.
                    llChoose.visibility = View.INVISIBLE
                    animationViewChoose.visibility = View.INVISIBLE
                    llChoose.setOnClickListener { activity?.toast(R.string.loading)?.show() }
                    shimmerLoading.visibility = View.VISIBLE
                    shimmerLoading.startShimmer()
                }
            }
        }
    }

    companion object {

        /**
         * Event names are sent unchanged to both Firebase Analytics and YandexMetrica.
         */
        private const val REPORT_EVENT = "store_fragment"
        private const val VIP_CLICK = "store_fragment_vip_click"
    }
}
