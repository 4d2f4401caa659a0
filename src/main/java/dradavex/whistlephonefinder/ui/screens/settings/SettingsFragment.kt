/*
 * Fills a RecyclerView with the items of the view model's current SettingsScreenStatus and drives
 * an ad banner through the host activity. Each premium change rewrites the status, which triggers
 * the status observer to replace the rows. Start, stop and destroy are forwarded to both the
 * adapter and the ad.
 */
package dradavex.whistlephonefinder.ui.screens.settings

import android.os.Bundle
import android.widget.ImageButton

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.config.SCREEN_STATUS
import dradavex.whistlephonefinder.application.model.Premium
import dradavex.whistlephonefinder.extensions.android.activity.AdContract
import dradavex.whistlephonefinder.extensions.android.activity.BaseActivity
import dradavex.whistlephonefinder.extensions.android.activity.navigate
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter
import dradavex.whistlephonefinder.extensions.android.fragment.BaseFragment
import dradavex.whistlephonefinder.ui.activity.main.MainActivity
import dradavex.whistlephonefinder.ui.activity.paywall.PaywallActivity
import dradavex.whistlephonefinder.ui.screens.settings.model.SettingsScreenStatus

import org.koin.android.ext.android.get
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import su.telmetro.admoblib.widget.AdCloseView

class SettingsFragment : BaseFragment(R.layout.fragment_settings) {

    /**
     * A Koin view model scoped to this fragment. Its status decides which rows are shown.
     */
    private val settingsViewModel: SettingsViewModel by viewModel()

    /**
     * Created only in attachAdapters and replaced when the view is recreated.
     */
    private var adapter: RecyclerViewAdapter? = null

    /**
     * Views bound by id. Any of them may be absent, so each use goes through a safe call.
     */
    private val adCloseView: AdCloseView? by bindNullable(R.id.ad_close_view)
    private var btnBack: ImageButton? by bindNullable(R.id.btn_back)
    private var rvContent: RecyclerView? by bindNullable(R.id.rv_content)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A status passed in here is only a starting value. The premium observer later overwrites
        // it with PRIVATE or DEFAULT.
        if (arguments != null) {
            // The cast fails if SCREEN_STATUS is missing or not a SettingsScreenStatus whenever
            // any arguments bundle is present.
            settingsViewModel.setScreenStatus(arguments?.get(SCREEN_STATUS) as SettingsScreenStatus)
        }
    }

    override fun afterCreateView() {
        attachListeners()
        attachAdapters()
        attachObservers()
    }

    /**
     * The ad calls are skipped if the host activity does not implement AdContract.
     */
    override fun onStart() {
        super.onStart()

        adapter?.onStart()
        adCloseView?.let { (activity as? AdContract)?.restoreAd(it) }
    }

    override fun onStop() {
        super.onStop()

        adapter?.onStop()
        adCloseView?.let { (activity as? AdContract)?.hideAd(it) }
    }

    /**
     * Releases the adapter and the ad when the fragment itself is destroyed, not just its view.
     */
    override fun onDestroy() {
        super.onDestroy()

        adapter?.onDestroy()
        adCloseView?.let { (activity as? AdContract)?.destroyAd(it) }
    }

    private fun attachListeners() {
        btnBack?.setOnClickListener { activity?.onBackPressed() }

        // Shows the paywall dialog when hosted by MainActivity and otherwise opens
        // PaywallActivity. It does nothing if the host is neither.
        adCloseView?.setOnClickListener {
            val mainActivity = activity as? MainActivity
            if (mainActivity != null) {
                mainActivity.showPaywallDialog()
            } else {
                (activity as? BaseActivity)?.navigate<PaywallActivity>()
            }
        }
    }

    private fun attachAdapters() {
        // The adapter comes from Koin with the fragment context as parameter; it must exist before
        // observers call setItems. A recreated view releases the previous view's adapter first.
        adapter?.onDestroy()
        adapter = get {
            parametersOf(context)
        }

        rvContent?.layoutManager = LinearLayoutManager(context)
        rvContent?.adapter = adapter
    }

    private fun attachObservers() {
        // Drops the laid-out child views before the adapter receives the new status's items.
        settingsViewModel.status.observe(viewLifecycleOwner, { status ->
            rvContent?.layoutManager?.removeAllViews()
            adapter?.setItems(status.items)
        })

        // Each emission sets the status and so rebuilds the list. For example, STEP2 selects
        // PRIVATE and destroys the ad, while any other value selects DEFAULT and sets up the
        // banner.
        settingsViewModel.premium.observe(viewLifecycleOwner, { premium ->
            if (premium == Premium.STEP2) {
                settingsViewModel.setScreenStatus(SettingsScreenStatus.PRIVATE)
                adCloseView?.let { (activity as? AdContract)?.destroyAd(it) }
            } else {
                settingsViewModel.setScreenStatus(SettingsScreenStatus.DEFAULT)
                adCloseView?.let { (activity as? AdContract)?.initBanner(it) }
            }
        })
    }

}
