/*
 * Builds an arc-slider view for sensitivity from the view_seekarc_sensitivity layout, supplying
 * the slider and animation view its superclass declares abstract. Each constructor inflates the
 * layout, looks up both children and registers this object as the slider's change listener, so
 * slider changes are handled by methods inherited from the superclass.
 */
package dradavex.whistlephonefinder.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.triggertrap.seekarc.SeekArc
import dradavex.whistlephonefinder.R

class SeekArcSensitivity : AbstractSeekArc {

    override val saChoose: SeekArc
    override val animationView: LottieAnimationView

    constructor(context: Context) : super(context) {
        // The lookups below search this view's children, which exist only once inflation has
        // attached them.
        ConstraintLayout.inflate(context, R.layout.view_seekarc_sensitivity, this)
        // The generic lookup casts to the property's type, so a view of another type under this id
        // fails at this line.
        saChoose = findViewById(R.id.sa_sensitivity_choose)
        animationView = findViewById(R.id.animationView_sensitivity)
        // Set last because saChoose is unassigned before the lookup above.
        saChoose.setOnSeekArcChangeListener(this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ConstraintLayout.inflate(context, R.layout.view_seekarc_sensitivity, this)
        saChoose = findViewById(R.id.sa_sensitivity_choose)
        animationView = findViewById(R.id.animationView_sensitivity)
        saChoose.setOnSeekArcChangeListener(this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        ConstraintLayout.inflate(context, R.layout.view_seekarc_sensitivity, this)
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
        ConstraintLayout.inflate(context, R.layout.view_seekarc_sensitivity, this)
        saChoose = findViewById(R.id.sa_sensitivity_choose)
        animationView = findViewById(R.id.animationView_sensitivity)
        saChoose.setOnSeekArcChangeListener(this)
    }
}
