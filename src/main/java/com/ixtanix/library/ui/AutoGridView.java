/*
 * A GridView that measures tall enough to show every row at once. Touches that land outside every
 * cell go to a listener instead of the grid's own handling.
 */
package com.ixtanix.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 展开全部行高度的GridView，可监听点在空白处的触摸
 */
public class AutoGridView extends GridView {
    private OnTouchInvalidPositionListener mListener;

    public AutoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced by a huge AT_MOST bound, so the grid lays out all rows
        // instead of scrolling; the shift keeps the size clear of the mode bits that MeasureSpec
        // packs on top.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When a listener is set and the point maps to no cell, the listener's return value
        // decides whether the event is consumed, and the grid never sees it.
        if (mListener != null && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            return mListener.onTouchInvalidPosition(ev.getActionMasked());
        }
        return super.onTouchEvent(ev);
    }

    public interface OnTouchInvalidPositionListener {
        /**
         * Receives the masked action, such as ACTION_DOWN, not the event itself.
         */
        boolean onTouchInvalidPosition(int motionEvent);
    }
}
