/*
 * Shows a swipeable series of splash pages from SplashViewModel in a ViewPager2, with a tab
 * indicator, a next button and close controls. initUi binds the views and builds the adapter and
 * page callback once per view. onStart then attaches the listeners, loads the view model's screens
 * into the adapter and restores the saved step, and onStop detaches all of it. Page selections
 * feed back into the view model's step, and updatePage decides which controls show for the current
 * page and page count.
 */
package dradavex.whistlephonefinder.ui.screens.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.config.SCREEN_STATUS
import org.koin.android.ext.android.getKoin
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class SplashFragment: Fragment(), View.OnClickListener {
    private val splashViewModel by viewModel<SplashViewModel>()

    private lateinit var tvClose: TextView
    private lateinit var btnClose: ImageButton
    private lateinit var btnNext: ImageButton
    private lateinit var animationViewNext: LottieAnimationView
    private lateinit var vpPager: ViewPager2
    private lateinit var adapter: SplashAdapter
    private lateinit var tabLayout: TabLayout
    /**
     * Created once in initUi and registered in onStart and unregistered in onStop, so both calls
     * must use this same instance.
     */
    private lateinit var onPageChangeCallback: ViewPager2.OnPageChangeCallback


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing SCREEN_STATUS key yields 0, which is SPLASH_TYPE_LOAD.
            splashViewModel.type = it.getInt(SCREEN_STATUS)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_splash, container, false)
        return initUi(view)
    }

    override fun onStart() {
        super.onStart()
        tvClose.setOnClickListener(this)
        btnClose.setOnClickListener(this)
        btnNext.setOnClickListener(this)
        vpPager.registerOnPageChangeCallback(onPageChangeCallback)
        // Applies the current screens value right away. With more than one screen the pager jumps
        // to the stored step; otherwise, including an empty list, updatePage(0) hides the
        // controls.
        splashViewModel.screens.value?.let {
            adapter.setItems(it)
            if(it.count() > 1){
                splashViewModel.step.value?.let { step ->
                    vpPager.setCurrentItem(step)
                    updatePage(step)
                }
            } else {
                updatePage(0)
            }
        }
        // Observed from onStart and removed in onStop, so each start has one observer.
        splashViewModel.screens.observe(viewLifecycleOwner) {
            adapter.setItems(it)
            if(it.count() > 1){
                splashViewModel.step.value?.let { step ->
                    vpPager.setCurrentItem(step)
                    updatePage(step)
                }
            } else {
                updatePage(0)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        tvClose.setOnClickListener(null)
        btnClose.setOnClickListener(null)
        btnNext.setOnClickListener(null)
        vpPager.unregisterOnPageChangeCallback(onPageChangeCallback)
        splashViewModel.screens.removeObservers(viewLifecycleOwner)
    }

    private fun initUi(root: View): View {
        tvClose = root.findViewById(R.id.tv_close)
        btnClose = root.findViewById(R.id.btn_close)
        btnNext = root.findViewById(R.id.btn_next)
        animationViewNext = root.findViewById(R.id.animationView_next)

        vpPager = root.findViewById(R.id.vp2_pager)
        // The child fragment manager and this fragment's lifecycle are passed as parameters to the
        // Koin definition that builds SplashAdapter.
        adapter = getKoin()
            .get<SplashAdapter> {
                parametersOf(
                    childFragmentManager,
                    lifecycle
                )
            }
        vpPager.adapter = adapter

        tabLayout = root.findViewById(R.id.tab_layout)
        // The empty configure block leaves the tabs without text or icons, so the tab row only
        // marks the current page and follows the pager's page count.
        TabLayoutMediator(tabLayout, vpPager) { _, _ -> }.attach()


        onPageChangeCallback = object: ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The step is recorded only when there are several pages, so a single-page list
                // never overwrites the saved step; updatePage still runs for every selection.
                if (vpPager.adapter != null && vpPager.adapter!!.itemCount > 1) {
                    splashViewModel.step(position)
                }
                updatePage(position)
            }
        }

        return root
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_close, R.id.btn_close -> {
                // Close goes to the main screen unless the pager has an adapter and the type is
                // SPLASH_TYPE_STEPS; in that case it only switches the type to SPLASH_TYPE_LOAD
                // and stays on this screen.
                if (vpPager.adapter == null || splashViewModel.type != SPLASH_TYPE_STEPS) {
                    findNavController().run {
                        // Navigating only while still on nav_splash stops a repeated tap from
                        // firing the action from another destination, where the Navigation
                        // component would throw.
                        if (currentDestination != null && currentDestination?.id == R.id.nav_splash) {
                            navigate(R.id.action_splashFragment_to_mainFragment)
                        }
                    }
                } else {
                    splashViewModel.type = SPLASH_TYPE_LOAD
                }
            }

            R.id.btn_next -> {
                try {
                    // Moves one page forward; any exception from the pager is printed and
                    // swallowed.
                    vpPager.setCurrentItem(vpPager.currentItem + 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Shows or hides the close, next, tab and animation controls for the given page. With 3 pages,
     * position 2 gives 2 + 1 == 3, so it is the last page: the next button and the animation hide
     * while close and tabs stay visible. Position 0 or 1 shows all of them.
     */
    private fun updatePage(position: Int){
        if (vpPager.adapter != null) {
            if (vpPager.adapter!!.itemCount > 1) {
                if (position + 1 == vpPager.adapter!!.itemCount) {
                    btnNext.visibility = View.GONE
                    with(animationViewNext) {
                        pauseAnimation()
                        visibility = View.GONE
                    }
                } else {
                    btnNext.visibility = View.VISIBLE
                    with(animationViewNext) {
                        playAnimation()
                        visibility = View.VISIBLE
                    }
                }
                tvClose.visibility = View.VISIBLE
                btnClose.visibility = View.VISIBLE
                tabLayout.visibility = View.VISIBLE

                vpPager.isUserInputEnabled = true
            } else {
                with(tvClose) { visibility = View.GONE }
                with(btnClose) { visibility = View.GONE }
                with(btnNext) { visibility = View.GONE }
                with(tabLayout) { visibility = View.GONE }
                with(animationViewNext) {
                    pauseAnimation()
                    visibility = View.GONE
                }
                vpPager.isUserInputEnabled = false
            }
        }

        // Without an adapter the controls are hidden as well, but the swipe setting is left
        // unchanged.
        if (vpPager.adapter == null) {
            with(tvClose) { visibility = View.GONE }
            with(btnClose) { visibility = View.GONE }
            with(btnNext) { visibility = View.GONE }
            with(tabLayout) { visibility = View.GONE }
            with(animationViewNext) {
                pauseAnimation()
                visibility = View.GONE
            }
        }
    }
}
