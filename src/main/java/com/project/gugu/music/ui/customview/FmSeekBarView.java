/*
 * A custom-drawn seek bar whose only state is a 0..1 position and a duration. onDraw maps the
 * position onto the track between the thumb-radius insets, and shows elapsed time as duration
 * times position. Touches are handled only after setTouchable(true). Down tells the listener a
 * drag began, moves just redraw, and up sends the final position with fromUser true. setPosition
 * is the one path that clamps and repaints, for both touches and outside callers.
 */
package com.project.gugu.music.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.project.gugu.music.R;

import java.util.Locale;

/**
 * The FM progress bar: a track, the played part, a thumb and the elapsed and total time
 * (duration in seconds). Position runs from 0 to 1; a drag reports it when the finger lifts.
 */
public class FmSeekBarView extends View {

    public interface OnPositionChangeListener {
        void onSeekBarTouchDown();

        void onPositionChanged(float position, boolean fromUser);
    }

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private OnPositionChangeListener mListener;
    /**
     * Off by default, so touches pass through to the parent until a caller enables seeking.
     */
    private boolean mTouchable = false;
    private float mPosition = 0f;
    /**
     * formatTime reads this as whole seconds.
     */
    private float mDuration = 0f;

    public FmSeekBarView(Context context) {
        this(context, null);
    }

    public FmSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTrackPaint.setColor(ContextCompat.getColor(context, R.color.tab_default_color));
        mTrackPaint.setStrokeWidth(3 * mDensity);
        mProgressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        mProgressPaint.setStrokeWidth(3 * mDensity);
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.tab_default_color));
        mTextPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        mListener = listener;
    }

    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }

    public float getPosition() {
        return mPosition;
    }

    public void setPosition(float position) {
        // an unknown duration (0) gives no fraction
        if (Float.isNaN(position) || Float.isInfinite(position)) {
            position = 0f;
        }
        // NaN is replaced above because Math.min and Math.max pass NaN through. The clamp then
        // keeps the thumb on the track; e.g. 1.3 becomes 1 and -0.2 becomes 0.
        mPosition = Math.max(0f, Math.min(1f, position));
        invalidate();
    }

    public void setDuration(float duration) {
        mDuration = duration;
        invalidate();
    }

    /**
     * This is 6 dp. The track is inset by it at both ends so the thumb circle stays inside the
     * padding.
     */
    private float thumbRadius() {
        return 6 * mDensity;
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float positionAt(float x) {
        float width = trackEnd() - trackStart();
        // Maps a touch x to a fraction of the track; e.g. for a track from 20 to 220 px, x = 120
        // gives 0.5, and x beyond either end clamps. A view too narrow to have a track returns 0
        // instead of dividing by a zero or negative width.
        return width <= 0 ? 0f : Math.max(0f, Math.min(1f, (x - trackStart()) / width));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parents such as a scrolling list or pager from taking over the gesture
                // once a drag starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onSeekBarTouchDown();
                }
                // Down already moves the thumb to the finger, but only up reports a position to
                // the listener.
                setPosition(positionAt(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                setPosition(positionAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
                setPosition(positionAt(event.getX()));
                if (mListener != null) {
                    mListener.onPositionChanged(mPosition, true);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel keeps the position the drag reached and reports nothing.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 36 dp for the thumb and the text, plus vertical padding. resolveSize keeps
        // it unless the parent's spec is exact or smaller.
        int height = (int) (36 * mDensity) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track sits one thumb radius below the top padding, so the top of the thumb meets the
        // padding.
        float y = getPaddingTop() + thumbRadius();
        float x = trackStart() + (trackEnd() - trackStart()) * mPosition;
        canvas.drawLine(trackStart(), y, trackEnd(), y, mTrackPaint);
        canvas.drawLine(trackStart(), y, x, y, mProgressPaint);
        canvas.drawCircle(x, y, thumbRadius(), mProgressPaint);
        // The text baseline is raised by the font descent so descenders stay above the bottom
        // padding.
        float textY = getHeight() - getPaddingBottom() - mTextPaint.descent();
        String elapsed = formatTime(mDuration * mPosition);
        String total = formatTime(mDuration);
        canvas.drawText(elapsed, trackStart(), textY, mTextPaint);
        // The total time is right-aligned to the track end by subtracting its measured width.
        canvas.drawText(total, trackEnd() - mTextPaint.measureText(total), textY, mTextPaint);
    }

    private static String formatTime(float seconds) {
        // Negative values show as 00:00, and minutes are not folded into hours; e.g. 3725 s shows
        // as 62:05.
        int s = (int) Math.max(0, seconds);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
