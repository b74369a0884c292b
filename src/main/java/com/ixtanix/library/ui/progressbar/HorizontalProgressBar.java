/*
 * A subclass of CustomProgressBar that adds only the constructor used when inflating from XML.
 */
package com.ixtanix.library.ui.progressbar;

import android.content.Context;
import android.util.AttributeSet;

import com.ixtanix.library.ui.webview.CustomProgressBar;

/**
 * 水平进度条，进度0-100
 */
public class HorizontalProgressBar extends CustomProgressBar {

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
