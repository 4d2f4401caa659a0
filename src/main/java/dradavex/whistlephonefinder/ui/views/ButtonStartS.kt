/*
 * Builds a start-button view from the view_button_start_s layout and fills the three properties
 * its superclass declares abstract with the button and two animation views found there. Every
 * constructor inflates the layout, looks up the three children, then calls stop(), so the view
 * ends construction in that state whichever constructor creates it.
 */
package dradavex.whistlephonefinder.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import dradavex.whistlephonefinder.R

class ButtonStartS : AbstractButtonStart {

    override val btnStart: MaterialButton
    override val animationViewStart: LottieAnimationView
    override val animationViewPower: LottieAnimationView

    constructor(context: Context) : super(context) {
        // Inflating with this as root attaches the layout's children to this view, so the lookups
        // below only find anything after this call.
        ConstraintLayout.inflate(context, R.layout.view_button_start_s, this)
        btnStart = findViewById(R.id.btn_button_start)
        animationViewStart = findViewById(R.id.animationView_button_start)
        animationViewPower = findViewById(R.id.animationView_button_start_power)
        // Called last because the superclass constructor ran before any of the three properties
        // was assigned; only here are all of them set.
        stop()
    }

    /**
     * This is the constructor used when the view is declared in XML; all four constructors repeat
     * the same steps, so a change to one belongs in each.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ConstraintLayout.inflate(context, R.layout.view_button_start_s, this)
        btnStart = findViewById(R.id.btn_button_start)
        animationViewStart = findViewById(R.id.animationView_button_start)
        animationViewPower = findViewById(R.id.animationView_button_start_power)
        stop()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        ConstraintLayout.inflate(context, R.layout.view_button_start_s, this)
        btnStart = findViewById(R.id.btn_button_start)
        animationViewStart = findViewById(R.id.animationView_button_start)
        animationViewPower = findViewById(R.id.animationView_button_start_power)
        stop()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        ConstraintLayout.inflate(context, R.layout.view_button_start_s, this)
        btnStart = findViewById(R.id.btn_button_start)
        animationViewStart = findViewById(R.id.animationView_button_start)
        animationViewPower = findViewById(R.id.animationView_button_start_power)
        stop()
    }
}
