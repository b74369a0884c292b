/*
 * Callback contract for third-party login results: cancellation, success carrying a user-info map,
 * or failure with an error message.
 */
package com.ixtanix.library.utils.share.model;

import java.util.HashMap;

public interface PlatformActionListener {

    /**
     * 取消第三方登录
     */
    void onCancel();

    /**
     * 第三方登录成功
     *
     * @param userInfo
     */
    void onComplete(HashMap<String, Object> userInfo);

    /**
     * 第三方登录出错
     *
     * @param errorInfo
     */
    void onError(String errorInfo);

}
