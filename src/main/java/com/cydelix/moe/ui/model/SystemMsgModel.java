/*
 * Gson model of a system message; the JSON key pic fills imageUrl, and the other four fields take
 * their keys from their own names.
 */
package com.cydelix.moe.ui.model;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: 系统消息
 */
public class SystemMsgModel extends BaseModel {

    private String id;
    @SerializedName("pic")
    private String imageUrl;
    private String title;
    private String content;
    private String time;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
