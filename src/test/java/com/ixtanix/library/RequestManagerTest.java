package com.ixtanix.library;

import com.cydelix.moe.AppTestCase;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.net.NetUtil;
import com.zhy.http.okhttp.ResponseDataListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RequestManagerTest extends AppTestCase {
    private final Object[] answer = new Object[2];

    private ResponseDataListener listener() {
        return new ResponseDataListener() {
            @Override
            public void onSuccess(Object data) {
                answer[0] = data;
            }

            @Override
            public void onFailed(String errorMsg) {
                answer[1] = errorMsg;
            }
        };
    }

    private void await() {
        waitFor(new Condition() {
            public boolean holds() {
                return answer[0] != null || answer[1] != null;
            }
        });
    }

    @Test
    public void urlsAndParams() {
        System.clearProperty("moe.api.baseurl");
        assertEquals(DamaiApi.API_BASEURL + DamaiApi.API_LOGIN, NetUtil.formatRequestUrl(DamaiApi.API_LOGIN));
        System.setProperty("moe.api.baseurl", server.baseUrl());
        assertEquals(server.baseUrl() + DamaiApi.API_LOGIN, NetUtil.formatRequestUrl(DamaiApi.API_LOGIN));
        assertEquals("https://x.example/a?b=1", NetUtil.formatRequestUrl("https://x.example/a?b=1"));
        assertNull(NetUtil.formatRequestUrl(""));
        assertTrue(NetUtil.formatPostParams(null).isEmpty());
        Map<String, String> params = new HashMap<>();
        params.put("a", "1");
        params.put("b", null);
        assertEquals("{a=1}", NetUtil.formatPostParams(params).toString());
    }

    @Test
    public void dataArrayObjectAndFailure() throws Exception {
        RequestManager.getInstance().startPostRequest(DamaiApi.API_CMS_CATEGORIES, null, listener());
        await();
        assertEquals("Anime", ((JSONArray) answer[0]).getJSONObject(0).getString("name"));

        answer[0] = null;
        Map<String, String> params = new HashMap<>();
        params.put("last_id", "0");
        params.put("category_id", "0");
        RequestManager.getInstance().startGetRequest(DamaiApi.API_POST_LIST, params, listener());
        await();
        assertTrue(((JSONObject) answer[0]).has("list"));

        answer[0] = null;
        params.clear();
        params.put("login_id", newPhone());
        params.put("password", "x");
        RequestManager.getInstance().startPostRequest(DamaiApi.API_LOGIN, params, listener());
        await();
        assertNull(answer[0]);
        assertTrue(((String) answer[1]).length() > 0);
    }

    @Test
    public void multipartUpload() throws Exception {
        JSONObject user = new JSONObject(server.addUser(newPhone(), "secret1"));
        File img = File.createTempFile("avatar", ".png");
        FileOutputStream out = new FileOutputStream(img);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        out.close();
        Map<String, String> params = new HashMap<>();
        params.put("uid", user.getString("uid"));
        params.put("token", user.getString("token"));
        params.put("type", "user_img");
        Map<String, File> files = new HashMap<>();
        files.put(img.getName(), img);
        RequestManager.getInstance().startFormUploadFile(DamaiApi.API_MODIFY_USER_INFO, params, "user_img", files, listener());
        await();
        String url = ((JSONObject) answer[0]).getString("url");
        okhttp3.Response got = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute();
        assertEquals(7, got.body().bytes().length);
    }
}
