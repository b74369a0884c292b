/*
 * Sends HTTP requests through OkHttpUtils and turns the string replies into listener callbacks.
 * Each request method formats the path with NetUtil.formatRequestUrl and, where it has parameters,
 * NetUtil.formatPostParams, then executes with a callback. Transport errors go to
 * listener.onFailed with the exception message. Reply bodies go to parseStringResponse, which
 * checks the status field and hands the data object or array to onSuccess. Download and bitmap
 * requests skip that parsing and report to the caller's own OkHttpUtils callback. A shared
 * instance is reached through getInstance.
 */
package com.ixtanix.library.manager;

import android.text.TextUtils;
import android.util.Log;

import com.ixtanix.library.net.NetUtil;
import com.ixtanix.library.net.StatusCode;
import com.ixtanix.library.utils.ConvertUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.ResponseDataListener;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {

    /**
     * Holder idiom: the instance is created the first time getInstance touches this class, and JVM
     * class initialisation makes that creation happen once.
     */
    private static class RequestManagerHolder {
        public static final RequestManager requestManagerInstance = new RequestManager();
    }

    public static RequestManager getInstance() {
        return RequestManagerHolder.requestManagerInstance;
    }

    public RequestManager() {

    }

    /**
     * Sends the formatted parameters as a POST form. The listener may be null, in which case the
     * result is dropped.
     */
    public void startPostRequest(String requestUrl, Map<String, String> map, final ResponseDataListener listener) {
        String url = NetUtil.formatRequestUrl(requestUrl);
        Map<String, String> paramsMap = NetUtil.formatPostParams(map);
        OkHttpUtils
                .post()
                .url(url)
                .params(paramsMap)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (listener != null) {
                            // e.getMessage() may be null, and that value is passed through
                            // unchanged.
                            listener.onFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        parseStringResponse(response, listener);
                    }
                });
    }

    /**
     * Parameters go through the same formatPostParams step as POST and are sent as query
     * parameters of the GET.
     */
    public void startGetRequest(String requestUrl, Map<String, String> map, final ResponseDataListener listener) {
        String url = NetUtil.formatRequestUrl(requestUrl);
        Map<String, String> paramsMap = NetUtil.formatPostParams(map);
        OkHttpUtils
                .get()
                .url(url)
                .params(paramsMap)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (listener != null) {
                            listener.onFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        parseStringResponse(response, listener);
                    }
                });
    }

    /**
     * Sends the file itself as the request body through postFile, with no extra form fields.
     */
    public void startUploadFile(String requestUrl, File file, final ResponseDataListener listener) {
        String url = NetUtil.formatRequestUrl(requestUrl);
        OkHttpUtils
                .postFile()
                .url(url)
                .file(file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Logs the whole exception before reporting only its message to the
                        // listener.
                        Log.e("-----", e.toString());
                        if (listener != null) {
                            listener.onFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        parseStringResponse(response, listener);
                    }
                });

    }

    /**
     * Multipart POST: every entry in files is attached under the same form key, alongside the
     * formatted parameters.
     */
    public void startFormUploadFile(String requestUrl, Map<String, String> params, String key, Map<String, File> files, final ResponseDataListener listener) {
        String url = NetUtil.formatRequestUrl(requestUrl);
        Map<String, String> paramsMap = NetUtil.formatPostParams(params);

        OkHttpUtils.post()
                .addFiles(key, files)
                .url(url)
                .params(paramsMap)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (listener != null) {
                            listener.onFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        parseStringResponse(response, listener);
                    }
                });
    }


    /**
     * Like the overload above, plus one extra part, audioFile, sent under audioKey with the file
     * name audioName.
     */
    public void startFormUploadFile(String requestUrl, Map<String, String> params, String key, Map<String, File> files, String audioKey, String audioName, File audioFile, final ResponseDataListener listener) {
        String url = NetUtil.formatRequestUrl(requestUrl);
        Map<String, String> paramsMap = NetUtil.formatPostParams(params);

        OkHttpUtils
                .post()
                .addFiles(key, files)
                .addFile(audioKey, audioName, audioFile)
                .url(url)
                .params(paramsMap)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (listener != null) {
                            listener.onFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        parseStringResponse(response, listener);
                    }
                });
    }

    /**
     * Reply is not parsed as JSON. Progress, the saved file and errors all go to the caller's
     * FileCallBack.
     */
    public void startDownloadFile(String requestUrl, FileCallBack fileCallBack) {
        String url = NetUtil.formatRequestUrl(requestUrl);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(fileCallBack);
    }

    /**
     * Sets connect, read and write timeouts of 20000 ms (20 s) on this call only, overriding the
     * client's 100 s connect timeout.
     */
    public void startLoadImage(String requestUrl, BitmapCallback callBack) {
        String url = NetUtil.formatRequestUrl(requestUrl);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .connTimeOut(20000)
                .readTimeOut(20000)
                .writeTimeOut(20000)
                .execute(callBack);
    }

    /**
     * Reaches the listener at most once per reply. An empty body, malformed JSON, a missing
     * status, msg or data key, or data that is neither an object nor an array all give the fixed
     * generic failure message.
     */
    private void parseStringResponse(String response, final ResponseDataListener listener) {
        if (TextUtils.isEmpty(response)) {
            if (listener != null) {
                listener.onFailed("接口请求失败");
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getInt throws JSONException when the status key is missing or not numeric. The
                // catch below turns that into the generic failure.
                int state = jsonObject.getInt(StatusCode.KEY_STATUS_CODE);
                if (state == StatusCode.SUCCESS) {
                    // get throws JSONException if "data" is absent. A data value such as a string,
                    // a number or JSON null falls through to the final else and fails.
                    if (jsonObject.get("data") instanceof JSONObject){
                        JSONObject dataJSONObject = jsonObject.getJSONObject("data");
                        if (listener != null && dataJSONObject != null) {
                            listener.onSuccess(dataJSONObject);
                        }
                    }else if (jsonObject.get("data") instanceof JSONArray){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (listener != null && jsonArray != null) {
                            // For example, a success reply whose data is a list arrives here as a
                            // JSONArray, not wrapped in an object.
                            listener.onSuccess(jsonArray);
                        }
                    } else if (listener != null) {
                        listener.onFailed("接口请求失败");
                    }
                } else {
                    // Non-success replies must carry "msg". If it is missing, getString throws and
                    // the caller gets the generic message instead.
                    String msg = jsonObject.getString("msg");
                    // opt returns null rather than throwing when "code" is absent, and the null is
                    // handed to ConvertUtils.getIntFromObject.
                    Object code = jsonObject.opt("code");
                    if (ConvertUtils.getIntFromObject(code) == StatusCode.ERROR_INVALID_TOKEN) {
                    }
                    if (listener != null) {
                        // Every non-success status, whatever its code, reaches the listener as
                        // onFailed with the server's msg.
                        listener.onFailed(msg);
                    }
                }
            } catch (JSONException e) {
                // Prints the stack trace, then reports the generic message so the caller still
                // gets a callback.
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailed("接口请求失败");
                }
            }
        }
    }
}
