/*
 * Tests reporting a post from the "more" popup on the detail screen. A confirmation dialog with
 * the report_remind message appears. Confirming it shows the success toast and records one
 * complaint for that post on the server.
 */
package com.cydelix.moe.posts;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.PostsDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReportTest extends PostsCase {

    @Test
    public void reportAfterConfirming() throws Exception {
        final String id = newPost("Spam");
        final PostsDetailActivity detail = openNewest();
        more(detail, R.id.tv_detail_more_report);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.report_remind), shadowOf(confirm).getMessage().toString());
        // The report is confirmed with the positive button. The success toast is then polled for,
        // since it arrives after a request.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return detail.getString(R.string.report_success).equals(lastToast());
            }
        });
        assertEquals(1, server.complaints(id));
    }
}
