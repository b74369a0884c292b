/*
 * Backs an image picker grid in which the chosen images come first. While fewer than maxNum images
 * are chosen, one extra cell shows an "add" drawable. getCount decides whether that cell exists,
 * and getView recognises it because its position equals the list size. Every cell, image or add,
 * gets a click handler that reports its ViewHolder and position to the registered
 * OnImgClickListener, so the caller decides what a click on either kind of cell means. The image
 * list is the caller's own object, shared rather than copied.
 */
package com.cydelix.moe.common.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixtanix.library.manager.ImageLoaderManager;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.TDevice;
import com.cydelix.moe.R;

import java.util.ArrayList;

import me.nereo.imagebrowser.bean.BaseImageBean;
import me.nereo.imagebrowser.bean.LocalImageBean;
import me.nereo.imagebrowser.bean.NetImageBean;

/**
 * @doc 本地图片选择adapter
 */
public class ImageSelectorAdapter extends BaseAdapter {
    private int maxNum;
    /**
     * 被选择后的图片
     **/
    private ArrayList<BaseImageBean> mImgPaths;

    /**
     * 上下文
     **/
    private Context mContext;

    private OnImgClickListener onImgClickListener;

    /**
     * 数据初始化
     *
     * @param context     上下文
     * @param imgPathList 图片素材
     * @param maxNum      最大选取图片数量
     */
    public ImageSelectorAdapter(Context context, ArrayList<BaseImageBean> imgPathList, int maxNum) {
        // A null list is only logged and is still stored, so every method that reads mImgPaths
        // depends on a non-null list.
        if (imgPathList == null) {
            Log.e("----", "imgPaths不能为空");
        }
        // The list is kept by reference: changes the caller makes to it show up after the next
        // notifyDataSetChanged, and updateImagePath rewrites this same object.
        mImgPaths = imgPathList;
        mContext = context;
        this.maxNum = maxNum;
    }

    @Override
    public int getCount() {
        // With maxNum 9: 3 images give 4 cells (3 images plus the add cell); 9 images give 9 cells
        // and no add cell; 12 images still give 9, so only the first 9 are shown.
        return mImgPaths.size() < maxNum ? (mImgPaths.size() + 1) : maxNum;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions below the image count; the add cell has no bean behind it.
        return mImgPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 刷新数据
     *
     * @param position    数据位置
     * @param convertView 控件对象
     * @param parent      当前Gridview
     * @return
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder itemHolder;
        final ViewHolder holder;
        if (convertView == null) {
            itemHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_gridview_img, null);
            itemHolder.imgSelected = (ImageView) convertView.findViewById(R.id.grid_item_image);
            // Uses the same quarter-width square sizing as the browser grid but with a 39-dip
            // margin, so these cells come out slightly larger.
            Float width = (TDevice.getScreenWidth() - TDevice.dip2px(mContext, 39)) / 4f;
            android.view.ViewGroup.LayoutParams layoutParams = itemHolder.imgSelected.getLayoutParams();
            layoutParams.width = width.intValue();
            layoutParams.height = width.intValue();
            itemHolder.imgSelected.setLayoutParams(layoutParams);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ViewHolder) convertView.getTag();
        }
        // The anonymous click listener below can capture only a final variable, so the holder is
        // copied into one.
        holder = itemHolder;
        // A position below size is an image; a position equal to size is the add cell, which
        // exists only when getCount returned size + 1.
        if (position < mImgPaths.size()) {// 加载图片
            BaseImageBean baseImageBean = mImgPaths.get(position);
            if (baseImageBean instanceof LocalImageBean) {
                ImageLoaderManager.getInstances().loadImage("file://" + ((LocalImageBean) baseImageBean).getImageUrl(), itemHolder.imgSelected);
            } else if (baseImageBean instanceof NetImageBean) {
                ImageLoaderManager.getInstances().loadImage(((NetImageBean) baseImageBean).getImageUrl(), itemHolder.imgSelected);
            }
        } else if (position == mImgPaths.size()) {
            // FIT_XY stretches the add drawable to fill the square cell.
            itemHolder.imgSelected.setScaleType(ImageView.ScaleType.FIT_XY);
            itemHolder.imgSelected.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_img_add));
        }
        // Set on every bind, replacing any listener left on a recycled view, so a click reports
        // the position this view now shows.
        holder.imgSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after the grid is drawn still receives
                // clicks.
                if (onImgClickListener != null) {
                    onImgClickListener.onClick(holder, position);
                }
            }
        });
        return convertView;
    }

    /**
     * 图片点击事件监听器
     *
     * @param onImgClickListener
     */
    public void setOnImgClickListener(OnImgClickListener onImgClickListener) {
        this.onImgClickListener = onImgClickListener;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        // Takes effect at the next getCount, which runs when the grid next refreshes; no notify is
        // sent here.
        this.maxNum = maxNum;
    }

    /**
     * 刷新
     *
     * @param imgPaths
     */
    public void updateImagePath(ArrayList<BaseImageBean> imgPaths) {
        if (mImgPaths != null) {
            // Because mImgPaths is the caller's list, clearing it here also empties that list for
            // the caller before the new paths are added.
            mImgPaths.clear();
            mImgPaths.addAll(imgPaths);
            notifyDataSetChanged();
        }
    }

    /**
     * 图片点击事件监听器
     */
    public interface OnImgClickListener {
        void onClick(ViewHolder holder, int position);
    }

    /**
     * 优化listView回收
     */
    public static class ViewHolder {
        public ImageView imgSelected;
    }
}
