/*
 * A ViewPager whose touch interception treats an IllegalArgumentException as no interception, plus
 * a call that sets the adapter and start page together.
 */
package me.nereo.imagebrowser;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that swallows the IllegalArgumentException thrown on multi-touch while zooming.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the gesture with the child view instead of the pager.
            return false;
        }
    }

    public void setAdapter(PagerAdapter adapter, int index) {
        setAdapter(adapter);
        // The page is set after the adapter because setCurrentItem depends on the adapter's item
        // count.
        setCurrentItem(index);
    }
}
