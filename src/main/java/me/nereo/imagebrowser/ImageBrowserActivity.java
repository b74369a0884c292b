/*
 * Full-screen image browser. It reads a list of image beans, optional thumbnail URLs, a start
 * position and a show-delete flag from the launching intent, then pages through the images with an
 * inner adapter. Each page shows a thumbnail while the full image loads, and tapping it closes the
 * screen. Without delete mode, a row of dots marks the current page; with it, a position text and
 * a delete button are used instead. The adapter holds the same list object as mPhotos, so
 * deletions made through it change the list that notifyDelete turns back into URLs for the
 * caller's result.
 */
package me.nereo.imagebrowser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtanix.library.manager.ImageLoaderManager;
import com.ixtanix.library.utils.TDevice;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.nereo.imagebrowser.bean.BaseImageBean;
import me.nereo.imagebrowser.bean.LocalImageBean;
import me.nereo.imagebrowser.bean.NetImageBean;
import me.nereo.multi_image_selector.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserActivity extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener {
    private HackyViewPager mSvpPager;
    /**
     * Shared with the adapter as its paths list, so removals made in onClick are seen by both.
     */
    private ArrayList<BaseImageBean> mPhotos;
    /**
     * Thumbnail URLs indexed like mPhotos; null when the intent has none.
     */
    private ArrayList<String> mThumbs;
    private ImageView mBackImageView;
    private ImageView mIvDelete;
    private ImageBrowserAdapter mAdapter;
    /**
     * Start page from the intent, 0 when absent.
     */
    private int mPosition;
    private WeakReference<Context> mContextWeakReference;
    private PointsHintView mPointsHintView;
    private int pages = 0;
    private boolean hasThumbs = false;
    private TextView mTvPicturePositionTotal;
    private Boolean fromPreview = false;
    private Boolean showDelete = false;
    /**
     * 图片url
     */
    public static final String INTENT_IMAGE_URLS_NAME = "photos";
    /**
     * 缩略图url
     */
    public static final String INTENT_IMAGE_THUMBS_URLS_NAME = "thumbs";
    /**
     * 开始进入的位置
     */
    public static final String INTENT_START_POSITION = "position";

    /**
     * 是否显示删除图标
     */
    public static final String INTENT_SHOW_DELETE = "intent_show_delete";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_showpicture);
        // Fullscreen is switched on here and off again in onDestroy.
        TDevice.updateFullscreenStatus(this, true);
        // init must run first, because initViews needs mPhotos, and initEvent needs the views
        // found in initViews.
        init();
        initViews();
        initEvent();
    }

    private void init() {
        mContextWeakReference = new WeakReference<Context>(this);
        Intent intent = this.getIntent();
        mThumbs = intent.getStringArrayListExtra(INTENT_IMAGE_THUMBS_URLS_NAME);
        mPhotos = (ArrayList<BaseImageBean>)intent.getSerializableExtra(INTENT_IMAGE_URLS_NAME);
        mPosition = intent.getIntExtra(INTENT_START_POSITION, 0);
        showDelete = intent.getBooleanExtra(INTENT_SHOW_DELETE, false);
        // The photo list extra is required; without it this size call throws.
        pages = mPhotos.size();
        // Thumbnails count only when the list exists and has at least one entry.
        hasThumbs = (mThumbs != null && mThumbs.size() > 0);
        SLog.debug("hasThumbs："+hasThumbs);
    }

    protected void initViews() {
        mSvpPager = (HackyViewPager) findViewById(R.id.show_picture_pagerview);
        mAdapter = new ImageBrowserAdapter(this, mPhotos);
        // The adapter must be set before initPointsHintView, which sizes the dots from its count,
        // and before moving to the start page.
        mSvpPager.setAdapter(mAdapter);
        mSvpPager.setCurrentItem(mPosition, false);
        initPointsHintView(this, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // Highlights the start page's dot; a position outside the dot range is ignored by
        // setCurrent.
        mPointsHintView.setCurrent(mPosition);
        mBackImageView = (ImageView) findViewById(R.id.show_pictrue_exit);
        mIvDelete = (ImageView) findViewById(R.id.iv_delete_picture);
        mTvPicturePositionTotal = (TextView)findViewById(R.id.tv_picture_position_total);
        // Without delete mode only the dots show. In delete mode the dots are hidden, the delete
        // button is wired, and the position text is filled in.
        if(!showDelete){
            mPointsHintView.setVisibility(View.VISIBLE);
            mIvDelete.setVisibility(View.GONE);
            mTvPicturePositionTotal.setVisibility(View.GONE);
        }else {
            mPointsHintView.setVisibility(View.GONE);
            mIvDelete.setOnClickListener(this);
            // Alpha is on a 0 to 255 scale, so 80 leaves the text background about a third opaque.
            mTvPicturePositionTotal.getBackground().setAlpha(80);
            updatePicturePositionTotal();
        }
    }

    private void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageBrowserActivity.this.finish();
            }
        });
        mSvpPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        // Both indicators are updated on every page change, whichever one is visible.
        mPointsHintView.setCurrent(position);
        updatePicturePositionTotal();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Builds one page per bean. Pages are rebuilt on every notifyDataSetChanged because
     * getItemPosition reports none of them as kept.
     */
    private class ImageBrowserAdapter extends PagerAdapter {
        private List<BaseImageBean> paths;
        private LayoutInflater inflater;

        public ImageBrowserAdapter(Context context, List<BaseImageBean> paths) {
            inflater = LayoutInflater.from(context);
            this.paths = paths;
        }

        public List<BaseImageBean> getPaths() {
            return paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the inflated layout itself as the page key, so an identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching; the view is added to the container further down.
            View imageLayout = inflater.inflate(R.layout.item_show_picture,
                    container, false);
            // The loader callbacks below reach the PhotoView only through this weak reference.
            final WeakReference<PhotoView> photoView = new WeakReference<PhotoView>((PhotoView)
                    imageLayout.findViewById(R.id.show_picttrue_photoview));
            photoView.get().setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    // Tapping an image closes the browser with a zoom-out exit animation.
                    ImageBrowserActivity.this.finish();
                    ImageBrowserActivity.this.overridePendingTransition(0, R.anim.zoomout);
                }
            });

            final ProgressBar progress = (ProgressBar) imageLayout.findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);

            // The thumbnail is requested first and drawn centered without scaling; the full image
            // below replaces it using FIT_CENTER. Whichever arrives hides the progress bar.
            if (hasThumbs) {
                try {
                    // With fewer thumbnails than photos this throws; the catch logs it, and the
                    // full image still loads.
                    final String thumbUrl = mThumbs.get(position);
                    ImageLoaderManager.getInstances().loadImage(thumbUrl, photoView.get(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) { }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (loadedImage != null) {
                                photoView.get().setScaleType(ImageView.ScaleType.CENTER);
                                photoView.get().setImageBitmap(loadedImage);
                                progress.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) { }
                    });

                } catch (Exception e) {
                    SLog.debug("ImageBrowserActivity--->>ImageBrowserAdapter-->>instantiateItem error：缩略图出问题："+e.toString());
                }
            }
            try {
                BaseImageBean baseImageBean = paths.get(position);
                String imgUrl = null;
                if(baseImageBean instanceof LocalImageBean){
                    imgUrl = "file://"+((LocalImageBean) baseImageBean).getImageUrl();
                }else if(baseImageBean instanceof NetImageBean){
                    imgUrl = ((NetImageBean) baseImageBean).getImageUrl();
                }
                ImageLoaderManager.getInstances().loadImage(imgUrl, photoView.get(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) { }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // If the full image fails, a default icon is shown and the spinner is
                        // hidden. A failed thumbnail load leaves the spinner running.
                        photoView.get().setImageResource(R.drawable.icon_image_default_little);
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            photoView.get().setScaleType(ImageView.ScaleType.FIT_CENTER);
                            photoView.get().setImageBitmap(loadedImage);
                            progress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) { }
                });
                container.addView(imageLayout, 0);//0,索引位置0
            } catch (Exception e) {
                SLog.debug("ImageBrowserActivity--->>ImageBrowserAdapter-->>instantiateItem error："+e.toString());
            }

            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so a deleted
            // image does not stay on screen.
            return PagerAdapter.POSITION_NONE;
        }

    }

    private void initPointsHintView(Context context, int gravity) {

        mPointsHintView = (PointsHintView) findViewById(R.id.show_picture_pointsHintview);
        // The dot count follows the adapter, or is 0 if no adapter is set yet.
        mPointsHintView.initView(mAdapter == null ? 0 : mAdapter.getCount(),
                gravity);
    }

    public void updatePicturePositionTotal(){
        // Shows the 1-based current page and the total. For example, page index 1 of 4 images
        // passes 2 and 4 to the image_index format.
        mTvPicturePositionTotal.setText(getString(R.string.image_index, (mSvpPager.getCurrentItem()+1),
                mAdapter.getPaths().size()));

    }

    /**
     * Index of the page shown now, which is the target of a deletion.
     */
    public int getCurrentItem() {
        return mSvpPager.getCurrentItem();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_delete_picture) {
            // Deletes directly only while more than one image remains; the last one needs
            // confirmation.
            if(mAdapter.getPaths().size() > 1){
                int index = getCurrentItem();
                // Removes from the shared list, so mPhotos shrinks too. For example, deleting
                // index 0 of 3 leaves 2 images, and the text reads 1 of 2.
                mAdapter.getPaths().remove(index);
                // A thumbnail is removed at the same index only if one exists there, keeping the
                // two lists aligned.
                if (hasThumbs && index < mThumbs.size()) {
                    mThumbs.remove(index);
                }
                updatePicturePositionTotal();
                mAdapter.notifyDataSetChanged();
                // The result is set but the screen stays open; each deletion replaces the previous
                // result.
                notifyDelete();
            }else {
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.confirm_the_deletion))
                        .setNegativeButton(getResources().getString(R.string.dialog_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface,
                                                        int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                        .setPositiveButton(getResources().getString(R.string.dialog_sure),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface,
                                                        int i) {
                                        dialogInterface.dismiss();
                                        // Confirming on the last image returns RESULT_OK with no
                                        // data and finishes; the list itself is left unchanged.
                                        setResult(Activity.RESULT_OK);
                                        ImageBrowserActivity.this.finish();
                                    }
                                })
                        .show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Restores the non-fullscreen state set in onCreate.
        TDevice.updateFullscreenStatus(this, false);
        super.onDestroy();
    }

    /**
     * 删除动作
     */
    private void notifyDelete() {
        // Maps the remaining beans to URLs the same way the adapter does and sets them as the
        // select_result extra. A bean of neither known type adds null.
        Intent intent = new Intent();
        ArrayList<String> mSelectPath = new ArrayList<String>();
        for(int i = 0;i< mPhotos.size();i++)
        {
            BaseImageBean baseImageBean = mPhotos.get(i);
            String imgUrl = null;
            if(baseImageBean instanceof LocalImageBean){
                imgUrl = "file://"+((LocalImageBean) baseImageBean).getImageUrl();
            }else if(baseImageBean instanceof NetImageBean){
                imgUrl = ((NetImageBean) baseImageBean).getImageUrl();
            }
            mSelectPath.add(imgUrl);
        }
        intent.putExtra("select_result", mSelectPath);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Sets or clears only the translucent status bar flag and keeps the window's other flags.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
