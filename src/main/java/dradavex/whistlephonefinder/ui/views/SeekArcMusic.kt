/*
 * Builds an arc-slider view from the view_seekarc_music layout, supplying the slider and animation
 * view that its superclass declares abstract. Each constructor inflates the layout, finds both
 * children and registers this object as the slider's change listener, so slider movement reaches
 * the listener methods this class gets from its superclass.
 */
package dradavex.whistlephonefinder.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.triggertrap.seekarc.SeekArc
import dradavex.whistlephonefinder.R

class SeekArcMusic : AbstractSeekArc {

    override val saChoose: SeekArc
    override val animationView: LottieAnimationView

    constructor(context: Context) : super(context) {
        ConstraintLayout.inflate(context, R.layout.view_seekarc_music, this)
        // The target type comes from the property, so the view with this id must be a SeekArc or
        // the cast fails here.
        saChoose = findViewById(R.id.sa_music_choose)
        animationView = findViewById(R.id.animationView_music)
        // Registration has to follow the lookup, since saChoose holds nothing before it.
        saChoose.setOnSeekArcChangeListener(this)
    }

    /**
     * All four constructors repeat the same three steps; keep them in step when changing any one.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ConstraintLayout.inflate(context, R.layout.view_seekarc_music, this)
        saChoose = findViewById(R.id.sa_music_choose)
        animationView = findViewById(R.id.animationView_music)
        saChoose.setOnSeekArcChangeListener(this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        ConstraintLayout.inflate(context, R.layout.view_seekarc_music, this)
        saChoose = findViewById(R.id.sa_music_choose)
        animationView = findViewById(R.id.animationView_music)
        saChoose.setOnSeekArcChangeListener(this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        ConstraintLayout.inflate(context, R.layout.view_seekarc_music, this)
        saChoose = findViewById(R.id.sa_music_choose)
        animationView = findViewById(R.id.animationView_music)
        saChoose.setOnSeekArcChangeListener(this)
    }
}
