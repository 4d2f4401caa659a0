/*
 * Makes a vibration toggle view that inflates its own layout and binds the five child views the
 * base switch declares, along with its on and off vibration drawables. It follows the same pattern
 * as SwitchFlashlight, with vibration layout and ids in place of the flashlight ones. Each of the
 * four constructors inflates before any lookup, since findViewById only finds children that are
 * already attached.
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
 * With only secondary constructors, every val without an initialiser has to be assigned in each
 * constructor, so a new view field means editing all four.
 */
class SwitchVibration: AbstractSwitch {
    /**
     * These are vibration-specific drawable resource ids, exposed to the base class through these
     * overrides.
     */
    override val drawableOn = R.drawable.ic_vibration_on
    override val drawableOff = R.drawable.ic_vibration_off
    override val btnChoose: ImageButton
    override val animationView: LottieAnimationView
    override val animationViewSwitch: AnimationSwitch
    /**
     * This is non-null here, so the vibration layout must provide the ads-block image, unlike the
     * flashlight _s variant.
     */
    override val ivBlockAdsChoose: ImageView
    override val tvChoose: TextView

    constructor(context: Context):super(context){
        // The children must be attached to this view before the lookups that follow can resolve
        // them.
        inflate(context, R.layout.view_switch_vibration, this)
        btnChoose = findViewById(R.id.btn_vibration_choose)
        animationView = findViewById(R.id.animationView_vibration)
        animationViewSwitch = findViewById(R.id.animationView_vibration_switch)
        ivBlockAdsChoose = findViewById(R.id.iv_block_ads_vibration_choose)
        tvChoose = findViewById(R.id.tv_vibration_choose)
    }
    /**
     * Views declared in XML are built through this two-argument form.
     */
    constructor(context: Context, attrs: AttributeSet):super(context, attrs){
        inflate(context, R.layout.view_switch_vibration, this)
        btnChoose = findViewById(R.id.btn_vibration_choose)
        animationView = findViewById(R.id.animationView_vibration)
        animationViewSwitch = findViewById(R.id.animationView_vibration_switch)
        ivBlockAdsChoose = findViewById(R.id.iv_block_ads_vibration_choose)
        tvChoose = findViewById(R.id.tv_vibration_choose)
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int):super(context, attrs, defStyle){
        inflate(context, R.layout.view_switch_vibration, this)
        btnChoose = findViewById(R.id.btn_vibration_choose)
        animationView = findViewById(R.id.animationView_vibration)
        animationViewSwitch = findViewById(R.id.animationView_vibration_switch)
        ivBlockAdsChoose = findViewById(R.id.iv_block_ads_vibration_choose)
        tvChoose = findViewById(R.id.tv_vibration_choose)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int):super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, R.layout.view_switch_vibration, this)
        btnChoose = findViewById(R.id.btn_vibration_choose)
        animationView = findViewById(R.id.animationView_vibration)
        animationViewSwitch = findViewById(R.id.animationView_vibration_switch)
        ivBlockAdsChoose = findViewById(R.id.iv_block_ads_vibration_choose)
        tvChoose = findViewById(R.id.tv_vibration_choose)
    }
}
