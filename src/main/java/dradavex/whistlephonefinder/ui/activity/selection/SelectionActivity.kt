/*
 * Shows a selectable list for one of four settings, picked by the starting intent's action, and
 * puts ads around moving through it. setTag maps the action to a title and to a Koin-provided item
 * list registered under that action's name. For the melody action, setCategory opens nested
 * categories and pushes each onto mCategory, and a back press pops that stack before it leaves the
 * screen. Every back press goes through showInterstitialAd first. The premium LiveData decides
 * whether the ad library, banner and app-open manager are set up or torn down, and lifecycle
 * callbacks pass start, stop and destroy on to both the adapter and the ad view.
 */
package dradavex.whistlephonefinder.ui.activity.selection

import android.util.TypedValue
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.futured.hauler.DragDirection
import app.futured.hauler.HaulerView

import com.google.android.exoplayer2.ExoPlayer

import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.App
import dradavex.whistlephonefinder.application.model.Premium
import dradavex.whistlephonefinder.application.setting.SettingAdPer
import dradavex.whistlephonefinder.extensions.android.activity.AdContract
import dradavex.whistlephonefinder.extensions.android.activity.BaseActivity
import dradavex.whistlephonefinder.extensions.android.activity.SettingActivityContract
import dradavex.whistlephonefinder.extensions.android.activity.navigate
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter
import dradavex.whistlephonefinder.extensions.android.viewmodel.SettingsMutableViewModel
import dradavex.whistlephonefinder.ui.activity.paywall.PaywallActivity

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

import su.telmetro.admoblib.AdMobLib
import su.telmetro.admoblib.adformat.native_.Native
import su.telmetro.admoblib.widget.AdCloseView

class SelectionActivity : BaseActivity(R.layout.activity_selection), SettingActivityContract,
    AdContract {

    //region Contract
    override val settingViewModel: SettingsMutableViewModel by viewModel()

    /**
     * Created lazily by the premium observer and set back to null when premium reaches STEP2.
     */
    override var mAdMobLib: AdMobLib? = null
    /**
     * Handed to settingViewModel.release in onDestroy.
     */
    override var mExoPlayer: ExoPlayer? = null
    override val mSettingAdPer: SettingAdPer by inject()
    //endregion

    private val adCloseView: AdCloseView? by bindNullable(R.id.ad_close_view)

    private val tvTitle: TextView by bind(R.id.tv_title)
    private val rvContent: RecyclerView by bind(R.id.rv_content)
    private var adapter: RecyclerViewAdapter? = null

    /**
     * The action currently shown. Only setTag assigns it, always to one of the four constants, and
     * setCategory branches on it.
     */
    private var mTag: String? = null
    /**
     * Stack of opened melody category names, with the shown category last. When it is empty, the
     * screen is at the root list.
     */
    private val mCategory = mutableListOf<String>()

    companion object {
        const val ACTION_THEME = "dradavex.whistlephonefinder.action.THEME"
        const val ACTION_VIBRATION = "dradavex.whistlephonefinder.action.VIBRATION"
        const val ACTION_FLASHLIGHT = "dradavex.whistlephonefinder.action.FLASHLIGHT"
        const val ACTION_MELODY = "dradavex.whistlephonefinder.action.MUSIC"
    }

    override fun onBackPressed() {
        // Trace: with the stack at [a, b], back removes b, pops a, and setCategory(a) adds a
        // again, leaving [a]. With [a], the pop returns null, so setCategory(null) falls through
        // to setTag and shows the root melody list.
        if (mCategory.size == 0) {
            showInterstitialAd {
                super.onBackPressed()
                this.overridePendingTransition(R.anim.abc_fade_in, R.anim.slide_out_bottom)
            }
        } else {
            showInterstitialAd {
                mCategory.remove(mCategory.lastOrNull())
                // setCategory adds the category it opens, so the new last one is taken off first.
                setCategory(mCategory.removeLastOrNull())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        adapter?.onStart()
        this.adCloseView?.let { restoreAd(it) }
    }

    override fun onPause() {
        super.onPause()
        adapter?.onStop()
        this.adCloseView?.let { hideAd(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter?.onDestroy()
        this.adCloseView?.let { destroyAd(it) }
        settingViewModel.release(this, mExoPlayer)
    }

    override fun afterCreate() {

        findViewById<ImageButton>(R.id.btn_back).setOnClickListener { onBackPressed() }

        // The adapter comes from Koin with this activity as its parameter, so it must be set
        // before the list is filled.
        adapter = get { parametersOf(this) }
        rvContent.layoutManager = LinearLayoutManager(this)
        rvContent.adapter = adapter
        // A missing or unrecognised action makes setTag throw, so this activity has to be started
        // with one of the four action constants.
        setTag(intent.action)

        adCloseView?.setOnClickListener {
            this.navigate<PaywallActivity>()
        }

        // Runs on every premium change, so both branches have to be safe to repeat.
        settingViewModel.premium.observe(this, { premium ->
            if (premium == Premium.STEP2) {
                mAdMobLib?.destroy()
                mAdMobLib = null
                (application as? App)?.appOpenManager?.destroy()
            } else {
                // The ad library is built only once, so later emissions below STEP2 just set up
                // the banner and app-open manager again.
                if (mAdMobLib == null) {
                    mAdMobLib = get()
                    mAdMobLib?.init(
                        this,
                        Native::class, 5
                    )
                }
                this.adCloseView?.let { initBanner(it) }
                (application as? App)?.appOpenManager?.init()
            }
        })

        // Only a downward drag closes the screen, using the same exit animation as the back path.
        this.findViewById<HaulerView>(R.id.haulerView).setOnDragDismissedListener {
            when (it) {
                DragDirection.DOWN -> {
                    this.finish()
                    this.overridePendingTransition(R.anim.abc_fade_in, R.anim.slide_out_bottom)
                }
                else -> {
                }
            }
        }
    }

    /**
     * The default argument reapplies the current tag, which setCategory relies on to return to the
     * root list.
     */
    private fun setTag(tag: String? = mTag) {
        // Drops the rows currently laid out before the item list is replaced.
        rvContent.layoutManager?.removeAllViews()
        when (tag) {
            ACTION_THEME -> {
                mTag = ACTION_THEME
                findViewById<ConstraintLayout>(R.id.cl_content)
                    .setBackgroundColor(getColorFromAttr(R.attr.colorPrimaryVariant))
                tvTitle.setText(R.string.Settings_Theme)
                adapter?.setItems(get(named(ACTION_THEME)))
            }
            ACTION_VIBRATION -> {
                mTag = ACTION_VIBRATION
                tvTitle.setText(R.string.Settings_Vibration)
                adapter?.setItems(get(named(ACTION_VIBRATION)))
            }
            ACTION_FLASHLIGHT -> {
                mTag = ACTION_FLASHLIGHT
                tvTitle.setText(R.string.Settings_Flashlight)
                adapter?.setItems(get(named(ACTION_FLASHLIGHT)))
            }
            ACTION_MELODY -> {
                mTag = ACTION_MELODY
                tvTitle.setText(R.string.Music_Choose)
                // The root melody list is requested with a null parameter, whereas category lists
                // pass the category name.
                adapter?.setItems(get(named(ACTION_MELODY)) { parametersOf(null) })
            }
            else -> throw NullPointerException("Error empty action!")
        }
    }

    fun setCategory(category: String? = mCategory.lastOrNull()) {
        rvContent.layoutManager?.removeAllViews()

        when (mTag) {
            ACTION_MELODY -> {

                // The category is a string resource name, which the getString overload below turns
                // into a title.
                category?.let {
                    mCategory.add(it)
                    tvTitle.text = getString(it)
                    adapter?.setItems(get(named(ACTION_MELODY)) { parametersOf(it) })
                }
                if (category == null) {
                    setTag()
                }

            }
            else -> {
                // Other actions have no categories, so the request only reloads that action's own
                // list.
                setTag()
            }
        }


    }

    private fun getColorFromAttr(
        attrColor: Int,
        typedValue: TypedValue = TypedValue(),
        resolveRefs: Boolean = true
    ): Int {
        theme.resolveAttribute(attrColor, typedValue, resolveRefs)
        // With references resolved, data holds the final value, which for a colour attribute is
        // the colour int.
        return typedValue.data
    }

    // Resolves a string resource by its name; falls back to the name itself when not found
    private fun getString(key: String, vararg formatArgs: Any): String {
        // getIdentifier returns 0 for an unknown name, which is what the id > 0 check detects.
        val id = resources.getIdentifier(key, "string", packageName)
        return if (id > 0) getString(id, *formatArgs) else key
    }

}
