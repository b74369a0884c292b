/*
 * Helpers shared by screens: one turns image path strings into the image browser's beans, sorting
 * remote images from local files, and one shows a toast for a failed request's message.
 */
package com.cydelix.moe.utils;

import android.text.TextUtils;

import com.ixtanix.library.ui.Toaster;
import com.cydelix.moe.R;

import java.util.ArrayList;
import java.util.List;

import me.nereo.imagebrowser.bean.BaseImageBean;
import me.nereo.imagebrowser.bean.LocalImageBean;
import me.nereo.imagebrowser.bean.NetImageBean;

public class CommonUtils {
    /**
     * 列表string转成列表对象
     */
    public static ArrayList<BaseImageBean> listString2listBeans(List<String> imageUrls) {
        ArrayList<BaseImageBean> imageBeans = new ArrayList<BaseImageBean>();
        // Null or empty input returns an empty list, never null.
        if (imageUrls != null && imageUrls.size() >0){
            for (int i =0 ;i< imageUrls.size() ; i ++){
                if (!imageUrls.get(i).contains("file://")){
                    NetImageBean netImageBean = new NetImageBean();
                    netImageBean.setImageUrl(imageUrls.get(i));
                    imageBeans.add(netImageBean);
                }else{
                    LocalImageBean localImageBean = new LocalImageBean();
                    localImageBean.setImageUrl(imageUrls.get(i).split("file://")[1]);
                    imageBeans.add(localImageBean);
                }
            }
        }
        return imageBeans;
    }

    public static void onFailedRemind(String msg){
        if (!TextUtils.isEmpty(msg)){
            // Messages mentioning hostname or connect show the fixed tip_no_internet string
            // instead of the raw text; null or empty messages show nothing at all.
            if (msg.contains("hostname") || msg.contains("connect")){
                Toaster.toast(R.string.tip_no_internet);
            }else{
                Toaster.toast(msg);
            }
        }
    }
}
