package com.ixtanix.library.utils.share.model;

/**
 * Implemented per platform. The login result comes back through the given listener.
 */
public interface ILoginManager {

    /**
     * 定义 登录 方法
     *
     * @param listener
     */
    void login(PlatformActionListener listener);

}
