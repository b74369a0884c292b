// Stands in for the ScrollableLayout library's helper: tracks the current inner scrolling view.
package com.scrollablelayout;

import android.view.View;
import android.view.ViewGroup;

public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer mContainer;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        mContainer = container;
    }

    boolean isTop() {
        return mContainer == null || isTop(mContainer.getScrollableView());
    }

    private static boolean isTop(View view) {
        if (view == null) {
            return true;
        }
        if (view.canScrollVertically(-1)) {
            return false;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!isTop(group.getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }
}
