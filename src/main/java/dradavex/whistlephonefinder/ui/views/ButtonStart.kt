/*
 * Concrete start button: each constructor inflates the button layout into itself, looks up the
 * MaterialButton and both Lottie views by id, and then calls stop(). The lookups must come before
 * stop(), because toggle uses all three views. Since the initial state is already stopped, stop()
 * takes the early-return path and only applies colorStart, leaving the animations unplayed and the
 * text as the layout sets it.
 */
package dradavex.whistlephonefinder.ui.views

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import dradavex.whistlephonefinder.R

class ButtonStart : AbstractButtonStart {
    override val btnStart: MaterialButton
    override val animationViewStart: LottieAnimationView
    override val animationViewPower: LottieAnimationView
    /**
     * The four constructors repeat the same body, so creation from code or from XML, with or
     * without style attributes, ends with the same views wired.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_button_start, this)
        btnStart = findViewById(R.id.btn_button_start)
        animationViewStart =  findViewById(R.id.animationView_button_start)
        animationViewPower =  findViewById(R.id.animationView_button_start_power)
        stop()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.view_button_start, this)
        btnStart = findViewById(R.id.btn_button_start)
        animationViewStart =  findViewById(R.id.animationView_button_start)
        animationViewPower =  findViewById(R.id.animationView_button_start_power)
        stop()
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_button_start, this)
        btnStart = findViewById(R.id.btn_button_start)
        animationViewStart =  findViewById(R.id.animationView_button_start)
        animationViewPower =  findViewById(R.id.animationView_button_start_power)
        stop()
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, R.layout.view_button_start, this)
        btnStart = findViewById(R.id.btn_button_start)
        animationViewStart =  findViewById(R.id.animationView_button_start)
        animationViewPower =  findViewById(R.id.animationView_button_start_power)
        stop()
    }
}
