/*
 * Gson model of a comment; the JSON keys username and user_img fill nickName and imageUrl, while
 * uid and content match their field names.
 */
package com.cydelix.moe.ui.model;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: 评论的作者与内容
 */
public class CommentModel extends BaseModel {

    private String uid;
    @SerializedName("username")
    private String nickName;
    private String content;
    @SerializedName("user_img")
    private String imageUrl;

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
