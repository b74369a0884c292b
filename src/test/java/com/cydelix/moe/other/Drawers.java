/*
 * One helper clicks the home screen's nav button, then draws the decor view ten times into an
 * offscreen 480x800 bitmap with 100 ms of looper time after each draw, 1000 ms in all, and reports
 * whether the start drawer ended open.
 */
package com.cydelix.moe.other;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.cydelix.moe.R;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The home screens' drawer, opened by its nav button; frames are drawn so its slide animation runs. */
final class Drawers {
    private Drawers() {
    }

    static boolean opensFromNavButton(Activity home) {
        home.findViewById(R.id.home_nav_btn_more).performClick();
        // The bitmap only gives the canvas something to draw into; the pixels are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            home.getWindow().getDecorView().draw(canvas);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // GravityCompat.START is the drawer on the layout's start edge.
        return ((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }
}
