// Stand-in for the SeekArc widget (com.triggertrap:seekarc), which no registry here serves: a small
// working replacement with the members the app calls. It draws an arc track with the progress
// over it; a touch turns its angle into progress (0 to 100) and reports it to the listener.
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekArc extends View {
    /** The arc leaves a gap at the bottom: it starts at START_ANGLE and sweeps SWEEP_ANGLE. */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final int MAX = 100;

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private int mProgress = 0;
    private boolean mClockwise = true;
    private OnSeekArcChangeListener mListener;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        // Attributes reach only View here; the library also reads its angles, widths, colours and
        // max from them.
        super(context, attrs);
        float width = 6 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(width);
        mTrackPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(width);
        mProgressPaint.setColor(Color.rgb(21, 101, 192));
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        mListener = listener;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public boolean isClockwise() {
        return mClockwise;
    }

    public void setClockwise(boolean clockwise) {
        mClockwise = clockwise;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mTrackPaint.getStrokeWidth();
        mArcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float sweep = SWEEP_ANGLE * mProgress / MAX;
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mTrackPaint);
        if (mClockwise) {
            canvas.drawArc(mArcRect, START_ANGLE, sweep, false, mProgressPaint);
        } else {
            canvas.drawArc(mArcRect, START_ANGLE + SWEEP_ANGLE, -sweep, false, mProgressPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) mListener.onStartTrackingTouch(this);
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) mListener.onStopTrackingTouch(this);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The progress at a touch point: its angle from the start of the arc, clamped to the arc. */
    private int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        double fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // In the gap: the nearer end of the arc.
            fromStart = fromStart - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        if (!mClockwise) {
            fromStart = SWEEP_ANGLE - fromStart;
        }
        return (int) Math.round(fromStart / SWEEP_ANGLE * MAX);
    }

    private void updateProgress(int progress, boolean fromUser) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        if (mListener != null) mListener.onProgressChanged(this, mProgress, fromUser);
        invalidate();
    }
}
