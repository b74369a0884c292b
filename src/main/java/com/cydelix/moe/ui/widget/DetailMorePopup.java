/*
 * Focusable popup inflated from popup_detail_menu and shown below an anchor view. Both entries
 * share one click listener. That listener dismisses the popup first, then, if a listener is set,
 * calls OnShareClick for the share entry and OnReportClick for anything else.
 */
package com.cydelix.moe.ui.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cydelix.moe.R;

/**
 * The post detail "more" menu: share and report. A tap closes the menu and tells the listener.
 */
public class DetailMorePopup extends PopupWindow {

    private OnMoreClickListener onMoreClickListener;

    public DetailMorePopup(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_detail_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Color 0 is a transparent background, so the layout draws its own look; with outside
        // touches enabled, a tap outside closes the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onMoreClickListener == null) {
                    return;
                }
                if (v.getId() == R.id.tv_detail_more_share) {
                    onMoreClickListener.OnShareClick();
                } else {
                    onMoreClickListener.OnReportClick();
                }
            }
        };
        getContentView().findViewById(R.id.tv_detail_more_share).setOnClickListener(listener);
        getContentView().findViewById(R.id.tv_detail_more_report).setOnClickListener(listener);
    }

    public void showPopupWindow(View anchor) {
        showAsDropDown(anchor);
    }

    public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }

    public interface OnMoreClickListener {
        void OnShareClick();

        void OnReportClick();
    }
}
