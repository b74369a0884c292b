/*
 * Turns a list of image maps into parallel full-size and thumbnail URL lists and opens
 * ImageBrowserActivity on them at a given start position. The constructor fills both lists in one
 * loop, so they always have the same length, and a map missing a key yields a null entry at that
 * index. startToViewPager uses the thumbnail launcher when that list is non-empty. Both launchers
 * put the lists and the position in the intent, start the activity and play a zoom-in entry
 * animation.
 */
package me.nereo.imagebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.R;

/**
 * 自定义图片点击事件
 */
public class ImageBroseListener{

    private ArrayList<String> imgUrls;
    private ArrayList<String> thumbUrls;
    private int startPosition;
    /**
     * Held weakly, so this listener does not keep the context from being collected; get() returns
     * null once it is.
     */
    private final WeakReference<Context> mContext;
    public ImageBroseListener(Context context,List<Map<String, Object>> imageList, int startPosition){
        mContext = new WeakReference<>(context);
        imgUrls = new ArrayList<>();
        thumbUrls = new ArrayList<>();
        for(int i = 0;i<imageList.size();i++){
            imgUrls.add((String)imageList.get(i).get("original_url"));
            thumbUrls.add((String)imageList.get(i).get("thumbnail_url"));
        }
        this.startPosition = startPosition;
    }

    public void startToViewPager(){
        if(imgUrls != null && imgUrls.size()>0){
            if(thumbUrls != null && thumbUrls.size() > 0){
                startImageBrowserWithThumbs(mContext.get(),imgUrls,thumbUrls,startPosition);
            }else{
                startImageBrowser(mContext.get(),imgUrls,startPosition);
            }
        }
    }

    /**
     * 打开图片查看器
     * @param position 起始位置
     * @param imgUrls 图片url数据
     */
    public void startImageBrowser(final Context context, final ArrayList<String> imgUrls, final int position) {
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        intent.putStringArrayListExtra(ImageBrowserActivity.INTENT_IMAGE_URLS_NAME, imgUrls);
        intent.putExtra(ImageBrowserActivity.INTENT_START_POSITION, position);
        // Single-top reuses the browser when it is already at the top of the task instead of
        // stacking a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The context must be an Activity: right after starting, it is cast to Activity to set the
        // transition, and that cast throws otherwise.
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.zoomin, 0);
    }
    /**
     * 打开图片查看器
     * @param position 起始位置
     * @param imgUrls 图片url数据
     * @param thumbs 缩略图url数据
     */
    public void startImageBrowserWithThumbs(final Context context, final ArrayList<String> imgUrls, final ArrayList<String> thumbs ,final int position) {
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        intent.putStringArrayListExtra(ImageBrowserActivity.INTENT_IMAGE_URLS_NAME, imgUrls);
        intent.putStringArrayListExtra(ImageBrowserActivity.INTENT_IMAGE_THUMBS_URLS_NAME, thumbs);
        intent.putExtra(ImageBrowserActivity.INTENT_START_POSITION, position);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.zoomin, 0);
    }

}
