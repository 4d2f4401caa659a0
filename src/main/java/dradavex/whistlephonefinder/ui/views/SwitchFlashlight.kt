/*
 * Makes a flashlight toggle view that inflates its own layout into itself and binds the child
 * views its base switch class leaves abstract. It also supplies the on and off drawable ids. Each
 * constructor repeats the same steps: inflate first, then look up the views, because the children
 * exist only after inflation and every val must be set in every constructor.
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
 * The class has no primary constructor, so Kotlin requires each val without an initialiser to be
 * definitely assigned in every secondary constructor, which is why the five lookups appear four
 * times.
 */
class SwitchFlashlight: AbstractSwitch {
    /**
     * These drawable resource ids are fixed for this subclass and reach the base class only
     * through these overrides.
     */
    override val drawableOn = R.drawable.ic_flashlight_on
    override val drawableOff = R.drawable.ic_flashlight_off
    override val btnChoose: ImageButton
    override val animationView: LottieAnimationView
    override val animationViewSwitch: AnimationSwitch
    /**
     * This is typed non-null here, though the base type also allows null (SwitchFlashlightS
     * overrides it as null), so the flashlight layout must contain this image.
     */
    override val ivBlockAdsChoose: ImageView
    override val tvChoose: TextView

    /**
     * The four constructors mirror the standard View constructor signatures and pass their
     * arguments unchanged to the superclass.
     */
    constructor(context: Context):super(context){
        // Adds the layout's children to this view; every findViewById below depends on this
        // running first.
        inflate(context, R.layout.view_switch_flashlight, this)
        btnChoose = findViewById(R.id.btn_flashlight_choose)
        animationView = findViewById(R.id.animationView_flashlight)
        animationViewSwitch = findViewById(R.id.animationView_flashlight_switch)
        ivBlockAdsChoose = findViewById(R.id.iv_block_ads_flashlight_choose)
        tvChoose = findViewById(R.id.tv_flashlight_choose)
    }
    /**
     * This is the form used when the view is created from XML attributes.
     */
    constructor(context: Context, attrs: AttributeSet):super(context, attrs){
        inflate(context, R.layout.view_switch_flashlight, this)
        btnChoose = findViewById(R.id.btn_flashlight_choose)
        animationView = findViewById(R.id.animationView_flashlight)
        animationViewSwitch = findViewById(R.id.animationView_flashlight_switch)
        ivBlockAdsChoose = findViewById(R.id.iv_block_ads_flashlight_choose)
        tvChoose = findViewById(R.id.tv_flashlight_choose)
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int):super(context, attrs, defStyle){
        inflate(context, R.layout.view_switch_flashlight, this)
        btnChoose = findViewById(R.id.btn_flashlight_choose)
        animationView = findViewById(R.id.animationView_flashlight)
        animationViewSwitch = findViewById(R.id.animationView_flashlight_switch)
        ivBlockAdsChoose = findViewById(R.id.iv_block_ads_flashlight_choose)
        tvChoose = findViewById(R.id.tv_flashlight_choose)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int):super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, R.layout.view_switch_flashlight, this)
        btnChoose = findViewById(R.id.btn_flashlight_choose)
        animationView = findViewById(R.id.animationView_flashlight)
        animationViewSwitch = findViewById(R.id.animationView_flashlight_switch)
        ivBlockAdsChoose = findViewById(R.id.iv_block_ads_flashlight_choose)
        tvChoose = findViewById(R.id.tv_flashlight_choose)
    }
}
