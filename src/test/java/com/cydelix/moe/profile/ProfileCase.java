/*
 * Adds to AppTestCase what the profile tests share: the logged-in user, API calls made as that
 * user, reading a TextView's text, and clicking the title bar's action. It also provides Condition
 * factories for waitFor and a driver for a SingleSelectActivity started for a result. login must
 * run before api, since api sends the stored user.
 */
package com.cydelix.moe.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelix.moe.AppTestCase;
import com.cydelix.moe.R;
import com.cydelix.moe.common.activity.SingleSelectActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the profile group's tests. */
public abstract class ProfileCase extends AppTestCase {
    /**
     * Set by login, or directly by a test; it stays null until then.
     */
    protected JSONObject user;

    protected JSONObject login() throws Exception {
        user = loginNewUser();
        return user;
    }

    /** Runs an API method as the logged-in user; returns its data. */
    protected JSONObject api(String method, String... params) throws Exception {
        return as(user, method, params);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the title bar's action (e.g. save). */
    protected static void action(Activity a) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.title_bar)).getChildAt(2)).getChildAt(0).performClick();
        // Runs the work the click posted to the main looper before the caller checks its effects;
        // the action is the first child of the title bar's third child.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Holds once the activity has begun finishing.
     */
    protected static Condition finished(final Activity a) {
        return new Condition() {
            public boolean holds() {
                return a.isFinishing();
            }
        };
    }

    /**
     * Holds when the TextView's text equals the expected string exactly.
     */
    protected static Condition shows(final Activity a, final int id, final String text) {
        return new Condition() {
            public boolean holds() {
                return text(a, id).equals(text);
            }
        };
    }

    /** Plays the SingleSelectActivity the given one started for a result: taps a row, hands the result back. */
    protected static void select(Activity from, int row) {
        // Takes the caller's started-for-result intent, which consumes it, so each call needs its
        // own start.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        final SingleSelectActivity select = Robolectric.buildActivity(SingleSelectActivity.class, intent).setup().get();
        shadowOf((ListView) select.findViewById(R.id.lv_single_select)).performItemClick(row);
        waitFor(finished(select));
        // Delivers the result under the same intent, so the caller's onActivityResult gets its own
        // request code.
        shadowOf(from).receiveResult(intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }
}
