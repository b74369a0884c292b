/*
 * A popup that shows a short text just above an anchor view, floats it upward while fading it out,
 * then dismisses itself. The inherited constants supply the default text, size, distance,
 * movement, alpha and duration. setTextInfo can replace the text look before show is called.
 */
package com.ixtanix.library.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 点赞时在控件上方弹出文字，上移并渐隐
 */
public class GoodView extends PopupWindow implements IGoodView {
    private final TextView mTextView;

    public GoodView(Context context) {
        super(context);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setTextInfo(TEXT, TEXT_COLOR, TEXT_SIZE);
        setContentView(mTextView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not touchable, so the popup takes no touch events while it floats.
        setTouchable(false);
    }

    public void setTextInfo(String text, int color, int textSize) {
        mTextView.setText(text);
        mTextView.setTextColor(color);
        mTextView.setTextSize(textSize);
    }

    public void show(View anchor) {
        // measure(0, 0) uses UNSPECIFIED specs, which gives the text's natural size for the popup.
        mTextView.measure(0, 0);
        int width = mTextView.getMeasuredWidth();
        // The extra DISTANCE of height leaves room above the bottom-aligned text for it to rise
        // into.
        int height = mTextView.getMeasuredHeight() + DISTANCE;
        setWidth(width);
        setHeight(height);
        // The x offset centres the popup on the anchor. The dropdown position starts below the
        // anchor, so moving up by the anchor height plus the popup height puts the popup's bottom
        // at the anchor's top edge.
        showAsDropDown(anchor, (anchor.getWidth() - width) / 2, -anchor.getHeight() - height);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(0, 0, FROM_Y_DELTA, -TO_Y_DELTA));
        set.addAnimation(new AlphaAnimation(FROM_ALPHA, TO_ALPHA));
        set.setDuration(DURATION);
        // Fill-after keeps the text faded at its end position until the delayed dismiss, which
        // fires after the same DURATION.
        set.setFillAfter(true);
        mTextView.startAnimation(set);
        mTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, DURATION);
    }
}
