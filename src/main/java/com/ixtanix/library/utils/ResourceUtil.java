/*
 * Resource lookups and TextView or drawable helpers that all read the application context's
 * Resources, so callers need no Context. getDrawableForPressed and the two-drawable getDrawable
 * together can build a pressed-state background from a single image.
 */
package com.ixtanix.library.utils;

import android.content.res.Resources;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import com.ixtanix.library.DamaiLibraryApplication;

public class ResourceUtil {

    /**
     * Every lookup goes through the application context, so results follow the app-wide
     * configuration rather than any one activity's.
     */
    private static Resources res() {
        return DamaiLibraryApplication.getContext().getResources();
    }

    public static String getString(int resId) {
        return res().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return res().getString(resId, args);
    }

    public static int getColor(int resId) {
        return res().getColor(resId);
    }

    public static String[] getStringArray(int resId) {
        return res().getStringArray(resId);
    }

    public static Drawable getDrawable(int resId) {
        return res().getDrawable(resId);
    }

    /** A drawable that shows pressed while pressed and normal otherwise. */
    public static Drawable getDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // The empty state set matches every state and StateListDrawable uses the first match, so
        // pressed has to be added before it.
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /** A darkened copy of the drawable, for its pressed state. */
    public static Drawable getDrawableForPressed(Drawable drawable) {
        // mutate gives this drawable its own state so the filter does not spread to others loaded
        // from the same resource; the drawable passed in is the one changed and returned.
        Drawable pressed = drawable.mutate();
        // Each colour channel is multiplied by 0xbb/0xff, about 73%, with nothing added; e.g. a
        // white channel of 255 becomes 187.
        pressed.setColorFilter(new LightingColorFilter(0xffbbbbbb, 0));
        return pressed;
    }

    public static void setTextViewText(TextView textView, String text) {
        // A null text is shown as empty rather than passed on.
        textView.setText(text == null ? "" : text);
    }

    public static void setTextViewDrawableLeft(TextView textView, int drawableRes) {
        Drawable drawable = getDrawable(drawableRes);
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }
}
