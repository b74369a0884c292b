package com.cydelix.moe.ui.model;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: 用户帖子列表实体类(与 PostsModel 同一份帖子数据)
 */
public class TopicModel extends BaseModel {

    @SerializedName("post_id")
    private String id;
    private String title;
    private String time;
    @SerializedName("category_name")
    private String category;
    private String top;
    private String great;
    @SerializedName("like_count")
    private String likeCount;
    @SerializedName("comment_count")
    private String commentCount;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getCategory() {
        return category;
    }

    public String getTop() {
        return top;
    }

    public String getGreat() {
        return great;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getCommentCount() {
        return commentCount;
    }
}
