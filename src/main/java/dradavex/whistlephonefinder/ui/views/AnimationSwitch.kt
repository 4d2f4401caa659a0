/*
 * A Lottie view that loads the switch animation in every constructor. It plays the upper half of
 * the timeline (0.5 to 1) to turn on and the lower half (0 to 0.5) to turn off, and it records the
 * requested state each time. Calling toggle without an argument flips that state.
 */
package dradavex.whistlephonefinder.ui.views

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import dradavex.whistlephonefinder.R

class AnimationSwitch : LottieAnimationView {
    constructor(context: Context) : super(context) { setAnimation(R.raw.button_switch) }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { setAnimation(R.raw.button_switch) }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) { setAnimation(R.raw.button_switch) }
    private var mIsSwitch = false
    val isSwitch get() = mIsSwitch

    fun switch(check: Boolean) {
        if (check) {
            setMinAndMaxProgress(0.5f, 1f)
            playAnimation()
        } else {
            setMinAndMaxProgress(0f, 0.5f)
            playAnimation()
        }
        mIsSwitch = check
    }
    fun toggle(check: Boolean = !mIsSwitch) = switch(check)
}
