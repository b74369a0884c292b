/*
 * Turns request paths into full URLs. Relative paths get the API base put in front of them, and
 * absolute ones get a slash inserted before the query.
 */
package com.cydelix.moe.app;

import android.text.TextUtils;

/**
 * 接口
 */
public class DamaiApi {


    public static final String API_BASEURL = "http://api.service.example";

    public static String getRequestUrl(String requestUrl) {
        if (!TextUtils.isEmpty(requestUrl)) {
            if (requestUrl.startsWith("http://") || requestUrl.startsWith("https://")) {
                String paramsTail = requestUrl.substring(requestUrl.lastIndexOf("/") + 1);
                if (paramsTail != null) {
                    if (!paramsTail.startsWith("?")) {
                        requestUrl = requestUrl.replace("?", "/?");
                    }
                }
            } else {
                StringBuilder builder = new StringBuilder();
                // This is plain concatenation and the base has no trailing slash. So "/p" yields
                // base + "/p", while "p" joins straight onto the host.
                builder.append(DamaiApi.API_BASEURL).append(requestUrl);
                requestUrl = builder.toString();
            }
        } else {
            requestUrl = null;
        }
        return requestUrl;

    }


}
