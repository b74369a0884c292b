/*
 * A title bar built in code: a left image button, a title centred in the bar, a right-aligned row
 * of action views and a bottom divider line. Callers set the title and the left button. addAction
 * builds a text or image view for each Action, appends it to the right row and sends its clicks
 * back to the Action.
 */
package com.ixtanix.library.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏：左侧按钮、居中标题、右侧动作区、底部分割线
 */
public class TitleBar extends RelativeLayout {
    private final ImageView mLeftView;
    private final TextView mTitleView;
    private final LinearLayout mActionLayout;
    private final View mDivider;
    /**
     * 12 dp; used as the horizontal padding of the left button and of every action view.
     */
    private final int mPadding;
    /**
     * Read only when a text action is added, so it must be set before addAction to affect that
     * action; views already added keep their colour.
     */
    private int mActionTextColor = Color.WHITE;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPadding = (int) (12 * getResources().getDisplayMetrics().density);
        mLeftView = new ImageView(context);
        mLeftView.setScaleType(ImageView.ScaleType.CENTER);
        mLeftView.setPadding(mPadding, 0, mPadding, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The left button and the action row fill the bar's height, so their touch areas span it.
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(mLeftView, lp);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(18);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(mTitleView, lp);

        mActionLayout = new LinearLayout(context);
        mActionLayout.setGravity(Gravity.CENTER_VERTICAL);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(mActionLayout, lp);

        mDivider = new View(context);
        mDivider.setBackgroundColor(0xFFDDDDDD);
        // The divider is 1 px high by default; setDividerHeight changes it later.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(mDivider, lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Layouts give the bar wrap_content; its full-height children would otherwise fill the screen.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // At density 2, for example, the bar is measured 96 px high.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (int) (48 * getResources().getDisplayMetrics().density), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setLeftClickListener(OnClickListener l) {
        mLeftView.setOnClickListener(l);
    }

    public void setLeftImageResource(int resId) {
        mLeftView.setImageResource(resId);
    }

    public void setDividerHeight(int height) {
        // requestLayout is needed for the new height to take effect.
        mDivider.getLayoutParams().height = height;
        mDivider.requestLayout();
    }

    /**
     * Takes a colour resource id, while setActionTextColor takes a colour value.
     */
    public void setDividerColor(int colorRes) {
        mDivider.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setActionTextColor(int color) {
        mActionTextColor = color;
    }

    public View addAction(final Action action) {
        View view;
        // The action must be a TextAction or an ImageAction: anything that is not a TextAction is
        // cast to ImageAction.
        if (action instanceof TextAction) {
            TextView tv = new TextView(getContext());
            tv.setText(((TextAction) action).mText);
            tv.setTextSize(16);
            tv.setTextColor(mActionTextColor);
            tv.setGravity(Gravity.CENTER);
            view = tv;
        } else {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setImageResource(((ImageAction) action).mDrawable);
            view = iv;
        }
        view.setPadding(mPadding, 0, mPadding, 0);
        // The clicked view itself is passed to performAction.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Actions are appended left to right in call order, so the last one added sits at the
        // right edge.
        mActionLayout.addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Click callback for an action view; TextAction and ImageAction add only the label or the
     * drawable.
     */
    public interface Action {
        void performAction(View view);
    }

    public static abstract class TextAction implements Action {
        /**
         * addAction reads this directly, which Java allows because the enclosing class may use
         * private members of its nested classes.
         */
        private final String mText;

        public TextAction(String text) {
            mText = text;
        }
    }

    public static abstract class ImageAction implements Action {
        /**
         * A drawable resource id, passed to setImageResource.
         */
        private final int mDrawable;

        public ImageAction(int drawable) {
            mDrawable = drawable;
        }
    }
}
