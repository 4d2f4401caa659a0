/*
 * Vibration variant of AbstractSwitch: it supplies the on and off vibration icons and binds its
 * child views from its own layout. The overridden members are left for AbstractSwitch to use.
 * Whichever constructor is called, the init block then inflates R.layout.view_switch_vibration_s
 * into this view and looks up each child by id.
 */
package dradavex.whistlephonefinder.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView

import dradavex.whistlephonefinder.R

class SwitchVibrationS : AbstractSwitch {

    /**
     * Each constructor only passes its arguments to the matching super constructor, so setup is
     * shared through the init block below.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    override val drawableOn: Int = R.drawable.ic_vibration_on
    override val drawableOff: Int = R.drawable.ic_vibration_off

    override val btnChoose: ImageButton
    override val animationView: LottieAnimationView
    override val animationViewSwitch: AnimationSwitch
    /**
     * Stays null because this layout binds no view for it.
     */
    override val ivBlockAdsChoose: ImageView? = null
    override val tvChoose: TextView

    init {
        // Inflating must come first, since the findViewById calls below search only this view's
        // own hierarchy.
        inflate(context, R.layout.view_switch_vibration_s, this)

        btnChoose = findViewById(R.id.btn_vibration_choose)
        animationView = findViewById(R.id.animationView_vibration)
        animationViewSwitch = findViewById(R.id.animationView_vibration_switch)
        tvChoose = findViewById(R.id.tv_vibration_choose)
    }
}
