/*
 * Builds its whole UI in code: a confirm button above a three-column grid, fed by image files
 * found by recursively scanning the public DCIM and Pictures folders. Intent extras set the limit,
 * single or multiple mode, and whether a camera cell leads the grid; first shifts every grid
 * position by that one cell. Confirm, a single pick and a taken photo all end in finishWithResult,
 * which returns mSelected.
 */
package me.nereo.imagechoose;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.library.manager.ImageLoaderManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 图片选择：列出DCIM和Pictures下的图片（新的在前），结果以select_result返回路径列表；
 * show_camera时第一格拍照，照片存到Meo/Camera并和选中的图片一起返回
 */
public class MultiImageSelectorActivity extends Activity {
    /**
     * Every image file found, newest first; grid position p maps to index p - first.
     */
    private final List<File> mImages = new ArrayList<>();
    /**
     * Absolute paths in the order chosen; this same list is returned as the result.
     */
    private final ArrayList<String> mSelected = new ArrayList<>();
    /**
     * Upper bound on mSelected, 9 unless the intent says otherwise.
     */
    private int mMaxCount;
    private boolean mMulti;
    private File mPhoto;
    private Button mConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxCount = getIntent().getIntExtra("max_select_count", 9);
        // Mode 1, the default, allows multiple picks; any other value picks one image and returns.
        mMulti = getIntent().getIntExtra("select_count_mode", 1) == 1;
        // 1 when a camera cell takes grid position 0, else 0.
        final int first = getIntent().getBooleanExtra("show_camera", false) ? 1 : 0;
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(mImages, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Long comparison sorts by last-modified time, newest first, without the overflow
                // that subtracting times could cause.
                return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
            }
        });

        mConfirm = new Button(this);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        // Sets the starting count text before any tap, e.g. "完成(0/9)".
        updateConfirm();
        // A third of the screen width, so three columns give square cells.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The camera cell, when present, adds one to the count.
                return first + mImages.size();
            }

            @Override
            public Object getItem(int position) {
                return position < first ? null : mImages.get(position - first);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (position < first) {
                    // The camera cell is built fresh each time; a recycled TextView reaching the
                    // image branch is not an ImageView and is replaced there.
                    TextView camera = new TextView(MultiImageSelectorActivity.this);
                    camera.setText("拍照");
                    camera.setGravity(Gravity.CENTER);
                    camera.setTextColor(0xFFFFFFFF);
                    camera.setBackgroundColor(0xFF555555);
                    camera.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    return camera;
                }
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : null;
                if (image == null) {
                    image = new ImageView(MultiImageSelectorActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
                String path = mImages.get(position - first).getAbsolutePath();
                // Chosen images are dimmed to 40% opacity, matching the tap handler.
                image.setAlpha(mSelected.contains(path) ? 0.4f : 1f);
                ImageLoaderManager.getInstances().loadImage("file://" + path, image);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < first) {
                    // A photo is only allowed below the limit, because it joins the selection;
                    // e.g. with 8 of 9 chosen, the photo makes 9.
                    if (mSelected.size() < mMaxCount) {
                        takePhoto();
                    } else {
                        Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + mMaxCount + "张", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                String path = mImages.get(position - first).getAbsolutePath();
                // In single mode a tap adds the path and returns straight away.
                if (!mMulti) {
                    mSelected.add(path);
                    finishWithResult();
                    return;
                }
                // A second tap on a chosen image removes it; a new one is added only below the
                // limit, otherwise a toast shows the limit.
                if (mSelected.contains(path)) {
                    mSelected.remove(path);
                } else if (mSelected.size() < mMaxCount) {
                    mSelected.add(path);
                } else {
                    Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + mMaxCount + "张", Toast.LENGTH_SHORT).show();
                }
                // Only the tapped cell is redrawn, keeping its dimming in step with mSelected
                // without refreshing the grid.
                view.setAlpha(mSelected.contains(path) ? 0.4f : 1f);
                updateConfirm();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mConfirm);
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void scan(File dir) {
        // A missing or unreadable folder is skipped.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Lower-casing lets extensions such as ".JPG" match too.
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                // Subfolders are scanned at every depth.
                scan(f);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp")) {
                mImages.add(f);
            }
        }
    }

    private void takePhoto() {
        // Photos go under Meo/Camera at the external storage root.
        File dir = new File(Environment.getExternalStorageDirectory(), "Meo/Camera");
        dir.mkdirs();
        // The time in milliseconds makes each file name distinct.
        mPhoto = new File(dir, "damai_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the picture to mPhoto, so the returned data intent
        // is not read.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhoto));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the camera adds mPhoto and returns; a cancelled capture leaves the
        // selection and the grid as they were.
        if (resultCode == RESULT_OK) {
            mSelected.add(mPhoto.getAbsolutePath());
            finishWithResult();
        }
    }

    private void updateConfirm() {
        // Shows chosen against allowed, e.g. "完成(3/9)".
        mConfirm.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // Returns RESULT_OK even with no images chosen, and then the list is empty.
        data.putStringArrayListExtra("select_result", mSelected);
        setResult(RESULT_OK, data);
        finish();
    }
}
