/*
 * A RecyclerView item holder that previews one theme, identified by `key`, and lets the user
 * choose it. On attach it randomizes the sample controls, starts a timer that periodically plays a
 * click hint on the UI thread, and starts observing the theme setting. On detach it stops both.
 * Each setting update calls `toggle` with whether the emitted item's name equals `key`, which sets
 * the button text, the tint and the Lottie animation state. A button tap asks a host implementing
 * ThemeContract to apply this theme, or `setting.items[0]` when this theme is already chosen.
 */
package dradavex.whistlephonefinder.ui.activity.selection.items

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.google.android.material.button.MaterialButton
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter
import dradavex.whistlephonefinder.ui.views.ButtonStartS
import dradavex.whistlephonefinder.ui.views.SeekArcMusicS
import dradavex.whistlephonefinder.ui.views.SeekArcSensitivityS
import dradavex.whistlephonefinder.ui.views.SwitchFlashlightS
import dradavex.whistlephonefinder.ui.views.SwitchVibrationS
import java.util.Timer

class SettingTheme(
        private val context: Context, itemView: View,
        private val key: String,
        private val setting: dradavex.whistlephonefinder.application.setting.SettingTheme
) : RecyclerViewAdapter.ItemHolder(itemView), Observer<dradavex.whistlephonefinder.application.setting.SettingTheme.Item> {

    /**
     * True while this row shows its theme as chosen; only `toggle` writes it.
     */
    private var mIsChoose = false
    /**
     * Non-null while attached; `onAttached` builds a timer only when this is null, so repeated
     * attaches do not stack timers.
     */
    private var timer: Timer? = null

    private val btnChoose: MaterialButton = itemView.findViewById(R.id.btn_choose)
    private val animationViewChoose: LottieAnimationView = itemView.findViewById(R.id.animationView_choose)
    private val btnStart: ButtonStartS = itemView.findViewById(R.id.btn_start)
    private var viewVibrationSwitch: SwitchVibrationS? = null
    private var viewFlashlightSwitch: SwitchFlashlightS? = null
    private var saMusicChoose: SeekArcMusicS? = null
    private var saSensitivityChoose: SeekArcSensitivityS? = null

    private val ivClick: ImageView = itemView.findViewById(R.id.iv_click)
    /**
     * Fades in over 1000 ms, then reverses once (REVERSE, repeatCount 1), so one run lasts 2000
     * ms.
     */
    private val animClick: Animation = AlphaAnimation(0.0f, 1.0f)

    var textChoose: Int = R.string.Settings_Choose
    var textNotChoose: Int = R.string.Settings_Selected

    var colorChoose: Int = R.color.button_start
    var colorNotChoose: Int = R.color.buttons
    var colorNotChooseAttr: Int = R.attr.colorSecondary

    init {
        // Each optional view is looked up in its own try, so one failing lookup leaves only that
        // field null; later uses go through `?.`.
        try {
            viewVibrationSwitch = itemView.findViewById<SwitchVibrationS>(R.id.ll_vibration)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            viewFlashlightSwitch = itemView.findViewById<SwitchFlashlightS>(R.id.ll_flashlight)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            saMusicChoose = itemView.findViewById<SeekArcMusicS>(R.id.sa_music)
            // Disabled so the preview arcs cannot be dragged.
            saMusicChoose?.isSeekArcEnabled = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            saSensitivityChoose = itemView.findViewById<SeekArcSensitivityS>(R.id.sa_sensitivity)
            saSensitivityChoose?.isSeekArcEnabled = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        animClick.duration = 1000
        animClick.repeatMode = Animation.REVERSE
        animClick.repeatCount = 1
        animClick.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                ivClick.visibility = View.INVISIBLE

            }

            override fun onAnimationEnd(animation: Animation) {
            }

            override fun onAnimationRepeat(animation: Animation) {
                // The repeat fires at the midpoint, when the hint is fully shown, so the start
                // button flips once per timer tick.
                btnStart.toggle()
            }
        })
    }

    override fun onBind(context: Context) {
        btnChoose.setOnClickListener {
            (context as? dradavex.whistlephonefinder.application.setting.SettingTheme.ThemeContract)?.let { contract ->
                if (mIsChoose) {
                    // Tapping the chosen theme applies the first entry instead of re-applying this
                    // key.
                    contract.setTheme(setting.items[0])
                    return@setOnClickListener
                }
                contract.setTheme(key)
            }
        }
    }

    override fun onAttached(context: Context) {
        // Random preview state for the theme sample
        viewVibrationSwitch?.switchFast((-1..1).random() == 1)
        viewFlashlightSwitch?.switchFast((-1..1).random() == 1)
        // Gives a progress between 0.40 and 0.75.
        saMusicChoose?.progress = (40..75).random() / 100f
        saSensitivityChoose?.progress = (40..75).random() / 100f

        if (timer == null) {
            timer?.cancel()
            (context as? Activity)?.let {
                val randomDelay = (1000..3000).random()
                val randomPeriod = (3000..5578).random()
                // Starts after 1000–3000 ms and repeats every 3000–5578 ms on a non-daemon thread
                // named after `key`.
                timer = kotlin.concurrent.timer(key, false, randomDelay.toLong(), randomPeriod.toLong()) {
                    it.runOnUiThread {
                        ivClick.startAnimation(animClick)
                    }
                }
            }
        }
        // `observeForever` is not bound to a lifecycle, so `onDetached` must remove this observer.
        setting.observeForever(this)
    }

    override fun onDetached(context: Context) {
        timer?.cancel()
        timer = null
        setting.removeObserver(this)
    }

    override fun onChanged(item: dradavex.whistlephonefinder.application.setting.SettingTheme.Item?) {
        // A null item gives a null name, which never equals `key`, so the row shows as not chosen.
        toggle(item?.name == key)
    }

    val isChoose: Boolean
        get() = mIsChoose

    /**
     * With no argument, `toggle` flips the current state.
     */
    fun toggle(toggle: Boolean = !mIsChoose) {
        if (toggle) {
            // The chosen state holds the animation on its last frame; the other state plays it
            // again.
            animationViewChoose.pauseAnimation()
            animationViewChoose.progress = 1f
            btnChoose.setText(textNotChoose)
            // The chosen state shows `textNotChoose`, tinted with the theme attribute resolved
            // through `context.theme`.
            setColor(getColorFromAttr(colorNotChooseAttr))
        } else {
            animationViewChoose.playAnimation()
            btnChoose.setText(textChoose)
            setColorRes(colorChoose)
        }
        mIsChoose = toggle
    }

    private fun getColorFromAttr(
            attrColor: Int, typedValue: TypedValue = TypedValue(),
            resolveRefs: Boolean = true
    ): Int {
        context.theme.resolveAttribute(attrColor, typedValue, resolveRefs)
        // `data` holds the color only when the attribute resolves to a color value; `resolveRefs`
        // follows references to reach it.
        return typedValue.data
    }

    fun setColorRes(color: Int) {
        setColor(ContextCompat.getColor(context, color))
    }

    fun setColor(color: Int) {
        // KeyPath("**") matches every layer, so the whole animation takes the tint.
        animationViewChoose.addValueCallback(
                KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                LottieValueCallback(SimpleColorFilter(color))
        )
        setTextColor(color)
    }

    fun setTextColor(color: Int) {
        btnChoose.setTextColor(color)
    }

    fun setTextColor(colors: ColorStateList) {
        btnChoose.setTextColor(colors)
    }
}
