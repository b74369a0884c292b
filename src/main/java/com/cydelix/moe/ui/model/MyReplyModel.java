/*
 * Gson model of one reply entry, with its own fields plus the child array as ReplyCommentModel
 * items. Fields without SerializedName, such as parent_title and not_read, take their JSON keys
 * from the field names, so renaming them breaks parsing.
 */
package com.cydelix.moe.ui.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @Description: 我的回复: 我的帖子下的评论, 或我的评论及其回复; post_id 是评论 id, pid 是帖子 id
 */
public class MyReplyModel extends BaseModel {

    /**
     * Parsed into an int here, unlike the String id that PostsModel reads from the same key.
     */
    @SerializedName("post_id")
    private int postsId;
    private String pid;
    private int sort;
    private String parent_title;
    private String category_name;
    private String content;
    private String time;
    private int not_read;
    @SerializedName("child")
    private List<ReplyCommentModel> replyCommentModelList;

    public int getPostsId() {
        return postsId;
    }

    public String getPid() {
        return pid;
    }

    public int getSort() {
        return sort;
    }

    public String getParent_title() {
        return parent_title;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public int getNot_read() {
        return not_read;
    }

    public List<ReplyCommentModel> getReplyCommentModelList() {
        return replyCommentModelList;
    }
}
