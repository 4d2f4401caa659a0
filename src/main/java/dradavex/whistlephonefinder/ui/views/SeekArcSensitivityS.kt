/*
 * Builds a sensitivity arc-slider view from the view_seekarc_sensitivity_s layout, supplying the
 * slider and animation view that its superclass declares abstract. Each constructor inflates that
 * layout, finds both children and registers this object as the slider's change listener, so slider
 * events are handled by methods inherited from the superclass.
 */
package dradavex.whistlephonefinder.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.triggertrap.seekarc.SeekArc
import dradavex.whistlephonefinder.R

class SeekArcSensitivityS : AbstractSeekArc {

    override val saChoose: SeekArc
    override val animationView: LottieAnimationView

    constructor(context: Context) : super(context) {
        ConstraintLayout.inflate(context, R.layout.view_seekarc_sensitivity_s, this)
        // Same ids as SeekArcSensitivity, so view_seekarc_sensitivity_s must define
        // sa_sensitivity_choose and animationView_sensitivity with matching view types.
        saChoose = findViewById(R.id.sa_sensitivity_choose)
        animationView = findViewById(R.id.animationView_sensitivity)
        // The superclass constructor has already finished, so this registration runs only once
        // both properties are set.
        saChoose.setOnSeekArcChangeListener(this)
    }

    /**
     * Each of the four constructors repeats these steps; keep them identical when editing.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ConstraintLayout.inflate(context, R.layout.view_seekarc_sensitivity_s, this)
        saChoose = findViewById(R.id.sa_sensitivity_choose)
        animationView = findViewById(R.id.animationView_sensitivity)
        saChoose.setOnSeekArcChangeListener(this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        ConstraintLayout.inflate(context, R.layout.view_seekarc_sensitivity_s, this)
        saChoose = findViewById(R.id.sa_sensitivity_choose)
        animationView = findViewById(R.id.animationView_sensitivity)
        saChoose.setOnSeekArcChangeListener(this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        ConstraintLayout.inflate(context, R.layout.view_seekarc_sensitivity_s, this)
        saChoose = findViewById(R.id.sa_sensitivity_choose)
        animationView = findViewById(R.id.animationView_sensitivity)
        saChoose.setOnSeekArcChangeListener(this)
    }
}
