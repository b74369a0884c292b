package com.ixtanix.library.utils.share.model;

/**
 * @classDescription Social常量类，返回 openid，userinfo 等等的 Key 值
 */
public class SocializationConstants {
    //获取用户信息需要,QQ 就不需要了
    public static final String PARAMS_UID = "uid";
    //获取用户信息需要
    public static final String PARAMS_CODE = "code";
    //使用微信登录需要 返回 json map 的 key
    public static final String PARAMS_USERID = "unionid";
    //所有需要都返回
    public static final String PARAMS_OPENID = "openid";
    //所有登录需要拿到的 accessToken
    public static final String PARAMS_ACCESS_TOKEN = "access_token";
    //微信，QQ
    public static final String PARAMS_NICK_NAME = "nickname";
    //微信,返回头像
    public static final String PARAMS_IMAGEURL = "headimgurl";
    //微信，返回性别
    public static final String PARAMS_SEX = "sex";



    /**
     * The QQ scope value, kept with the other keys so callers share one constant.
     */
    public static final String QQ_SCOPE = "all";

}
