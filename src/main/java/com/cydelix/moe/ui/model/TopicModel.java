/*
 * Adds the category_name key, read into category, to every PostsModel field for posts listed per
 * user.
 */
package com.cydelix.moe.ui.model;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: 用户帖子列表实体类(与 PostsModel 同一份帖子数据)
 */
public class TopicModel extends PostsModel {

    @SerializedName("category_name")
    private String category;

    public String getCategory() {
        return category;
    }
}
