/*
 * Holds the server endpoints as string constants. Most are relative paths of the form
 * /api/?method=module.action, covering account, profile, tags, follow lists, points, posts,
 * comments, messages, complaints and share records. A few are absolute web-page URLs for about-us,
 * user terms, point rules and topic sharing. Only the base URL and the first four paths are final;
 * the rest are plain static fields and can be reassigned at runtime.
 */
package com.ixtanix.library.manager;

import com.ixtanix.library.utils.LanguageUtil;

/**
 * Relative paths here carry no host. Callers in this document pass them through
 * NetUtil.formatRequestUrl before sending. API_SHARE_TOPIC ends with "id=", so a topic id has to
 * be appended to it.
 */
public class DamaiApi {
    // 正式站
    public static final String API_BASEURL = "http://c.host.example/mengmeng/web";

    // 获取验证码
    public static final String API_GET_VERIFICATION_CODE = "/api/?method=user.sendSmsCode";

    // 注册
    public static final String API_REGISTER = "/api/?method=user.reg";

    // 手机号码登录
    public static final String API_LOGIN = "/api/?method=user.login";

    // 第三方登录
    public static final String API_LOGIN_THIRD = "/api/?method=user.openLogin";

    // 校验密码
    public static String API_CHECK_PASSWORD = "/api/?method=user.checkPwd";

    // 绑定手机
    public static String API_BIND_PHONE = "/api/?method=user.bindPhone";

    // 修改手机
    public static String API_EDIT_PHONE = "/api/?method=user.editPhone";

    // 找回密码
    public static String API_FIND_PASSWORD = "/api/?method=user.findPwd";

    // 修改密码
    public static String API_EDIT_PASSWORD = "/api/?method=user.editPwd";

    // 获取第三方绑定状态
    public static String API_THIRD_BINDING_STATUS = "/api/?method=user.userOpen";

    // 第三方绑定
    public static String API_THIRD_BINDING = "/api/?method=user.bindOpen";

    // 第三方解绑
    public static String API_THIRD_UN_BUNDLING = "/api/?method=user.cancelBindOpen";

    // 签到
    public static String API_SIGN = "/api/?method=userInfo.sign";

    // 检测是否签到
    public static String API_CHECK_IS_SIGN = "/api/?method=userInfo.checkIsSign";

    // 获取Banner图列表
    public static String API_BANNER_LIST = "/api/?method=website.bannerList";

    // 获取用户详情
    public static String API_USER_INFO = "/api/?method=user.userInfo";

    // 修改用户信息
    public static String API_MODIFY_USER_INFO = "/api/?method=user.modifyUserInfo";

    // 获取用户完整个人信息
    public static String API_FULL_USER_INFO = "/api/?method=user.fullUserInfo";

    // 添加个性签名
    public static String API_ADD_TAG = "/api/?method=userInfo.saveUserTag";

    // 添加个性签名(全部设置)
    public static String API_ADD_ALL_TAG = "/api/?method=userInfo.saveUserAllTag";

    // 删除个性签名
    public static String API_DEL_TAG = "/api/?method=userInfo.delUserTag";

    // 个性标签列表
    public static String API_TAG_LIST = "/api/?method=userInfo.userTagList";

    // 他人主页信息
    public static String API_THEIR_INFO = "/api/?method=user.theirInfo";

    // 用户帖子列表
    public static String API_POST_LIST_BY_UID = "/api/?method=cms.postListByUid";

    // 关注/取关用户
    public static String API_FOLLOW = "/api/?method=userInfo.doConcern";

    // 关注/粉丝列表
    public static String API_FOLLOW_FRIEND_LIST = "/api/?method=userInfo.concernList";

    // 积分列表
    public static String API_POINT_DETAIL = "/api/?method=userInfo.pointDetail";

    // 话题分类列表
    public static String API_CMS_CATEGORIES = "/api/?method=cms.categories";

    // 话题列表
    public static String API_POST_LIST = "/api/?method=cms.postList";

    // 话题点赞
    public static String API_POST_LIKE = "/api/?method=cms.postLike";

    // 话题评论列表
    public static String API_COMMENT_LIST = "/api/?method=cms.commentList";

    // 发表父级评论
    public static String API_COMMENT = "/api/?method=cms.saveComment";

    // 子级评论
    public static String API_COMMENT_CHILD = "/api/?method=cms.commentChild";

    // 添加帖子
    public static String API_SAVE_POST = "/api/?method=cms.savePost";

    // 话题详情
    public static String API_POST_INFO = "/api/?method=cms.postInfo";

    // 帖子回复列表
    public static String API_REPLY_LIST = "/api/?method=cms.replyList";

    // 获取聊天列表（最新一条聊天记录）
    public static String API_USER_MESSAGE_ALL_LIST = "/api/?method=userInfo.userMessageAllList";

    // 获取聊天列表（私信，一条聊天详情列表）
    public static String API_USER_MESSAGE_LIST = "/api/?method=userInfo.userMessageList";

    // 获取系统消息列表
    public static String API_SYSTEM_MESSAGE_LIST = "/api/?method=userInfo.systemMessageList";

    // 获取系统消息总数和详情
    public static String API_SYSTEM_MESSAGE_TOTAL = "/api/?method=userInfo.systemMessageTotal";

    // 发送私信
    public static String API_SEND_USER_MESSAGE = "/api/?method=userInfo.sendUserMessage";

    // 私信删除
    public static String API_DEL_USER_MESSAGE = "/api/?method=userInfo.delUserMessage";

    // 关于我们
    public static String API_ABOUT_US_CN = "http://c.host.example/mengmeng/web/?ct=index&ac=aboutUs&_lg_=" + (LanguageUtil.getLanguageType() == 0 ? "cn" : "jp");
    /**
     * The CN field just above picks its language suffix once, when DamaiApi is first loaded.
     * LanguageUtil.getLanguageType() returning 0 gives "cn", and any other value gives "jp". A
     * language switch after class loading does not change it. This JP field is always fixed to
     * "jp".
     */
    public static String API_ABOUT_US_JP = "http://c.host.example/mengmeng/web/?ct=index&ac=aboutUs&_lg_=jp";

    // 用户条款
    public static String API_USER_TERM_CN = "http://c.host.example/mengmeng/web/?ct=index&ac=userTerm&_lg_=" + (LanguageUtil.getLanguageType() == 0 ? "cn" : "jp");
    /**
     * Same pattern as the about-us pair: the CN variant's suffix is frozen at class load, and this
     * one is always "jp".
     */
    public static String API_USER_TERM_JP = "http://c.host.example/mengmeng/web/?ct=index&ac=userTerm&_lg_=jp";

    // 积分规则
    public static String API_POINT_RULE_CN = "http://c.host.example/mengmeng/web/?ct=index&ac=pointRule&_lg_=" + (LanguageUtil.getLanguageType() == 0 ? "cn" : "jp");
    /**
     * Point-rule page, also frozen at class load for CN and always "jp" here.
     */
    public static String API_POINT_RULE_JP = "http://c.host.example/mengmeng/web/?ct=index&ac=pointRule&_lg_=jp";

    // 搜索帖子
    public static String API_SEARCH_POST = "/api/?method=cms.searchPost";

    // 帖子
    public static String API_SHARE_TOPIC = "http://c.host.example/mengmeng/web/?ct=index&ac=topic&id=";

    // 举报帖子
    public static String API_POST_COMPLAIN = "/api/?method=cms.postComplain";

    // 分享成功之后调用分享记录接口
    public static String API_SHARE_SUCCESS = "/api/?method=userInfo.shareSuccess";
}
