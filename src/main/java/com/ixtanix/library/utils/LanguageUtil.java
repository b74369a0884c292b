/*
 * Keeps the app language as a stored integer choice and applies it to the application Resources: 0
 * selects simplified Chinese, any other value Japanese. isSetValue reports whether the live
 * configuration already matches that choice.
 */
package com.ixtanix.library.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.ixtanix.library.DamaiLibraryApplication;

import java.util.Locale;

public class LanguageUtil {

    /**
     * 判断当前设置的语言是否一致
     */
    public static boolean isSetValue(){
        Locale locale = DamaiLibraryApplication.getContext().getResources().getConfiguration().locale;
        return locale.equals(getSetLocale());
    }

    /**
     * 获取当前设置的语言
     */
    public static Locale getSetLocale(){
        return getLanguageType() == 0 ? Locale.SIMPLIFIED_CHINESE : Locale.JAPAN;
    }

    /**
     * 当前设置的语言 0 简体； 其他 日语
     */
    public static int getLanguageType(){
        // An absent key gives 0, so simplified Chinese is the default until another value is
        // written.
        return SharedPreferUtil.getSharedPreferences(DamaiLibraryApplication.getContext(), "sp_file_common").getInt("sp_file_common_language", 0);
    }

    /**
     * 重置为默认设置的语言（简体中文）
     */
    public static void resetDefaultLanguage(){
        setLanguage(Locale.SIMPLIFIED_CHINESE);
    }

    /**
     * 修改应用的语言
     */
    public static void setLanguage(Locale locale){
        Resources resource = DamaiLibraryApplication.getContext().getResources();
        DisplayMetrics dm = resource.getDisplayMetrics();//获取屏幕参数：分辨率
        Configuration config = resource.getConfiguration();
        // Mutates the Configuration object held by the application Resources, then pushes it back
        // together with the current display metrics.
        config.locale=locale;//语言
        resource.updateConfiguration(config,dm);//更新语言
    }
}
