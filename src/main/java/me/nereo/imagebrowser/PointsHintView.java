/*
 * Row of dot indicators for a pager. initView rebuilds one dot per page, and setCurrent moves the
 * highlight by resetting the last highlighted dot and filling the new one. initView must run
 * before setCurrent. With zero or one page no dots are drawn, and setCurrent does nothing. dip2px
 * and px2dip convert between dp and pixels using the display density, rounding to the nearest
 * value.
 */
package me.nereo.imagebrowser;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import me.nereo.multi_image_selector.R;

public class PointsHintView extends LinearLayout {

    public PointsHintView(Context context) {
        super(context);
    }

    public PointsHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ImageView[] mDots;

    private int length = 0;

    private int lastPosition = 0;

    private boolean isSingle = false;

    public void initView(int length, int gravity) {
        this.removeAllViews();
        this.setOrientation(HORIZONTAL);

        // 0, 1 and 2 are shorthand for left, center and right; any other value is used as a raw
        // Gravity. Gravity.CENTER_HORIZONTAL is also 1, so passing it alone centers in both
        // directions, while CENTER_HORIZONTAL|BOTTOM (81) falls to the default case.
        switch (gravity) {
            case 0: // 左
                this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;

            case 1: // 中
                this.setGravity(Gravity.CENTER);
                break;
            case 2: // 右
                this.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            default:
                this.setGravity(gravity);
                break;
        }

        this.length = length;
        // The highlight restarts at the first dot after a rebuild.
        lastPosition = 0;

        isSingle = length <= 1 ? true : false;

        if(isSingle) { // 单个不显示
            return;
        }

        mDots = new ImageView[length];

        dot_focus = new GradientDrawable();
        dot_focus.setColor(getContext().getResources().getColor(R.color.white));
        // A radius of half the 8 dp size makes each dot a circle.
        dot_focus.setCornerRadius(dip2px(getContext(), 4));
        dot_focus.setSize(dip2px(getContext(), 8),dip2px(getContext(), 8));

        dot_normal = new GradientDrawable();
        dot_normal.setColor(0xffffffff);
        // Unfocused dots are white at about half opacity, 125 of 255.
        dot_normal.setAlpha(125);
        dot_normal.setCornerRadius(dip2px(getContext(), 4));
        dot_normal.setSize(dip2px(getContext(), 8),dip2px(getContext(), 8));

        for (int i = 0; i < length; i++) {
            mDots[i] = new ImageView(getContext());

            LinearLayout.LayoutParams dotlp  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dotlp.gravity = Gravity.CENTER_VERTICAL;
            // These margins are raw pixels, not dp.
            dotlp.setMargins(10, 0, 10, 0);
            mDots[i].setLayoutParams(dotlp);
            mDots[i].setBackgroundDrawable(dot_normal);
            this.addView(mDots[i]);
        }
        setCurrent(0);
    }

    private GradientDrawable dot_focus;
    private GradientDrawable dot_normal;

    public void setCurrent(int current) {
        if (isSingle) {
            return;
        }

        // Out-of-range positions are ignored, and the highlight stays unchanged.
        if (length <= current || current < 0) {
            return;
        }

        mDots[lastPosition].setBackgroundDrawable(dot_normal);
        mDots[current].setBackgroundDrawable(dot_focus);

        lastPosition = current;
    }

    public static int dip2px(Context context, double dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest value: 8 dp at density 1.33 is 10.64,
        // which gives 11 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, double pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

}
