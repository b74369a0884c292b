/*
 * Static helpers for network requests: a connectivity check, a builder that turns a relative path
 * into a full request URL, and a copy of a parameter map with null values dropped. The methods
 * share no state and can be called in any order.
 */
package com.ixtanix.library.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ixtanix.library.manager.DamaiApi;

import java.util.HashMap;
import java.util.Map;

public class NetUtil {

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network the result is false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Relative api paths get the base url; the system property "moe.api.baseurl" overrides
     * DamaiApi.API_BASEURL. Absolute http(s) urls pass unchanged.
     */
    public static String formatRequestUrl(String requestUrl) {
        if (TextUtils.isEmpty(requestUrl)) {
            return null;
        }
        if (requestUrl.startsWith("http://") || requestUrl.startsWith("https://")) {
            return requestUrl;
        }
        // With no property set, "user/info" becomes DamaiApi.API_BASEURL followed directly by
        // "user/info"; no slash is added between them.
        return System.getProperty("moe.api.baseurl", DamaiApi.API_BASEURL) + requestUrl;
    }

    public static Map<String, String> formatPostParams(Map<String, String> params) {
        // The input map is only read, and a null map yields an empty result.
        Map<String, String> result = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }
}
