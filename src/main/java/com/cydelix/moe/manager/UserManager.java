/*
 * Keeps the signed-in user's profile in one SharedPreferences file through a single shared
 * instance. attachContext must be called before any getter or setter, because the preferences
 * object is opened lazily from that context on first use and then cached. Being logged in simply
 * means a non-empty stored token. setUserInfo writes the login fields in one commit. logout wipes
 * the whole file, broadcasts the exit action and can open the login screen.
 */
package com.cydelix.moe.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixtanix.library.utils.SharedPreferUtil;
import com.cydelix.moe.app.Constants;
import com.cydelix.moe.utils.JSONUtils;
import com.cydelix.moe.utils.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    /**
     * Created when the class loads, so getInstance never returns null, but mContext stays null
     * until attachContext runs.
     */
    private static UserManager mInstance = new UserManager();
    private Context mContext;
    private SharedPreferences mUserInfo;

    public static UserManager getInstance() {
        return mInstance;
    }

    /**
     * The context is used to open the preferences, send the logout broadcast and start the login
     * screen. Calling this again after the first preference access does not reopen the cached
     * preferences.
     */
    public void attachContext(Context context) {
        mContext = context;
    }

    /**
     * 是否登录
     */
    public boolean isLogin() {
        return isLogin(false);
    }

    /**
     * 是否登录并且跳转到登录页
     */
    public boolean isLogin(boolean isShowLoginView) {
        // A missing token reads as the empty default, so a fresh install or a cleared file counts
        // as logged out.
        if (TextUtils.isEmpty(getToken())) {
            if (isShowLoginView) {
                UIHelper.showLoginActivity(mContext, true);
            }
            return false;
        }
        return true;
    }

    /**
     * 设置用户头像
     */
    public void setUserImage(String imageUrl) {
        getUserInfo().edit().putString("user_img", imageUrl).apply();
    }

    /**
     * 设置昵称
     */
    public void setNickname(String nick) {
        getUserInfo().edit().putString("nickname", nick).apply();
    }

    /**
     * 设置签到状态
     */
    public void setSign() {
        getUserInfo().edit().putInt("is_sign", -1).apply();
    }

    /**
     * 设置邀请码
     */
    public void setInviteCode(String inviteCode) {
        getUserInfo().edit().putString("invite_code", inviteCode).apply();
    }

    /**
     * 设置性别
     */
    public void setSex(int sex) {
        getUserInfo().edit().putInt("sex", sex).apply();
    }

    /**
     * 获取性别
     */
    public int getSex() {
        // Returns -1 when no sex has been stored, for example right after logout clears the file.
        return getUserInfo().getInt("sex", -1);
    }

    /**
     * 设置手机号
     */
    public void setPhone(String phone) {
        getUserInfo().edit().putString("phone", phone).apply();
    }

    public String getUid() {
        return getUserInfo().getString("uid", "");
    }

    public String getToken() {
        return getUserInfo().getString("token", "");
    }

    public String getNickname() {
        return getUserInfo().getString("nickname", "");
    }

    public String getPhone() {
        return getUserInfo().getString("phone", "");
    }

    public String getUserImage() {
        return getUserInfo().getString("user_img", "");
    }

    public int getIsSign() {
        return getUserInfo().getInt("is_sign", -1);
    }

    public String getInviteCode() {
        return getUserInfo().getString("invite_code", "");
    }


    public SharedPreferences getUserInfo() {
        // Lazily opened once; every getter and setter that goes through getUserInfo shares this
        // object.
        if (mUserInfo == null) {
            mUserInfo = SharedPreferUtil.getSharedPreferences(mContext, Constants.SP_FILE_USERINFO);
        }
        return mUserInfo;
    }

    /**
     * 设置用户信息
     */
    public void setUserInfo(JSONObject dataObject) throws JSONException {
        // The server's "username" value is stored under the "nickname" key that getNickname reads.
        String uid = JSONUtils.getString(dataObject, "uid");
        String token = JSONUtils.getString(dataObject, "token");
        String nickname = JSONUtils.getString(dataObject, "username");
        String phone = JSONUtils.getString(dataObject, "phone");
        String user_img = JSONUtils.getString(dataObject, "user_img");
        // commit writes synchronously, so the token is persisted before this method returns.
        SharedPreferUtil.getSharedPreferences(mContext, Constants.SP_FILE_USERINFO).edit().putString("uid", uid)
                .putString("token", token).putString("nickname", nickname).putString("phone", phone)
                .putString("user_img", user_img).commit();
    }


    public void logout(boolean isShowLogin) {
        // Clears every key, including sex, sign state and invite code, not just the login fields;
        // afterwards isLogin returns false.
        SharedPreferUtil.getSharedPreferences(mContext, Constants.SP_FILE_USERINFO).edit()
                .clear()
                .commit();
        // Sent after the clear, so any receiver that reads UserManager sees the logged-out state.
        mContext.sendBroadcast(new Intent(Constants.BROADCAST_EXIT_LOGIN));
        if (isShowLogin) {
            UIHelper.showLoginActivity(mContext, true);
        }
    }
}
