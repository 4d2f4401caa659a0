/*
 * Makes a variant of the flashlight toggle that inflates a separate layout but looks up the same
 * view ids as SwitchFlashlight. The ads-block image is the difference: its override is nullable
 * and fixed at null, and each constructor binds only the other four views after inflating. It uses
 * the same drawables as SwitchFlashlight.
 */
package dradavex.whistlephonefinder.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import dradavex.whistlephonefinder.R

/**
 * Because this subclass overrides ivBlockAdsChoose with a nullable type, the base class must
 * declare it as nullable, so any base logic reading it has to handle null for this variant.
 */
class SwitchFlashlightS: AbstractSwitch {
    override val drawableOn = R.drawable.ic_flashlight_on
    override val drawableOff = R.drawable.ic_flashlight_off
    override val btnChoose: ImageButton
    override val animationView: LottieAnimationView
    override val animationViewSwitch: AnimationSwitch
    // never looked up in this variant, so it stays null
    override val ivBlockAdsChoose: ImageView? = null
    override val tvChoose: TextView

    constructor(context: Context):super(context){
        // Inflates view_switch_flashlight_s instead of view_switch_flashlight, so every id read
        // below must also exist in this layout.
        inflate(context, R.layout.view_switch_flashlight_s, this)
        btnChoose = findViewById(R.id.btn_flashlight_choose)
        animationView = findViewById(R.id.animationView_flashlight)
        animationViewSwitch = findViewById(R.id.animationView_flashlight_switch)
        tvChoose = findViewById(R.id.tv_flashlight_choose)
    }
    /**
     * This is the XML-inflation form; the inflate-then-bind order is the same as in the
     * one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet):super(context, attrs){
        inflate(context, R.layout.view_switch_flashlight_s, this)
        btnChoose = findViewById(R.id.btn_flashlight_choose)
        animationView = findViewById(R.id.animationView_flashlight)
        animationViewSwitch = findViewById(R.id.animationView_flashlight_switch)
        tvChoose = findViewById(R.id.tv_flashlight_choose)
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int):super(context, attrs, defStyle){
        inflate(context, R.layout.view_switch_flashlight_s, this)
        btnChoose = findViewById(R.id.btn_flashlight_choose)
        animationView = findViewById(R.id.animationView_flashlight)
        animationViewSwitch = findViewById(R.id.animationView_flashlight_switch)
        tvChoose = findViewById(R.id.tv_flashlight_choose)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int):super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, R.layout.view_switch_flashlight_s, this)
        btnChoose = findViewById(R.id.btn_flashlight_choose)
        animationView = findViewById(R.id.animationView_flashlight)
        animationViewSwitch = findViewById(R.id.animationView_flashlight_switch)
        tvChoose = findViewById(R.id.tv_flashlight_choose)
    }
}
