// Stands in for okhttputils' request builders: GET with a query string, POST form or multipart, or a raw file.
package com.zhy.http.okhttp;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpRequestBuilder {

    private final String method;
    private String url;
    private Map<String, String> params;
    private File file;
    private final List<String[]> fileParts = new ArrayList<>();
    private final List<File> files = new ArrayList<>();

    OkHttpRequestBuilder(String method) {
        this.method = method;
    }

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public OkHttpRequestBuilder addFiles(String key, Map<String, File> files) {
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                addFile(key, entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    public OkHttpRequestBuilder addFile(String key, String name, File file) {
        fileParts.add(new String[]{key, name});
        files.add(file);
        return this;
    }

    public OkHttpRequestBuilder file(File file) {
        this.file = file;
        return this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder();
        if ("GET".equals(method)) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            return new RequestCall(builder.url(urlBuilder.build()).build());
        }
        RequestBody body;
        if ("FILE".equals(method)) {
            body = RequestBody.create(MediaType.get("application/octet-stream"), file);
        } else if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    multipart.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            for (int i = 0; i < files.size(); i++) {
                String name = fileParts.get(i)[1];
                String type = URLConnection.guessContentTypeFromName(name);
                multipart.addFormDataPart(fileParts.get(i)[0], name, RequestBody.create(
                        MediaType.get(type == null ? "application/octet-stream" : type), files.get(i)));
            }
            body = multipart.build();
        }
        return new RequestCall(builder.url(url).post(body).build());
    }
}
