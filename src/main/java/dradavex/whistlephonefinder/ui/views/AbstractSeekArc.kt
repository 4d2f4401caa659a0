package dradavex.whistlephonefinder.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.triggertrap.seekarc.SeekArc
import kotlin.math.roundToInt

abstract class AbstractSeekArc : ConstraintLayout, SeekArc.OnSeekArcChangeListener{
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes)

    abstract val saChoose: SeekArc
    abstract val animationView: LottieAnimationView

    private var mProgress = 0f
    /** Return the current progress of the Widget. */
    var progress: Float
        get() = mProgress
        set(value) {
            // Setting an unchanged value is ignored, so the animation does not restart.
            if (mProgress != value) {
                // Progress is a 0..1 fraction while SeekArc uses whole 0..100 steps, so 0.374
                // becomes 37.
                val progress = (value * 100).roundToInt()

                saChoose.setProgress(progress)

                // Rewinds to 0 and plays up to the mapped point, so a programmatic change animates
                // instead of jumping.
                animationView.progress = 0f
                animationView.setMinAndMaxProgress(0f, getProgress(progress))
                animationView.playAnimation()

                mProgress = value
            }
        }


    var isClockwise
        get() = saChoose.isClockwise
        set(clockwise) {
            saChoose.isClockwise = clockwise
        }
    var isSeekArcEnabled
        get() = saChoose.isEnabled
        set(isEnable) {
            saChoose.isEnabled = isEnable
        }

    /**
     * The Interface for listening to Seek Changes
     */
    interface OnSeekArcChangeListener {
        /**
         * Notification that the progress level has changed.
         *
         * @param seekArc
         * The view
         * @param progress
         * The new progress level
         * @param fromUser
         * Was this started from the user?
         */
        fun onProgressChanged(
                seekArc: AbstractSeekArc,
                progress: Int,
                fromUser: Boolean
        )

        /**
         * Notification that the user has started a touch gesture.
         *
         * @param seekArc
         * The view
         */
        fun onStartTrackingTouch(seekArc: AbstractSeekArc)

        /**
         * Notification that the user has finished a touch gesture.
         *
         * @param seekArc
         * The view
         */
        fun onStopTrackingTouch(seekArc: AbstractSeekArc)


    }
    /**
     * A callback that notifies clients when the progress level has been
     * changed. This includes changes that were initiated by the user through a
     * touch gesture.
     */
    var onSeekArcChangeListener: OnSeekArcChangeListener? = null


    override fun onProgressChanged(
            seekArc: SeekArc?,
            seekProgress: Int,
            fromUser: Boolean
    ) {
        // Only events from the own arc drive the animation; the listener is notified for every
        // source.
        if (seekArc == saChoose) {
            animationView.pauseAnimation()
            // Clears the range set by the progress setter so seeking can land on any frame.
            animationView.setMinAndMaxProgress(0f, 1f)
            animationView.progress = getProgress(seekProgress)

            // Syncs the fraction so a later progress assignment of the same value is ignored.
            mProgress = seekProgress.toFloat() / 100
        }
        onSeekArcChangeListener?.onProgressChanged(this, seekProgress,fromUser)
    }
    override fun onStartTrackingTouch(seekArc: SeekArc?) {
        onSeekArcChangeListener?.onStartTrackingTouch(this)
    }
    override fun onStopTrackingTouch(seekArc: SeekArc?) {
        onSeekArcChangeListener?.onStopTrackingTouch(this)
    }

    // Maps seek progress to animation progress, pulling values towards the middle of the animation
    private fun getProgress(seekProgress: Int) =
        seekProgress.toFloat() / 100f +
                if (seekProgress in 1..49)
                    /**
                     * Pulls values toward the middle: 10 maps to 0.10 + 0.12*35/45 ≈ 0.193, 90 to
                     * 0.90 − 0.12 ≈ 0.78; 0, 50 and 100 stay unchanged.
                     */
                    0.12f * (45 - seekProgress) / 45
                else if (seekProgress in 51..99)
                    -0.12f * (seekProgress - 45) / 45
                else 0f
}
