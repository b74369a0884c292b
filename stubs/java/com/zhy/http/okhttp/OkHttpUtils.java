// Stands in for okhttputils' OkHttpUtils (library not served): hands requests to okhttp3.
package com.zhy.http.okhttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static final OkHttpUtils INSTANCE = new OkHttpUtils();

    OkHttpClient client = new OkHttpClient();
    String tag;

    public static OkHttpUtils getInstance() {
        return INSTANCE;
    }

    public OkHttpUtils debug(String tag) {
        this.tag = tag;
        return this;
    }

    public void setConnectTimeout(long timeout, TimeUnit unit) {
        client = client.newBuilder().connectTimeout(timeout, unit).build();
    }

    public void setCertificates() {
        // no certificates given: the platform's default trust stays in force
    }

    public static OkHttpRequestBuilder get() {
        return new OkHttpRequestBuilder("GET");
    }

    public static OkHttpRequestBuilder post() {
        return new OkHttpRequestBuilder("POST");
    }

    public static OkHttpRequestBuilder postFile() {
        return new OkHttpRequestBuilder("FILE");
    }
}
