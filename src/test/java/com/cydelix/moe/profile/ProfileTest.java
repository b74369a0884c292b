/*
 * Tests the profile screen opened from the drawer header: showing server data, the nickname, an
 * avatar picked from the gallery or taken by camera and then cropped, sex and constellation picked
 * from lists, and tag editing. Each change goes through the app's own screens, with their results
 * handed back by receiveResult or select. It is then checked in the profile, in some tests in the
 * drawer, and in the server's user.userInfo. For the avatar, chooseAvatar starts the source and
 * cropAndUpload writes a picture where the crop intent asks, then waits for both avatar views to
 * show it.
 */
package com.cydelix.moe.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.common.activity.LabelManageActivity;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.ModifyActivity;
import com.cydelix.moe.ui.activity.UserDetailActivity;
import com.ixtanix.library.ui.CustomClearEdittext;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends ProfileCase {

    /** The drawer header opens the profile, which loads user.userInfo. */
    static UserDetailActivity openProfile(MainScrollableActivity home) {
        // settle before the click lets the home screen finish its own loading; settle after lets
        // the profile's load land before the caller reads it.
        settle();
        click(home, R.id.rl_user_info_header);
        UserDetailActivity detail = next(home, UserDetailActivity.class);
        settle();
        return detail;
    }

    @Test
    public void myProfileShowsServerInfo() throws Exception {
        login();
        // The data is set on the server before launch, so the screen must show it from its own
        // load.
        api("user.modifyUserInfo", "type", "sex", "sex", "2");
        api("user.modifyUserInfo", "type", "constellation", "constellation", "5");
        api("userInfo.saveUserAllTag", "tags", "cats|0|tea");
        UserDetailActivity detail = openProfile(launch());
        assertEquals(user.getString("username"), text(detail, R.id.tv_info_nickname));
        assertEquals("女", text(detail, R.id.tv_info_sex));
        assertEquals("狮子座", text(detail, R.id.tv_info_constellation));
        // Of the three saved parts only cats and tea appear, joined by a space.
        assertEquals("cats tea", text(detail, R.id.tv_info_tag));
    }

    @Test
    public void changeNickname() throws Exception {
        login();
        MainScrollableActivity home = launch();
        UserDetailActivity detail = openProfile(home);
        click(detail, R.id.layout_nickname);
        ModifyActivity modify = next(detail, ModifyActivity.class);
        // Saving with the name unchanged only shows a toast.
        action(modify);
        assertEquals("昵称没有修改", lastToast());
        CustomClearEdittext field = (CustomClearEdittext) modify.findViewById(R.id.et_clear_modify);
        // Twenty-five letters go in and twenty come back, so the field caps the nickname at 20
        // characters.
        field.setText("abcdefghijklmnopqrstuvwxy");
        assertEquals("abcdefghijklmnopqrst", field.getText());
        action(modify);
        waitFor(finished(modify));
        // One save updates the profile, the drawer and the server.
        assertEquals("abcdefghijklmnopqrst", text(detail, R.id.tv_info_nickname));
        assertEquals("abcdefghijklmnopqrst", text(home, R.id.tv_name));
        assertEquals("abcdefghijklmnopqrst", api("user.userInfo").getString("username"));
    }

    @Test
    public void changeAvatarFromGalleryOrCamera() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login();
        MainScrollableActivity home = launch();
        UserDetailActivity detail = openProfile(home);
        Intent pick = chooseAvatar(detail, 0);
        // Item 0 starts a chooser whose wrapped EXTRA_INTENT is the gallery pick.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content URI must reach the crop intent unchanged.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Sizes 40 and 50 differ so that the wait can tell the second upload from the first.
        cropAndUpload(home, detail, picked, 40);

        Intent capture = chooseAvatar(detail, 1);
        // For item 1 the photo's target URI sits in EXTRA_OUTPUT, so the result carries no data.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(detail).receiveResult(capture, Activity.RESULT_OK, null);
        cropAndUpload(home, detail, photo, 50);
    }

    private static Intent chooseAvatar(UserDetailActivity detail, int item) {
        click(detail, R.id.layout_avatar);
        // Picks a dialog item by position and returns the intent it started for a result,
        // consuming it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(detail).getNextStartedActivityForResult().intent;
    }

    /** Plays the crop app on the given picture, then waits for the upload to show in profile and drawer. */
    private void cropAndUpload(MainScrollableActivity home, UserDetailActivity detail, Uri input, final int size) throws Exception {
        // The crop intent is the next one started after the picture came back.
        Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(input, crop.getData());
        // The picture is written to the file named in the crop intent's "output" extra.
        File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        // A blank JPEG of size by size pixels, whose width the wait below measures.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", out);
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent());
        final ImageView avatar = (ImageView) detail.findViewById(R.id.civ_info_avatar);
        final ImageView drawer = (ImageView) home.findViewById(R.id.id_header_image);
        waitFor(new Condition() {
            public boolean holds() {
                // Both the profile and the drawer must show a bitmap of the new width.
                return width(avatar) == size && width(drawer) == size;
            }
        });
        // After the upload, the client's stored image URL must equal the server's user_img.
        assertEquals(UserManager.getInstance().getUserImage(), api("user.userInfo").getString("user_img"));
    }

    @Test
    public void changeSexAndConstellation() throws Exception {
        login();
        UserDetailActivity detail = openProfile(launch());
        click(detail, R.id.layout_sex);
        // Row 1 is stored as sex 1.
        select(detail, 1);
        assertEquals("男", text(detail, R.id.tv_info_sex));
        click(detail, R.id.layout_constellation);
        // Row 11 is stored as constellation 12, one above the row index, while the sex row 1 was
        // stored as 1.
        select(detail, 11);
        assertEquals("双鱼座", text(detail, R.id.tv_info_constellation));
        assertEquals(1, api("user.userInfo").getInt("sex"));
        assertEquals(12, api("user.userInfo").getInt("constellation"));
    }

    @Test
    public void editTags() throws Exception {
        login();
        api("userInfo.saveUserAllTag", "tags", "cats|0|tea");
        UserDetailActivity detail = openProfile(launch());
        click(detail, R.id.layout_tag);
        LabelManageActivity labels = next(detail, LabelManageActivity.class);
        RecyclerView rows = (RecyclerView) labels.findViewById(R.id.rv_label_manage);
        // The list is sized by hand so its rows are laid out and getChildAt(0) exists.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // Deleting the first row removes cats.
        rows.getChildAt(0).findViewById(R.id.iv_delete_label).performClick();
        click(labels, R.id.tv_add_new_label);
        // The new label is typed into the latest dialog and sent from it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_comment_content)).setText("manga");
        dialog.findViewById(R.id.tv_comemnt_dialog_send).performClick();
        // Nothing is saved until the title bar action is clicked.
        action(labels);
        waitFor(finished(labels));
        // tea stays, and manga is appended after it.
        assertEquals("tea manga", text(detail, R.id.tv_info_tag));
        assertEquals("[\"tea\",\"manga\"]", api("user.userInfo").getJSONArray("tags").toString());

        // delete every tag: the profile shows what it shows for no tags
        click(detail, R.id.layout_tag);
        labels = next(detail, LabelManageActivity.class);
        rows = (RecyclerView) labels.findViewById(R.id.rv_label_manage);
        // Layout is repeated on each pass so that child 0 is the current first row after the
        // previous delete.
        for (int i = 0; i < 2; i++) {
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 800);
            rows.getChildAt(0).findViewById(R.id.iv_delete_label).performClick();
        }
        action(labels);
        waitFor(finished(labels));
        // With no tags, the profile shows its placeholder text and the server an empty array.
        assertEquals("未填写", text(detail, R.id.tv_info_tag));
        assertEquals("[]", api("user.userInfo").getJSONArray("tags").toString());
    }

    private static int width(ImageView v) {
        // Returns 0 for any non-bitmap drawable, so a placeholder never matches a positive size.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
    }
}
