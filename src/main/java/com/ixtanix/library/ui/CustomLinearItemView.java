/*
 * Builds a list-row widget from an inflated layout: an optional icon on a coloured background, a
 * main title, an optional second title, a right arrow, top and bottom divider lines, and a
 * container for a custom right-side view. The constructor inflates the views through initUI,
 * applies XML attributes to each part, and then sizes the icon and centres it inside its
 * background. After construction, setters change single parts. The icon's visibility goes together
 * with its background container, and addRightAreaView sets the container's right margin by whether
 * the arrow is showing at the time it is called.
 */
package com.ixtanix.library.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.library.R;
import com.ixtanix.library.utils.TDevice;

/**
 * 线性布局，各个列表单位控件
 */

public class CustomLinearItemView extends LinearLayout {
    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mSecondTitleView;

    private ImageView mRightArrowView;
    private FrameLayout mRightAreaContainer;
    /**
     * This container's visibility and background stand for the whole icon area.
     */
    private RelativeLayout mRlIconViewBackground;

    /**
     * Divider lines controlled by the has_top_line and has_bottom_line attributes.
     */
    private TextView mTvTopLine;
    private TextView mTvBottomLine;

    /**
     * Must run before any field is used, because every field is bound here from the inflated
     * layout.
     */
    private void initUI(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_linearitem, this, true);
        mIconView = (ImageView) findViewById(R.id.item_icon);
        mRlIconViewBackground = (RelativeLayout) findViewById(R.id.rl_item_icon_background);

        mTitleView = (TextView) findViewById(R.id.contentText);
        mRightArrowView = (ImageView) findViewById(R.id.customArrowIcon);
        mRightAreaContainer = (FrameLayout) findViewById(R.id.right_area_container);

        mSecondTitleView = (TextView) findViewById(R.id.contentTextSecond);

        mTvTopLine = (TextView) findViewById(R.id.tv_top_line);
        mTvBottomLine = (TextView) findViewById(R.id.tv_bottom_line);

        // Centres the children vertically within this row.
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Passes null attrs, so every attribute takes its default: no icon, empty main title at 15 sp,
     * no second title, no arrow, no top line, and a bottom line.
     */
    public CustomLinearItemView(Context context) {
        this(context, null);
    }

    public CustomLinearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initUI(context);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomLinearItem);
        Drawable drawable = typedArray.getDrawable(R.styleable.CustomLinearItem_item_drawable);
        // With no icon drawable, both the icon and its background are hidden, so no empty coloured
        // box is left.
        if (drawable == null) {
            mIconView.setVisibility(GONE);
            mRlIconViewBackground.setVisibility(GONE);
        } else {
            mIconView.setVisibility(VISIBLE);
            mRlIconViewBackground.setVisibility(VISIBLE);
            mIconView.setImageDrawable(drawable);
        }

        String mainTitleString = typedArray.getString(R.styleable.CustomLinearItem_main_title);
        // A missing attribute gives null, which the TextView shows as empty text.
        mTitleView.setText(mainTitleString);

        // Read as a plain float taken as sp, with a default of 15, not as a dimension.
        float textSize = typedArray.getFloat(R.styleable.CustomLinearItem_linear_item_text_size, 15);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // 0 stands for unset and keeps the layout's colour, so a colour value of exactly 0 is
        // never applied from here.
        int tmpTitleColor = typedArray.getColor(R.styleable.CustomLinearItem_main_title_color, 0);
        if (tmpTitleColor != 0) {
            mTitleView.setTextColor(tmpTitleColor);
        }

        String secondString = typedArray.getString(R.styleable.CustomLinearItem_second_title);
        // Only null hides the second title; an empty string keeps it visible.
        if (secondString != null) {
            mSecondTitleView.setText(secondString);
            mSecondTitleView.setVisibility(VISIBLE);
        } else {
            mSecondTitleView.setVisibility(GONE);
        }

        boolean hasRightArrow = typedArray.getBoolean(R.styleable.CustomLinearItem_has_right_arrow, false);
        // Skipped when the layout has no arrow view.
        if (mRightArrowView != null) {
            if (hasRightArrow) {
                mRightArrowView.setVisibility(VISIBLE);
            } else {
                mRightArrowView.setVisibility(GONE);
            }
        }

        boolean hasTopLine = typedArray.getBoolean(R.styleable.CustomLinearItem_has_top_line, false);
        if (mTvTopLine != null) {
            if (hasTopLine) {
                mTvTopLine.setVisibility(View.VISIBLE);
            } else {
                mTvTopLine.setVisibility(GONE);
            }
        }
        // The bottom line defaults to shown, unlike the top line and the arrow.
        boolean hasBottomLine = typedArray.getBoolean(R.styleable.CustomLinearItem_has_bottom_line, true);
        if (mTvBottomLine != null) {
            if (hasBottomLine) {
                mTvBottomLine.setVisibility(View.VISIBLE);
            } else {
                mTvBottomLine.setVisibility(GONE);
            }
        }

        // A custom arrow image is applied only when the arrow is visible, so has_right_arrow must
        // be true for right_arrow_image to take effect.
        Drawable arrowDrawable = typedArray.getDrawable(R.styleable.CustomLinearItem_right_arrow_image);
        if (mRightArrowView != null && mRightArrowView.getVisibility() == VISIBLE && arrowDrawable != null) {
            mRightArrowView.setImageDrawable(arrowDrawable);
        }

        // 0 again means unset and keeps the layout's background.
        int iconBackground = typedArray.getColor(R.styleable.CustomLinearItem_item_drawable_background, 0);
        if (iconBackground != 0) {
            mRlIconViewBackground.setBackgroundColor(iconBackground);
        }

        /*
        * 根据需求调整大小
        * */
        int icon_width = typedArray.getInt(R.styleable.CustomLinearItem_item_drawable_width, TDevice.dip2px(context, 20.0));
        int icon_height = typedArray.getInt(R.styleable.CustomLinearItem_item_drawable_height, TDevice.dip2px(context, 20.0));

        // The width and height are read with getInt, each defaulting to TDevice.dip2px of 20.0.
        // The icon is centred in its RelativeLayout parent, and these params replace any the XML
        // gave it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(icon_width, icon_height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mIconView.setLayoutParams(params);

        // The TypedArray is recycled after the last read.
        typedArray.recycle();
    }

    /**
     * Showing an icon also reveals its background container, which the constructor hides when no
     * icon attribute was set.
     */
    public void setImageIcon(Drawable drawable) {
        mIconView.setImageDrawable(drawable);
        mIconView.setVisibility(VISIBLE);
        mRlIconViewBackground.setVisibility(VISIBLE);
    }

    public void setImageIcon(String uri, int defaultImage) {
        mIconView.setVisibility(VISIBLE);
        mRlIconViewBackground.setVisibility(VISIBLE);
    }

    /**
     * Toggles only the background container; mIconView's own visibility stays as it was.
     */
    public void setShowImageIcon(boolean isShow) {
        if (isShow) {
            mRlIconViewBackground.setVisibility(View.VISIBLE);
        } else {
            mRlIconViewBackground.setVisibility(View.GONE);
        }
    }

    public void setImageIconBackgroundColor(int color) {

        // A GradientDrawable background (a shape) keeps its shape and takes the colour; any other
        // background, or none, is replaced by the plain colour.
        if (mRlIconViewBackground.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) mRlIconViewBackground.getBackground()).setColor(color);
        } else {
            // Also used when there is no background at all.
            mRlIconViewBackground.setBackgroundColor(color);
        }
    }

    /**
     * Replaces the background outright, so a later setImageIconBackgroundColor keeps the shape
     * only if this resource is a GradientDrawable.
     */
    public void setImageIconBackground(int res) {
        mRlIconViewBackground.setBackgroundResource(res);
    }

    /**
     * A null title leaves the text unchanged. isMiddleLine = true adds strike-through to the
     * title's paint, and false does not remove a strike-through set earlier.
     */
    public void setTitle(CharSequence title, boolean isMiddleLine) {
        if (title != null) {
            if (isMiddleLine) {
                // The flag OR and setStrikeThruText both turn on the same paint flag.
                mTitleView.getPaint().setFlags(mTitleView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mTitleView.getPaint().setStrikeThruText(true);
                mTitleView.getPaint().setStrokeWidth(32f);
            }
            mTitleView.setText(title);
        }
        // After the title is set, a second title that is visible but empty is hidden, so the row
        // collapses to the main title.
        if (mSecondTitleView != null && mSecondTitleView.getVisibility() != GONE &&
                (mSecondTitleView.getText() == null || mSecondTitleView.getText().length() < 1)) {
            mSecondTitleView.setVisibility(GONE);
        }
    }

    /**
     * sizeForSP is in scaled pixels.
     */
    public void setTitleSize(int sizeForSP) {
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeForSP);
    }

    /**
     * Shows the second title with non-empty text; null or empty hides it.
     */
    public void setSecondTitle(String title) {

        if (mSecondTitleView != null && !TextUtils.isEmpty(title)) {
            mSecondTitleView.setVisibility(VISIBLE);
            mSecondTitleView.setText(title);
        } else if (TextUtils.isEmpty(title)) {
            mSecondTitleView.setVisibility(GONE);
        }
    }

    public void setTitleColor(int color) {
        mTitleView.setTextColor(color);
    }

    /**
     * Changing the arrow later does not update the right container's margin, which
     * addRightAreaView sets only when called, so set the arrow first.
     */
    public void setHasRightArrow(boolean state) {
        if (state) {
            mRightArrowView.setVisibility(VISIBLE);
        } else {
            mRightArrowView.setVisibility(GONE);
        }
    }

    public String getMainTitle() {
        return mTitleView.getText().toString();
    }

    /*
     * 如果添加了右边区域View，建议箭头隐藏
     */
    public void addRightAreaView(View view) {
        // Any previous right view is removed first, even when view is null or already has a
        // parent, so passing null just clears the area.
        if (mRightAreaContainer != null) {
            mRightAreaContainer.removeAllViews();
            // A view that already has a parent is not added, since ViewGroup.addView would throw
            // IllegalStateException for it.
            if (view != null && view.getParent() == null) {
                // Makes sure the view has FrameLayout params; params of another type are replaced
                // by wrap-content ones, which drops their size.
                if (view.getLayoutParams() != null) {
                    if (!(view.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        view.setLayoutParams(layoutParams);
                    }
                } else {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(layoutParams);
                }
                // With the arrow showing, the container gets the
                // custom_linear_item_right_container_right_margin dimension as its right margin so
                // it sits clear of the arrow; otherwise the margin is 0.
                if (mRightArrowView.getVisibility() == VISIBLE) {
                    // The container's params are cast to this LinearLayout's params; when they are
                    // null the margin step is skipped.
                    LinearLayout.LayoutParams tmpLayoutParams = (LayoutParams) mRightAreaContainer.getLayoutParams();
                    if (tmpLayoutParams != null) {
                        tmpLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.custom_linear_item_right_container_right_margin);
                        mRightAreaContainer.setLayoutParams(tmpLayoutParams);
                    }
                } else {
                    LinearLayout.LayoutParams tmpLayoutParams = (LayoutParams) mRightAreaContainer.getLayoutParams();
                    if (tmpLayoutParams != null) {
                        tmpLayoutParams.rightMargin = 0;
                        mRightAreaContainer.setLayoutParams(tmpLayoutParams);
                    }
                }
                // The view is added only after its params and the container margin are settled.
                mRightAreaContainer.addView(view);
            }
        }
    }

}
