/*
 * Shared helpers for the account tests: pressing a title-bar action by its text, waiting until an
 * activity finishes, and waiting for the SMS code shown as a toast.
 */
package com.cydelix.moe.accounts;

import android.app.Activity;
import android.view.View;

import com.cydelix.moe.AppTestCase;
import com.cydelix.moe.R;

import java.util.ArrayList;

/** Helpers of the accounts tests. */
public abstract class AccountsTestCase extends AppTestCase {

    /**
     * Several views in the title bar can carry the same text, and the last one found is clicked;
     * if none is found, get throws IndexOutOfBoundsException.
     */
    protected static void clickTitleAction(Activity activity, int textRes) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.title_bar).findViewsWithText(found, activity.getString(textRes), View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
    }

    protected static void waitFinished(final Activity activity) {
        waitFor(new Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
    }

    /** The code the SMS request answers with, shown as a toast. */
    protected static String waitCode() {
        waitFor(new Condition() {
            public boolean holds() {
                // The null check covers the time before any toast; a toast of exactly six digits
                // is taken as the code.
                return lastToast() != null && lastToast().matches("\\d{6}");
            }
        });
        return lastToast();
    }
}
