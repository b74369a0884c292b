/*
 * Lenient conversions of loosely typed values to String or int, plus decoding a stream into text.
 * Each converter picks its branch by the value's runtime type and falls back to a default, except
 * that a bad number string passed to getIntFromObject throws.
 */
package com.ixtanix.library.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class ConvertUtils {

    /**
     * 从对象转成String：String原样返回，Double取整后转换，Integer直接转换；
     * 其他类型或null返回空字符串。
     */
    public static String getStringFromObject(Object object) {
        // Double is truncated toward zero, so 3.9 gives "3" and -3.9 gives "-3"; Long, Float and
        // other types give the empty string.
        String result = "";
        if (object != null) {
            if (object instanceof String) {
                result = (String) object;
            } else {
                if (object instanceof Double) {
                    result = String.valueOf(((Double) object).intValue());
                } else if (object instanceof Integer) {
                    result = String.valueOf(object);
                }
            }
        }
        return result;
    }

    /**
     * Parses the value's toString form and returns -1 on any failure: null, "abc" and even Double
     * 3.9 (text "3.9") all give -1, while "7" gives 7.
     */
    public static int toInt(Object obj) {
        int result = -1;
        try {
            result = Integer.parseInt(obj.toString());
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 从对象转成int：String按数字解析（空串为0），Double取整，Integer直接返回；
     * 其他类型或null返回0。
     */
    public static int getIntFromObject(Object object) {
        int result = 0;
        if (object != null) {
            if (object instanceof String) {
                String str = (String) object;
                // A non-empty string that is not a whole number, such as "1.5", makes parseInt
                // throw NumberFormatException to the caller.
                if (!TextUtils.isEmpty(str))
                    result = Integer.parseInt(str);
                else
                    result = 0;
            } else {
                if (object instanceof Double) {
                    result = ((Double) object).intValue();
                } else if (object instanceof Integer) {
                    result = (Integer) object;
                }
            }
        }
        return result;
    }

    /**
     * Bytes come from BitmapHelper.inputStreamToByte and are decoded as UTF-8.
     */
    public static String toString(InputStream in) throws IOException {
        return new String(BitmapHelper.inputStreamToByte(in), "UTF-8");
    }
}
