/*
 * ViewPager whose paging can be switched off. While disabled, it intercepts every touch and
 * consumes none, so neither the pager nor its pages react.
 */
package me.nereo.imagebrowser;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageBroseViewPager extends HackyViewPager{

    private boolean mIsEnable = true;

    public ImageBroseViewPager(Context context) {
        super(context);
    }

    public ImageBroseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIsEnable) {
            try {
                // An IllegalArgumentException from the parent's interception is swallowed, and the
                // touch is left to the children.
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mIsEnable ? super.onTouchEvent(ev) : false;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setAdapter(PagerAdapter adapter, int index) {
        // Jumps to index without a scroll animation once the adapter is set.
        super.setAdapter(adapter);
        this.setCurrentItem(index, false);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }


    /**
     * 是否允许滚动
     *
     * @param isEnable
     */
    public void setEnableTouchScroll(boolean isEnable) {
        // Takes effect from the next touch event.
        this.mIsEnable = isEnable;
    }

}
