/*
 * Gson model of a private message; username and user_img fill userName and imageUrl.
 */
package com.cydelix.moe.ui.model;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: 私信; 聊天列表中 uid 为发送者, 会话列表中 uid 为对方
 */
public class MyMsgModel extends BaseModel {

    private String uid;
    @SerializedName("username")
    private String userName;
    @SerializedName("user_img")
    private String imageUrl;
    private String content;
    /**
     * Kept as the raw string from the JSON; formatting is left to the caller.
     */
    private String time;

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
