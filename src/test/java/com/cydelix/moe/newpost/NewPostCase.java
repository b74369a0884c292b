/*
 * Shared steps drive NewPostsActivity through Robolectric. They open it from the home screen's
 * new-post button, choose a category and pictures in child activities, record a clip from a fake
 * microphone, write picture files to shared storage and press the title bar's publish action. Each
 * child-screen step keeps one order: click, take the started child with next, act in it, then call
 * back so the parent gets the child's result before the main looper is drained. withText searches
 * a view tree depth first and is used by publish and by the subclasses' checks.
 */
package com.cydelix.moe.newpost;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelix.moe.AppTestCase;
import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.NewPostsActivity;
import com.cydelix.moe.ui.activity.PostsTagSelectActivity;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import me.nereo.imagechoose.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the new-post tests: open the screen from home, hand results back, record, publish. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class NewPostCase extends AppTestCase {

    /**
     * Returns the NewPostsActivity that next takes from what the home screen's new-post button
     * started.
     */
    protected NewPostsActivity openNewPost(MainScrollableActivity home) {
        click(home, R.id.iv_home_new);
        return next(home, NewPostsActivity.class);
    }

    /** The child finished: its result goes back to the parent, as Android would. */
    protected static void back(Activity parent, Activity child) {
        // receiveResult pairs the child's launching intent with its result code and data, so the
        // parent's onActivityResult runs; idling the main looper then runs any work that result
        // posted.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    protected void pickCategory(final NewPostsActivity post, int position) {
        // The click sits inside the condition, so every check clicks the category row again until
        // a started activity is queued; peek leaves that start queued for next below.
        waitFor(new Condition() {
            public boolean holds() {
                click(post, R.id.ll_posts_tag);
                return shadowOf(post).peekNextStartedActivity() != null;
            }
        });
        PostsTagSelectActivity tags = next(post, PostsTagSelectActivity.class);
        ListView list = (ListView) tags.findViewById(R.id.lv_single_select);
        // The id passed is the position too; getChildAt counts only laid-out rows, so position
        // must be one of the rows on screen.
        list.performItemClick(list.getChildAt(position), position, position);
        back(post, tags);
    }

    /** Picks the pictures at these grid positions (the first cell is the camera) in the picker the add button (or add cell) opens. */
    protected MultiImageSelectorActivity pickImages(NewPostsActivity post, View add, int... positions) {
        // The add view opens the picker, which next takes from the post screen's started
        // activities.
        add.performClick();
        MultiImageSelectorActivity picker = next(post, MultiImageSelectorActivity.class);
        ShadowLooper.idleMainLooper();
        // The picker is reached by position: child 0 of its content root is a LinearLayout whose
        // child 1 is the picture grid and whose child 0 is the view clicked once the picks are
        // made, so a layout change there breaks this helper.
        LinearLayout root = (LinearLayout) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        AdapterView<?> grid = (AdapterView<?>) root.getChildAt(1);
        // Positions count from the camera cell, so pickImages(post, add, 1) picks only the first
        // picture.
        for (int i : positions) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        root.getChildAt(0).performClick();
        back(post, picker);
        // Returned so the caller can still inspect the finished picker.
        return picker;
    }

    /** In the picker, picks the picture at this grid position, then takes a photo with the camera cell: the camera
     *  writes a picture of this size where it is told and answers OK. */
    protected void pickAndTakePhoto(NewPostsActivity post, View add, int position, int width, int height) throws Exception {
        add.performClick();
        MultiImageSelectorActivity picker = next(post, MultiImageSelectorActivity.class);
        ShadowLooper.idleMainLooper();
        AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Cell 0 is the camera: clicking it makes the picker start a capture activity for a
        // result, read back on the next line.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file path comes from the EXTRA_OUTPUT Uri the picker set, so the blank width x
        // height JPEG (quality 90) lands where the picker asked for it.
        FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The picker gets the camera's OK first, with the photo already on disk; only then does
        // back hand the picker's own result to the post screen.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        back(post, picker);
    }

    /** A picture in the device's Pictures folder. */
    protected static File writePicture(String name, int width, int height) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The Pictures folder may not exist yet; a false return when it already exists is ignored.
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 is ignored.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Records about a second of (silent) microphone input: the record button, then stop. */
    protected void recordClip(NewPostsActivity post) {
        // Each read sleeps 20 ms and reports the whole requested size without touching the buffer,
        // so recording takes real time; an interrupted read reports 0 bytes.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        // First click starts recording; the timer text ending in "1'''" ends the wait.
        click(post, R.id.iv_start_or_complete_record);
        final TextView time = (TextView) post.findViewById(R.id.tv_record_time_or_reset);
        waitFor(new Condition() {
            public boolean holds() {
                return time.getText().toString().endsWith("1'''");
            }
        });
        // The same button, clicked again, stops; the prompt starting with "录音完成" shows the stop
        // was handled.
        click(post, R.id.iv_start_or_complete_record);
        final TextView remind = (TextView) post.findViewById(R.id.tv_start_record_or_remind);
        waitFor(new Condition() {
            public boolean holds() {
                return remind.getText().toString().startsWith("录音完成");
            }
        });
    }

    /**
     * Where the recorder's file is read back by the tests, under external storage.
     */
    protected static File recording() {
        return new File(Environment.getExternalStorageDirectory(), "Meo/RecordAudio/Recorder.mp3");
    }

    /** The title bar's 完成 action. */
    protected static void publish(NewPostsActivity post) {
        // If nothing in the title bar has exactly this text, withText returns null and
        // performClick throws NullPointerException.
        withText(post.findViewById(R.id.title_bar), "完成").performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Pre-order search: the view itself first, then each child in index order, recursively;
     * returns the first TextView (a Button counts) whose text equals text exactly, or null.
     */
    protected static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
