/*
 * Base for an on/off control built from an image button, a label, an optional image, a plain
 * Lottie animation and an AnimationSwitch, all supplied by subclasses along with the on and off
 * drawables. switch animates a change and does nothing when the requested state is already set.
 * switchFast jumps to the final frame without playing anything. Both set the button image and the
 * stored state together.
 */
package dradavex.whistlephonefinder.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView

abstract class AbstractSwitch : ConstraintLayout {
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes)
    private var mIsSwitch = false
    val isSwitch get() = mIsSwitch
    abstract val btnChoose: ImageButton
    abstract val ivBlockAdsChoose: ImageView?
    abstract val tvChoose: TextView
    abstract val animationView: LottieAnimationView
    abstract val animationViewSwitch: AnimationSwitch
    abstract val drawableOn: Int
    abstract val drawableOff: Int

    fun switch(check: Boolean) {
        if (mIsSwitch != check) {
            animationView.speed = 1f
            // designate changes speed and repeatCount, so both are reset here; repeatCount 1 makes
            // the animation play twice.
            animationView.repeatCount = 1
            animationView.playAnimation()
            animationViewSwitch.switch(check)
            btnChoose.setImageResource(if (check) drawableOn else drawableOff)
            mIsSwitch = check
        }
    }
    fun toggle(check: Boolean = !mIsSwitch) = switch(check)

    fun switchFast(check: Boolean) {
        if (check)
            // Progress 1 and 0.5 are the end frames of AnimationSwitch's on half and off half.
            animationViewSwitch.progress = 1f
        else
            animationViewSwitch.progress = 0.5f
        btnChoose.setImageResource(if (check) drawableOn else drawableOff)
        mIsSwitch = check
    }

    fun designate() {
        // Five-times speed with ten repeats gives a quick burst of eleven cycles.
        animationView.speed = 5f
        animationView.repeatCount = 10
        animationView.playAnimation()
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        btnChoose.setOnClickListener(l)
        animationView.setOnClickListener(l)
        animationViewSwitch.setOnClickListener(l)
        ivBlockAdsChoose?.setOnClickListener(l)
        tvChoose.setOnClickListener(l)
    }
}
