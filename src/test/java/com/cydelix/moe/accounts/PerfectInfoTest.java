/*
 * Checks the profile-completion screen for a logged-in user. pick opens a field's single-select
 * screen, taps a row and hands the result back, and sex and constellation each reach the server at
 * once. The address is set through its dialog, and the complete action in the title bar saves all
 * four fields, which are then read back from the server.
 */
package com.cydelix.moe.accounts;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.common.activity.SingleSelectActivity;
import com.cydelix.moe.ui.activity.PerfectInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PerfectInfoTest extends AccountsTestCase {

    /** Taps a row of the SingleSelectActivity the field opens and hands its answer back. */
    private static void pick(Activity info, int field, int row) {
        // The field's click must start SingleSelectActivity from info; next fails otherwise.
        click(info, field);
        SingleSelectActivity select = next(info, SingleSelectActivity.class);
        ListView list = (ListView) select.findViewById(R.id.lv_single_select);
        // No row view is passed; row serves as both the position and the id.
        list.performItemClick(null, row, row);
        waitFinished(select);
        // Hands the select screen's result code and intent back to info as the answer to the
        // request that opened it.
        shadowOf(info).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    public void completeProfileSendsEveryField() throws Exception {
        // A logged-in user, whose uid and token are used to read back what the server holds.
        JSONObject user = loginNewUser();
        String uid = user.getString("uid"), token = user.getString("token");
        // The profile screen is built on its own, without going through registration.
        final PerfectInfoActivity info = Robolectric.buildActivity(PerfectInfoActivity.class).setup().get();
        type(info, R.id.tv_nickname, "小萌");
        pick(info, R.id.tv_sex, 2);
        JSONObject held = new JSONObject(server.call("user.userInfo", "uid", uid, "token", token)).getJSONObject("data");
        // Sex is saved as soon as it is picked: the server holds 2 before the complete action.
        assertEquals(2, held.getInt("sex"));
        pick(info, R.id.tv_constellation, 4);
        held = new JSONObject(server.call("user.userInfo", "uid", uid, "token", token)).getJSONObject("data");
        // Constellation row 4 is stored as 5, so the stored value is the row plus one; sex row 2
        // was stored as 2.
        assertEquals(5, held.getInt("constellation"));
        assertEquals(info.getString(R.string.gender_girl), ((TextView) info.findViewById(R.id.tv_sex)).getText().toString());
        assertEquals(info.getString(R.string.constellation_leo), ((TextView) info.findViewById(R.id.tv_constellation)).getText().toString());

        click(info, R.id.tv_address);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The dialog's content frame holds the picker layout; clicking its second child sets the
        // address text below.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        assertEquals("广东 广州 天河区", ((TextView) info.findViewById(R.id.tv_address)).getText().toString());

        // The complete action in the title bar saves the profile and then finishes the screen.
        clickTitleAction(info, R.string.str_complete);
        waitFinished(info);
        // All four fields are read back from the server after completing.
        held = new JSONObject(server.call("user.userInfo", "uid", uid, "token", token)).getJSONObject("data");
        assertEquals("小萌", held.getString("username"));
        assertEquals(2, held.getInt("sex"));
        assertEquals(5, held.getInt("constellation"));
        assertEquals("广东 广州 天河区", held.getString("address"));
    }
}
