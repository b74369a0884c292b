/*
 * Covers two settings flows reached from the drawer: switching the language, which restarts the
 * app, and clearing the cache followed by logging out. The language test blocks the process exit
 * with a temporary SecurityManager, runs the application's onCreate again, and checks that the new
 * home and settings screens show the new language. The cache test writes a 2048-byte file into the
 * cache folder, then checks the shown size, the file's removal, and the drawer after logout.
 */
package com.cydelix.moe.profile;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;

import com.cydelix.moe.R;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SettingsTest extends ProfileCase {

    @Test
    public void switchLanguageToJapanese() throws Exception {
        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_setting);
        SettingActivity settings = next(home, SettingActivity.class);
        assertEquals("中文", text(settings, R.id.tv_language));
        click(settings, R.id.layout_language_settings);
        // the app restarts its process after the switch: here that exit only ends the call
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so only the exit is blocked.
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                // Throwing unwinds System.exit back out of select.
                throw new SecurityException("exit");
            }
        });
        try {
            select(settings, 1);
        } catch (SecurityException e) {
            // the process "exits" here
        } finally {
            // Removed in every case, so the rest of the run has no security manager.
            System.setSecurityManager(null);
        }
        // onCreate runs again as at a process start, so the app picks up the stored language.
        RuntimeEnvironment.getApplication().onCreate();
        // The relaunched home screen is started from the settings screen.
        MainScrollableActivity again = next(settings, MainScrollableActivity.class);
        assertEquals("設定", text(again, R.id.tv_leftbar_setting));
        click(again, R.id.tv_leftbar_setting);
        assertEquals("日本語", text(next(again, SettingActivity.class), R.id.tv_language));
    }

    @Test
    public void clearCacheAndLogOut() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cached = new File(Environment.getExternalStorageDirectory(), "Meo/dataCache/a");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[2048]);
        out.close();
        login();
        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_setting);
        final SettingActivity settings = next(home, SettingActivity.class);
        // 2048 bytes show as 2KB: 2048 / 1024 = 2.
        assertEquals("2KB", text(settings, R.id.tv_clear_buffer));
        click(settings, R.id.layout_clear_buffer);
        // Clearing asks for confirmation first, and the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(shows(settings, R.id.tv_clear_buffer, "暂无缓存"));
        assertEquals("清除缓存成功", lastToast());
        assertFalse(cached.exists());

        // Logout takes effect at once, with no wait before the drawer is checked.
        click(settings, R.id.tv_withdraw_account);
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_leftbar_login).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_name).getVisibility());
    }
}
