/*
 * Base for a start/stop control that combines a MaterialButton with two Lottie animations supplied
 * by subclasses. toggle runs one transition per change: it plays or rests the start animation,
 * plays one half of the power animation, swaps the text and tint resources, and then records the
 * new state. Tinting goes through setColor, which applies a single color filter to every layer of
 * both animations and to the button text.
 */
package dradavex.whistlephonefinder.ui.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.ColorFilter
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.google.android.material.button.MaterialButton
import dradavex.whistlephonefinder.R

abstract class AbstractButtonStart : ConstraintLayout {
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes)
    private var mIsStart = false
    val isStart get() = mIsStart
    /**
     * These resources are read on each transition, so changes take effect at the next toggle or
     * reset; textStart is shown while stopped and textStop while started.
     */
    var textStart = R.string.Search_Off
    var textStop = R.string.Search_On
    var colorStop = R.color.button_stop
    var colorStart = R.color.button_start
    abstract val btnStart: MaterialButton
    abstract val animationViewStart: LottieAnimationView
    abstract val animationViewPower: LottieAnimationView

    var textSize: Float
        get() = btnStart.textSize
        set(textSize) { btnStart.textSize = textSize }
    fun setTextSize(
            unit: Int,
            size: Float
    ) {
        btnStart.setTextSize(unit, size)
    }
    fun setTextSize(
            @DimenRes size: Int
    ) {
        btnStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(size))
    }
    fun start() = toggle(true)
    fun stop() = toggle(false)
    fun toggle(toggle: Boolean = !mIsStart) {
        // Asking for the current state replays nothing and only reapplies the matching tint; for
        // example, start() while already started sets colorStop again, which is what reset relies
        // on.
        if (toggle == mIsStart) {
            setColorRes(if (toggle) colorStop else colorStart)
            return
        }
        if (toggle) {
            animationViewStart.playAnimation()
            switch(animationViewPower, true)
            btnStart.setText(textStop)
            setColorRes(colorStop)
        } else {
            animationViewStart.pauseAnimation()
            // Pausing alone would leave the start animation on a middle frame, so it is forced to
            // its last frame while stopped.
            animationViewStart.progress = 1f
            switch(animationViewPower, false)
            btnStart.setText(textStart)
            setColorRes(colorStart)
        }

        mIsStart = toggle
    }
    fun reset() {
        toggle(mIsStart)
    }
    fun setColorRes(@ColorRes id: Int) {
        setColor(ContextCompat.getColor(context, id))
    }
    fun setColor(@ColorInt color: Int) {
        val colorFilter = SimpleColorFilter(color)
        val callback = LottieValueCallback<ColorFilter>(colorFilter)
        val keyPath = KeyPath("**")
        animationViewStart.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback)
        animationViewPower.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback)
        setTextColor(color)
    }
    fun setTextColor(@ColorInt color: Int) {
        btnStart.setTextColor(color)
    }
    fun setTextColor(colors: ColorStateList) {
        btnStart.setTextColor(colors)
    }

    private fun switch(animationView: LottieAnimationView, check: Boolean) {
        if (check) {
            // Start plays the upper half of the timeline and stop plays the lower half, so each
            // state ends on the last frame of its own half.
            animationView.setMinAndMaxProgress(0.5f, 1f)
            animationView.playAnimation()
        } else {
            animationView.setMinAndMaxProgress(0f, 0.5f)
            animationView.playAnimation()
        }
    }

    /**
     * Listeners are attached to the inner button, so taps elsewhere on this layout do not fire
     * them.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        btnStart.setOnClickListener(l)
    }

}
