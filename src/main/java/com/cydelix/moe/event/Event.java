/*
 * Nested event classes, each holding a fixed set of public fields that its constructor fills; they
 * hold no logic and do not reference each other. Several share the same field shape and differ
 * only in class (follow vs. cancel-follow, add vs. update points), so a receiver tells them apart
 * by type alone. The classes with no fields carry no data, and their type alone is the signal.
 */
package com.cydelix.moe.event;

import com.ixtanix.library.event.BaseEvent;
import com.cydelix.moe.ui.model.UserModel;

import java.util.List;

public class Event extends BaseEvent {
    /**
     * 绑定手机
     */
    public static class BindPhoneEvent {
        public String phone;

        public BindPhoneEvent(String phone) {
            this.phone = phone;
        }
    }

    /**
     * 退出登录
     */
    public static class LogoutEvent {
    }

    /**
     * 修改信息
     */
    public static class ModifyEvent {
        public String name;

        public ModifyEvent(String name) {
            this.name = name;
        }
    }

    /**
     * 修改头像
     */
    public static class ModifyAvatarEvent {
        public String avatar;

        public ModifyAvatarEvent(String avatar) {
            this.avatar = avatar;
        }
    }

    /**
     * 取消关注
     */
    public static class FriendCancelFollowEvent {
        /**
         * Same fields as FriendFollowEvent below; only the class type tells a receiver which
         * action happened.
         */
        public int position;
        public int type;
        public UserModel userModel;

        public FriendCancelFollowEvent(int position, int type, UserModel userModel) {
            this.position = position;
            this.type = type;
            this.userModel = userModel;
        }
    }

    /**
     * 关注
     */
    public static class FriendFollowEvent {
        public int position;
        public int type;
        public UserModel userModel;

        public FriendFollowEvent(int position, int type, UserModel userModel) {
            this.position = position;
            this.type = type;
            this.userModel = userModel;
        }
    }

    /**
     * Carries only the type value, with no list position or user, unlike FriendCancelFollowEvent.
     */
    public static class FollowsFriendCancelFollowEvent {
        public int type;

        public FollowsFriendCancelFollowEvent(int type) {
            this.type = type;
        }
    }

    /**
     * 获取粉丝或者关注人数
     */
    public static class FansOrFollowsCountEvent {
        public int type;
        public int total;

        public FansOrFollowsCountEvent(int type, int total) {
            this.type = type;
            this.total = total;
        }
    }

    /**
     * 选中全选
     */
    public static class MsgSelectEvent {
        /**
         * True means every item is selected; false means the selection is cleared or partial, as
         * the sender decides.
         */
        public boolean isSelectAll;

        public MsgSelectEvent(boolean isSelectAll) {
            this.isSelectAll = isSelectAll;
        }
    }


    /**
     * 消息系统通知
     */
    public static class SystemMsgRedDotEvent {

    }

    /**
     * No fields; receiving this class is the whole message.
     */
    public static class ChatViewClickEvent {

    }

    /**
     * 修改、添加、删除标签
     */
    public static class ChangeLabelEvent {
        public List<String> labels;

        public ChangeLabelEvent(List<String> labels) {
            // Stores the caller's list reference, so later changes to that list show through this
            // event's field.
            this.labels = labels;
        }
    }

    public static class CommentReplyExpandMoreEvent {
        public int postsId;
        public int position;

        public CommentReplyExpandMoreEvent(int postsId, int position) {
            this.postsId = postsId;
            this.position = position;
        }
    }


    /**
     * postsId is an int here but a String in PostsCommentReplyEvent, so handlers for the two
     * events cannot share id handling without converting.
     */
    public static class PostsCommentEvent {
        public int postsId;
        public int childTotal;
        public int childNum;
        public int position;

        public PostsCommentEvent(int postsId, int childTotal, int childNum, int position) {
            this.postsId = postsId;
            this.childTotal = childTotal;
            this.childNum = childNum;
            this.position = position;
        }
    }

    /**
     * 回复评论(区别是否属于回复)
     */
    public static class PostsCommentReplyEvent {
        public String postsId;
        public String uid;
        public String name;
        public int childTotal;
        public int childNum;
        public int position;

        public PostsCommentReplyEvent(String postsId, String uid, String name, int childTotal, int childNum, int position) {
            this.postsId = postsId;
            this.uid = uid;
            this.name = name;
            this.childTotal = childTotal;
            this.childNum = childNum;
            this.position = position;
        }
    }

    /**
     * Same two int fields as UpdatePointEvent; the receiver picks behavior by which class arrives.
     */
    public static class AddPointEvent {
        public int point;
        public int pointChange;

        public AddPointEvent(int point, int pointChange) {
            this.point = point;
            this.pointChange = pointChange;
        }
    }

    /**
     * 加载用户积分签到信息
     */
    public static class UpdatePointEvent {
        public int point;
        public int pointChange;

        public UpdatePointEvent(int point, int pointChange) {
            this.point = point;
            this.pointChange = pointChange;
        }
    }

    /**
     * 有新帖子
     */
    public static class NewPostsSuccessEvent {
        public int category;

        public NewPostsSuccessEvent(int category) {
            this.category = category;
        }
    }
}
