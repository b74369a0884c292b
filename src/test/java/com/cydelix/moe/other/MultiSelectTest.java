/*
 * MultiSelectActivity is tested on its intent extras: a title, the options and a preselection as
 * option texts joined by "/". Clicking a row flips its check mark. Confirming with nothing checked
 * gives the "未选择" toast and keeps the screen open. Confirming with some checked finishes with
 * RESULT_OK and the picks joined by "/" in option order, whatever order they were clicked in.
 */
package com.cydelix.moe.other;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelix.moe.AppTestCase;
import com.cydelix.moe.R;
import com.cydelix.moe.common.activity.MultiSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MultiSelectTest extends AppTestCase {

    @Test
    public void preselectsTogglesAndReturnsTheChoice() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiSelectActivity.class)
                .putExtra("multi_select_title", "爱好")
                .putExtra("multi_select_data", new String[]{"动画", "游戏", "手办"})
                .putExtra("multi_selected_data", "动画/手办");
        MultiSelectActivity screen = Robolectric.buildActivity(MultiSelectActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup bar = (ViewGroup) screen.findViewById(R.id.title_bar);
        // Title bar children by position: 1 is the title text, and 2 is a group whose first child
        // is the confirm action.
        assertEquals("爱好", ((TextView) bar.getChildAt(1)).getText().toString());
        View confirm = ((ViewGroup) bar.getChildAt(2)).getChildAt(0);
        assertTrue(checked(screen, 0) && !checked(screen, 1) && checked(screen, 2));

        // Clicking both checked rows clears them, leaving nothing selected.
        row(screen, 0).performClick();
        row(screen, 2).performClick();
        ShadowLooper.idleMainLooper();
        confirm.performClick();
        assertEquals("未选择", lastToast());
        assertFalse(screen.isFinishing());

        // Checking 2 then 1 still gives "游戏/手办", option 1 before option 2.
        row(screen, 2).performClick();
        row(screen, 1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!checked(screen, 0) && checked(screen, 1) && checked(screen, 2));
        confirm.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The choice comes back under multi_selected_text, a different key from the
        // multi_selected_data preselection.
        assertEquals("游戏/手办", shadowOf(screen).getResultIntent().getStringExtra("multi_selected_text"));
    }

    /**
     * Works only for rows with a bound view holder; otherwise findViewHolderForAdapterPosition
     * returns null and this throws NullPointerException.
     */
    private static View row(Activity screen, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.tv_multi_select);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean checked(Activity screen, int position) {
        // A row counts as checked when its select mark is visible.
        return row(screen, position).findViewById(R.id.iv_options_select).getVisibility() == View.VISIBLE;
    }

    @Test
    public void confirmWithoutOptionsSaysNothingSelected() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiSelectActivity.class)
                .putExtra("multi_select_title", "爱好");
        MultiSelectActivity screen = Robolectric.buildActivity(MultiSelectActivity.class, intent).setup().get();
        ViewGroup bar = (ViewGroup) screen.findViewById(R.id.title_bar);
        ((ViewGroup) bar.getChildAt(2)).getChildAt(0).performClick();
        assertEquals("未选择", lastToast());
        assertFalse(screen.isFinishing());
    }
}
