package com.cydelix.moe.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixtanix.library.manager.ImageLoaderManager;
import com.ixtanix.library.utils.TDevice;
import com.cydelix.moe.R;

import java.util.ArrayList;

import me.nereo.imagebrowser.bean.BaseImageBean;
import me.nereo.imagebrowser.bean.LocalImageBean;
import me.nereo.imagebrowser.bean.NetImageBean;

/**
 * @doc 图片浏览adapter
 */
public class ImageBrowserAdapter extends BaseAdapter {
    /**
     * 本地储存所有图片地址
     **/
    private ArrayList<BaseImageBean> mImgPaths;
    private Context mContext;
    private OnImgClickListener onImgClickListener;

    public ImageBrowserAdapter(Context context) {
        // The list starts empty and belongs to the adapter; callers fill it only through
        // addImgPaths or updateImagePath.
        mImgPaths = new ArrayList<>();
        mContext = context;
    }

    @Override
    public int getCount() {
        return mImgPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return mImgPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids do not stay tied to an image once
        // updateImagePath replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and sizing happen only for a new view; a recycled convertView already carries
        // its ViewHolder in its tag and keeps its square size.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_gridview_img, null);
            holder.imgSelected = (ImageView) convertView.findViewById(R.id.grid_item_image);
            // Four equal columns: on a 1080 px screen where dip2px(58) yields 174, the width is
            // (1080 - 174) / 4 = 226.5, which intValue truncates to 226 px.
            Float width = (TDevice.getScreenWidth() - TDevice.dip2px(mContext, 58)) / 4f;
            ViewGroup.LayoutParams layoutParams = holder.imgSelected.getLayoutParams();
            layoutParams.width = width.intValue();
            layoutParams.height = width.intValue();
            holder.imgSelected.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        /** 刷新图片. **/
        BaseImageBean baseImageBean = mImgPaths.get(position);
        if (baseImageBean instanceof LocalImageBean) {
            ImageLoaderManager.getInstances().loadImage("file://"+((LocalImageBean) baseImageBean).getImageUrl(), holder.imgSelected);
        } else if (baseImageBean instanceof NetImageBean) {
            ImageLoaderManager.getInstances().loadImage(((NetImageBean) baseImageBean).getImageUrl(), holder.imgSelected);
        }
        return convertView;
    }

    public void addImgPaths(ArrayList<BaseImageBean> imgPaths) {
        // Appends rather than replaces, so the images already shown stay in place.
        mImgPaths.addAll(imgPaths);
        notifyDataSetChanged();
    }

    public void setOnImgClickListener(OnImgClickListener onImgClickListener) {
        this.onImgClickListener = onImgClickListener;
    }

    /**
     * 刷新
     *
     * @param imgPaths
     */
    public void updateImagePath(ArrayList<BaseImageBean> imgPaths) {
        if (mImgPaths != null) {
            // Refills the adapter's own list, so the caller's list is copied element by element
            // and later changes to it do not reach the grid.
            mImgPaths.clear();
            mImgPaths.addAll(imgPaths);
            notifyDataSetChanged();
        }
    }

    public interface OnImgClickListener {
        void onClick(ViewHolder holder, int position);
    }

    public static class ViewHolder {
        public ImageView imgSelected;
    }
}
