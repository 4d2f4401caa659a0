// Stand-in for the Hauler widget (app.futured.hauler), which no registry here serves: a small
// working replacement with the members the app calls. Its content follows a vertical drag; a drag
// past a quarter of its height is reported as dismissed with its direction, a shorter one springs
// back.
package app.futured.hauler

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

enum class DragDirection { UP, DOWN }

fun interface OnDragDismissedListener {
    fun onDismissed(dragDirection: DragDirection)
}

class HaulerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var listener: OnDragDismissedListener? = null
    private var downY = 0f
    private var dragging = false

    fun setOnDragDismissedListener(listener: OnDragDismissedListener) {
        this.listener = listener
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.rawY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> dragging = abs(event.rawY - downY) > touchSlop
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val dy = event.rawY - downY
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = event.rawY
            MotionEvent.ACTION_MOVE -> children { translationY = dy }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                children { translationY = 0f }
                dragging = false
                if (abs(dy) > height / 4f) {
                    listener?.onDismissed(if (dy > 0) DragDirection.DOWN else DragDirection.UP)
                }
            }
        }
        return true
    }

    private fun children(block: android.view.View.() -> Unit) {
        for (i in 0 until childCount) getChildAt(i).block()
    }
}
