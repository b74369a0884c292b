package com.cydelix.moe.social;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelix.moe.AppTestCase;
import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertTrue;

/** Helpers shared by the social tests. */
public abstract class Social extends AppTestCase {

    static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The first view under root showing exactly this text, or null. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The list row (a direct child of its RecyclerView) showing this text. */
    static View row(View root, String text) {
        View v = find(root, text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(com.cydelix.moe.R.id.customrecyclerview_recyclerview);
    }

    /** The rows of the list that hold the given model (not its load-more row). */
    static int rows(RecyclerView rv, Class<?> model) {
        BaseRecycleAdapter adapter = (BaseRecycleAdapter) rv.getAdapter();
        int n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            n += model.isInstance(adapter.getItem(i)) ? 1 : 0;
        }
        return n;
    }

    /** With the server down, scrolls the list to its end until the failed load more's toast shows. */
    static void failedLoadMore(final RecyclerView rv) throws Exception {
        serverDown();
        final int toasts = ShadowToast.shownToastCount();
        waitFor(new Condition() {
            public boolean holds() {
                scrollToEnd(rv);
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        settle();
        serverUp();
    }

    /** With the server down, pulls the frame down until the failure's toast shows and the refresh has ended. */
    static void failedPull(View frame) throws Exception {
        serverDown();
        final int toasts = ShadowToast.shownToastCount();
        pullDown(frame, new Condition() {
            public boolean holds() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        serverUp();
    }

    /** Scrolls a list to its last row and lets the scroll settle, as a user's swipe does. */
    static void scrollToEnd(RecyclerView rv) {
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Lets fake time pass in 20 ms steps. The pull-to-refresh header scrolls by re-posting itself
     * at once, which idling the paused main looper would run forever.
     */
    static void pass(int millis) {
        for (int t = 0; t < millis; t += 20) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            idle();
        }
    }

    /**
     * Scrolls the frame's list to its top, drags it down by a finger, lets go, then waits for c and
     * for the refresh to end (its header may close only after a minimum loading time).
     */
    static void pullDown(View frame, Condition c) throws Exception {
        list(frame).scrollToPosition(0);
        pass(100);
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 400; y += 20) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        long end = System.currentTimeMillis() + 10000;
        while (!c.holds() || ((PtrFrameLayout) frame).isRefreshing()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            pass(20);
            Thread.sleep(10);
        }
        pass(3000);
    }
}
