/*
 * Builds an arc-slider view from the view_seekarc_music_s layout, supplying the slider and
 * animation view that its superclass declares abstract. Each constructor inflates that layout,
 * finds both children by id and registers this object as the slider's change listener, so slider
 * events go to the listener methods inherited from the superclass.
 */
package dradavex.whistlephonefinder.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.triggertrap.seekarc.SeekArc
import dradavex.whistlephonefinder.R

class SeekArcMusicS : AbstractSeekArc {

    override val saChoose: SeekArc
    override val animationView: LottieAnimationView

    constructor(context: Context) : super(context) {
        // The ids looked up below are the ones SeekArcMusic uses, so this layout must define
        // sa_music_choose and animationView_music with the same view types.
        ConstraintLayout.inflate(context, R.layout.view_seekarc_music_s, this)
        saChoose = findViewById(R.id.sa_music_choose)
        animationView = findViewById(R.id.animationView_music)
        // Only valid after saChoose is assigned; passing this works because the superclass is the
        // listener type.
        saChoose.setOnSeekArcChangeListener(this)
    }

    /**
     * All four constructors carry identical bodies; a change to one must be copied to the others.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ConstraintLayout.inflate(context, R.layout.view_seekarc_music_s, this)
        saChoose = findViewById(R.id.sa_music_choose)
        animationView = findViewById(R.id.animationView_music)
        saChoose.setOnSeekArcChangeListener(this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        ConstraintLayout.inflate(context, R.layout.view_seekarc_music_s, this)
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
        ConstraintLayout.inflate(context, R.layout.view_seekarc_music_s, this)
        saChoose = findViewById(R.id.sa_music_choose)
        animationView = findViewById(R.id.animationView_music)
        saChoose.setOnSeekArcChangeListener(this)
    }
}
