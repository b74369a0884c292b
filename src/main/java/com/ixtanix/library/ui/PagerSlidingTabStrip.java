/*
 * A scrollable tab strip for a ViewPager. setViewPager builds one tab per adapter page and listens
 * to the pager, storing the scroll position and offset that onDraw uses to slide an indicator
 * between tabs. Selection restyles the tabs and scrolls the selected tab toward the centre. A
 * caller's own listener, set with setOnPageChangeListener, gets each pager event after the strip
 * has handled it. setViewPager needs a pager that already has an adapter.
 */
package com.ixtanix.library.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.library.R;

/**
 * ViewPager的标签栏：标题取自适配器的getPageTitle，选中标签下方画游标
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint();
    /**
     * Kept so that a tab click can switch the pager's page.
     */
    private ViewPager mPager;
    /**
     * Gets each pager event after the strip updates itself; may be null.
     */
    private ViewPager.OnPageChangeListener mDelegate;
    /**
     * The page at the left of the current scroll, with mScrollOffset as the fraction toward the
     * next page, both taken from onPageScrolled; onDraw blends the indicator between them.
     */
    private int mScrollPosition;
    private float mScrollOffset;
    /**
     * Index of the tab that gets the selected colours and background; set only by onPageSelected
     * and setViewPager.
     */
    private int mSelected;
    private int mIndicatorColor = 0xFF666666;
    private int mDividerColor = 0x1A000000;
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private int mTextColor = 0xFF666666;
    private int mSelectedTextColor = 0xFF666666;
    private Typeface mTypeface;
    private int mTypefaceStyle = Typeface.NORMAL;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets the weighted tabs stretch across the strip when together they
        // are narrower than it.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; this turns it on so the dividers and indicator get
        // painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // Defaults are 3 dp for the indicator and 1 dp for the underline, e.g. 9 px and 3 px at
        // density 3.
        mIndicatorHeight = (int) (3 * density);
        mUnderlineHeight = (int) density;
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mScrollPosition = position;
                mScrollOffset = positionOffset;
                // Each scroll step asks for a redraw so the indicator follows the drag.
                invalidate();
                if (mDelegate != null) {
                    mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mSelected = position;
                updateTabStyles();
                View tab = mTabsContainer.getChildAt(position);
                if (tab != null) {
                    // Centres the tab: for a 400 px strip and a 100 px tab at left 500, the target
                    // x is 500 - 150 = 350; the scroll view clamps targets past either end.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
                if (mDelegate != null) {
                    mDelegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegate != null) {
                    mDelegate.onPageScrollStateChanged(state);
                }
            }
        });
        // Old tabs are removed first, so a repeated call rebuilds them from the current adapter.
        mTabsContainer.removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Final copy so that each click listener captures its own tab index.
            final int position = i;
            TextView title = new TextView(getContext());
            title.setText(pager.getAdapter().getPageTitle(i));
            title.setTextSize(15);
            title.setSingleLine();
            LinearLayout tab = new LinearLayout(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.addView(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 shares the strip's width equally among the tabs.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // The indicator and the selected style start at the pager's current page with no offset,
        // since no scroll event has arrived yet.
        mSelected = mScrollPosition = pager.getCurrentItem();
        mScrollOffset = 0;
        updateTabStyles();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegate = listener;
    }

    /**
     * Each child is a LinearLayout that wraps one title TextView.
     */
    public LinearLayout getTabsContainer() {
        return mTabsContainer;
    }

    /**
     * The drawing-only setters just invalidate; the text colour and typeface setters call
     * updateTabStyles instead, because those values live on the tab views.
     */
    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        mUnderlineHeight = height;
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        mIndicatorHeight = height;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        updateTabStyles();
    }

    public void setTypeface(Typeface typeface, int style) {
        mTypeface = typeface;
        mTypefaceStyle = style;
        updateTabStyles();
    }

    /**
     * Expects each child to be a LinearLayout whose first child is the title TextView, as built in
     * setViewPager.
     */
    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView title = (TextView) ((LinearLayout) mTabsContainer.getChildAt(i)).getChildAt(0);
            title.setTextColor(i == mSelected ? mSelectedTextColor : mTextColor);
            title.setTypeface(mTypeface, mTypefaceStyle);
            // The selected tab gets a solid accent background, so a white name reads on a white strip.
            mTabsContainer.getChildAt(i).setBackgroundColor(i == mSelected
                    ? ContextCompat.getColor(getContext(), R.color.colorAccent) : Color.TRANSPARENT);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        // There are no tabs before setViewPager, so there is nothing to draw.
        if (count == 0) {
            return;
        }
        int height = getHeight();
        mPaint.setColor(mDividerColor);
        // Draws a 1 px divider after each tab but the last, spanning the middle half of the
        // height.
        for (int i = 0; i < count - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + 1, height * 3 / 4, mPaint);
        }
        // The underline across the whole tab row uses a fixed colour, not mDividerColor.
        mPaint.setColor(0x1A000000);
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
        mPaint.setColor(mIndicatorColor);
        // Capping the index at the last tab keeps it in range if the scroll position is past the
        // tab count.
        View current = mTabsContainer.getChildAt(Math.min(mScrollPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        if (mScrollOffset > 0 && mScrollPosition < count - 1) {
            View next = mTabsContainer.getChildAt(mScrollPosition + 1);
            // Linear blend toward the next tab: at offset 0.5, with tabs at 0–100 and 100–250, the
            // indicator runs from 50 to 175.
            left += (next.getLeft() - left) * mScrollOffset;
            right += (next.getRight() - right) * mScrollOffset;
        }
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
    }
}
