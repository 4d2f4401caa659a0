/*
 * A screen about safe power mode that turns the setting on as soon as it opens and turns it off
 * only when the choose button is pressed. The close button, back, and a downward drag all leave
 * through onBackPressed with the same slide-out transition. While the screen is visible, three
 * animations loop on four images. Each end callback restarts its own animation, and onStop removes
 * the listeners so the loop halts while the screen is hidden.
 */
package dradavex.whistlephonefinder.ui.activity

import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView

import app.futured.hauler.DragDirection
import app.futured.hauler.HaulerView
import app.futured.hauler.OnDragDismissedListener

import com.google.android.material.button.MaterialButton

import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.extensions.android.activity.BaseActivity
import dradavex.whistlephonefinder.extensions.android.viewmodel.SettingsMutableViewModel

import org.koin.android.viewmodel.ext.android.viewModel

/**
 * The activity acts as its own animation listener so that onAnimationEnd can tell the animations
 * apart by identity.
 */
class SafePowerActivity : BaseActivity(R.layout.activity_safe_power), Animation.AnimationListener {

    private val settingViewModel by viewModel<SettingsMutableViewModel>()

    // cache

    private lateinit var melodyAnim: Animation
    /**
     * These are assigned in afterCreate, which must run before onStart touches them, or the
     * lateinit access throws.
     */
    private lateinit var phoneAnim: Animation
    /**
     * A single whistle animation drives both whistle images, so they always run in step.
     */
    private lateinit var whistleAnim: Animation

    // ui

    private val ivMelody by bind<ImageView>(R.id.iv_melody)
    private val ivPhone2 by bind<ImageView>(R.id.iv_phone2)
    private val ivWhistle1 by bind<ImageView>(R.id.iv_whistle1)
    private val ivWhistle2 by bind<ImageView>(R.id.iv_whistle2)

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.abc_fade_in, R.anim.slide_out_bottom)
    }

    /**
     * Listeners are attached again here because onStop removed them, then all four images start.
     */
    override fun onStart() {
        super.onStart()
        melodyAnim.setAnimationListener(this)
        phoneAnim.setAnimationListener(this)
        whistleAnim.setAnimationListener(this)
        ivMelody.startAnimation(melodyAnim)
        ivPhone2.startAnimation(phoneAnim)
        ivWhistle1.startAnimation(whistleAnim)
        ivWhistle2.startAnimation(whistleAnim)
    }

    /**
     * Listeners are removed before clearAnimation so that no end callback restarts an animation
     * while the screen is stopped.
     */
    override fun onStop() {
        super.onStop()
        melodyAnim.setAnimationListener(null)
        phoneAnim.setAnimationListener(null)
        whistleAnim.setAnimationListener(null)
        ivMelody.clearAnimation()
        ivPhone2.clearAnimation()
        ivWhistle1.clearAnimation()
        ivWhistle2.clearAnimation()
    }

    override fun afterCreate() {
        // Opening this screen enables safe power, and it stays enabled unless the user presses
        // choose.
        settingViewModel.switchSafePower(true)

        // Button

        findViewById<ImageButton>(R.id.btn_close).setOnClickListener { onBackPressed() }
        findViewById<MaterialButton>(R.id.btn_choose).setOnClickListener {
            settingViewModel.switchSafePower(false)
            onBackPressed()
        }

        // Anim

        melodyAnim = AnimationUtils.loadAnimation(this, R.anim.safe_power_melody)
        phoneAnim = AnimationUtils.loadAnimation(this, R.anim.safe_power_phone)
        whistleAnim = AnimationUtils.loadAnimation(this, R.anim.safe_power_whistle)
        melodyAnim.setAnimationListener(this)
        phoneAnim.setAnimationListener(this)
        whistleAnim.setAnimationListener(this)

        // Hauler

        findViewById<HaulerView>(R.id.haulerView).setOnDragDismissedListener(object : OnDragDismissedListener {
            override fun onDismissed(dragDirection: DragDirection) {
                // Only a downward drag closes the screen; drags in any other direction are
                // ignored.
                if (dragDirection == DragDirection.DOWN) onBackPressed()
            }
        })
    }

    // AnimationListener

    override fun onAnimationRepeat(animation: Animation?) = Unit

    override fun onAnimationStart(animation: Animation?) = Unit

    /**
     * When an animation ends, it is restarted on the images it drives. For example, when
     * whistleAnim ends, both whistle images start it again, which creates an endless loop.
     */
    override fun onAnimationEnd(animation: Animation?) {
        when (animation) {
            melodyAnim -> ivMelody.startAnimation(melodyAnim)
            phoneAnim -> ivPhone2.startAnimation(phoneAnim)
            whistleAnim -> {
                ivWhistle1.startAnimation(whistleAnim)
                ivWhistle2.startAnimation(whistleAnim)
            }
        }
    }
}
