/*
 * Adds topic-post fields to CommentModel for a topic's comment list, read from JSON by Gson. The
 * keys post_id, child, pics, child_num and pics_size are renamed onto fields here, and the others
 * match by field name. The list fields have no initial value, so each stays null when its key is
 * absent, and callers must check for null before iterating.
 */
package com.cydelix.moe.ui.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @Description: 话题帖子数据Model
 */
public class TopicCommentModel extends CommentModel {

    /**
     * Being an int, this reads 0 when post_id is absent rather than null.
     */
    @SerializedName("post_id")
    private int postsId;
    private String postsTitle;
    private String postsCategory;
    private int marker;
    private String time;
    /**
     * Each element of the JSON "child" array becomes a ReplyCommentModel, and the list may hold
     * fewer entries than replyCommentCount.
     */
    @SerializedName("child")
    private List<ReplyCommentModel> replyCommentModelList;
    @SerializedName("pics")
    private List<String> imageUrls;
    /**
     * This is read from child_num on its own, not counted from the child list, so it can differ
     * from getReplyCommentModelList().size(), for example 12 when only 3 replies are sent.
     */
    @SerializedName("child_num")
    private int replyCommentCount;
    /**
     * Unlike the other renamed fields, this keeps the snake_case key as its field and accessor
     * name.
     */
    @SerializedName("pics_size")
    private List<PicsSizeModel> pics_size;


    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }


    public List<ReplyCommentModel> getReplyCommentModelList() {
        return replyCommentModelList;
    }

    public void setReplyCommentModelList(List<ReplyCommentModel> replyCommentModelList) {
        this.replyCommentModelList = replyCommentModelList;
    }

    public int getMarker() {
        return marker;
    }

    public void setMarker(int marker) {
        this.marker = marker;
    }

    public String getPostsTitle() {
        return postsTitle;
    }

    public void setPostsTitle(String postsTitle) {
        this.postsTitle = postsTitle;
    }


    public int getPostsId() {
        return postsId;
    }

    public void setPostsId(int postsId) {
        this.postsId = postsId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPostsCategory() {
        return postsCategory;
    }

    public void setPostsCategory(String postsCategory) {
        this.postsCategory = postsCategory;
    }

    public int getReplyCommentCount() {
        return replyCommentCount;
    }

    public void setReplyCommentCount(int replyCommentCount) {
        this.replyCommentCount = replyCommentCount;
    }

    /**
     * The output covers only this class's fields minus pics_size, so CommentModel fields don't
     * appear. Lists print through their own toString, and null fields print as "null".
     */
    @Override
    public String toString() {
        return "TopicCommentModel{" +
                "postsId=" + postsId +
                ", postsTitle='" + postsTitle + '\'' +
                ", postsCategory='" + postsCategory + '\'' +
                ", marker=" + marker +
                ", time='" + time + '\'' +
                ", imageUrls=" + imageUrls +
                ", replyCommentModelList=" + replyCommentModelList +
                ", replyCommentCount=" + replyCommentCount +
                '}';
    }

    public List<PicsSizeModel> getPics_size() {
        return pics_size;
    }

    public void setPics_size(List<PicsSizeModel> pics_size) {
        this.pics_size = pics_size;
    }
}
