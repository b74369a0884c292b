/*
 * Checks the daily sign-in from the drawer. The first tap shows a SignDialog, awards 5 points in
 * the dialog, the drawer label and on the server. A fresh launch of home shows the signed-in label
 * again, and a second tap only shows a reminder while the points stay at 5.
 */
package com.cydelix.moe.accounts;

import android.app.Dialog;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.widget.SignDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AccountsTestCase {

    @Test
    public void dailySignInFromDrawer() throws Exception {
        final String uid = loginNewUser().getString("uid");
        final MainScrollableActivity home = launch();
        final TextView label = (TextView) home.findViewById(R.id.tv_leftbar_sign_in);
        click(home, R.id.tv_leftbar_sign_in);
        waitFor(new Condition() {
            public boolean holds() {
                // The dialog appears after the server answers, so it is waited for.
                return ShadowDialog.getLatestDialog() instanceof SignDialog;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's two texts and the drawer label all carry the same 5 points that the server
        // holds.
        assertEquals(home.getString(R.string.point, 5), ((TextView) dialog.findViewById(R.id.tv_point)).getText().toString());
        assertEquals(home.getString(R.string.change_point, 5), ((TextView) dialog.findViewById(R.id.tv_change_point)).getText().toString());
        assertEquals(home.getString(R.string.sign_moe, 5), label.getText().toString());
        assertEquals(5, server.points(uid));

        // A new home activity must show the signed-in state again, so its label is waited for.
        final MainScrollableActivity again = launch();
        waitFor(new Condition() {
            public boolean holds() {
                return again.getString(R.string.sign_moe, 5).equals(((TextView) again.findViewById(R.id.tv_leftbar_sign_in)).getText().toString());
            }
        });
        click(again, R.id.tv_leftbar_sign_in);
        // The second tap shows the reminder toast and adds no points.
        assertEquals(again.getString(R.string.sign_remind), lastToast());
        assertEquals(5, server.points(uid));
    }
}
