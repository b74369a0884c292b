/*
 * Gson model of a user in follow lists; uid, username and user_img fill id, name and avatar, and
 * tags is a list of strings.
 */
package com.cydelix.moe.ui.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @Description: 关注/粉丝列表的用户; followState 为当前用户是否关注了他(is_concern)
 */
public class UserModel extends BaseModel {

    @SerializedName("uid")
    private String id;
    @SerializedName("username")
    private String name;
    @SerializedName("user_img")
    private String avatar;
    private List<String> tags;
    @SerializedName("is_concern")
    private int followState;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<String> getTags() {
        return tags;
    }

    public int getFollowState() {
        return followState;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }
}
