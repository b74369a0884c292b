/*
 * Opens the app's screens: each launcher builds an explicit Intent for one Activity class,
 * attaches its arguments as extras and starts it from the caller's Context. Extra keys are either
 * string literals or constants declared on the target class, and the target must read back the
 * same key and type. The two picker methods cast the Context to Activity and start for a result,
 * so the chosen value returns to that Activity's onActivityResult under the given request code.
 */
package com.cydelix.moe.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cydelix.moe.base.BaseWebViewActivity;
import com.cydelix.moe.common.activity.BindPhoneActivity;
import com.cydelix.moe.common.activity.LabelManageActivity;
import com.cydelix.moe.common.activity.SingleSelectActivity;
import com.cydelix.moe.common.activity.ValidatePwdActivity;
import com.cydelix.moe.ui.activity.AccountSettingActivity;
import com.cydelix.moe.ui.activity.ChatActivity;
import com.cydelix.moe.ui.activity.EditPwdActivity;
import com.cydelix.moe.ui.activity.HomePageActivity;
import com.cydelix.moe.ui.activity.LoginActivity;
import com.cydelix.moe.ui.activity.ModifyActivity;
import com.cydelix.moe.ui.activity.MyFriendActivity;
import com.cydelix.moe.ui.activity.MyMoeActivity;
import com.cydelix.moe.ui.activity.MyMsgActivity;
import com.cydelix.moe.ui.activity.MyReplyActivity;
import com.cydelix.moe.ui.activity.NewPostsActivity;
import com.cydelix.moe.ui.activity.PerfectInfoActivity;
import com.cydelix.moe.ui.activity.PostsDetailActivity;
import com.cydelix.moe.ui.activity.PostsTagSelectActivity;
import com.cydelix.moe.ui.activity.RegisterActivity;
import com.cydelix.moe.ui.activity.SearchActivity;
import com.cydelix.moe.ui.activity.SettingActivity;
import com.cydelix.moe.ui.activity.SystemMsgActivity;
import com.cydelix.moe.ui.activity.TopicActivity;
import com.cydelix.moe.ui.activity.UserDetailActivity;
import com.cydelix.moe.ui.model.MainTabsModel;
import com.cydelix.moe.ui.model.PostsModel;

import java.util.ArrayList;
import java.util.List;

public class UIHelper {

    /**
     * 构造拨打电话的Intent（未启动）
     */
    public static void showCall(Context context, final String phone) {
        new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
    }

    /**
     * 显示登录界面
     */
    public static void showLoginActivity(Context context, boolean timeOutLoginAgain) {
        // The flag is set only when timeOutLoginAgain is true; starting an Activity from a
        // non-Activity Context without FLAG_ACTIVITY_NEW_TASK throws, while without the flag the
        // login screen stacks on the caller's task.
        Intent intent = new Intent(context, LoginActivity.class);
        if (timeOutLoginAgain) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 显示注册界面
     */
    public static void showRegisterActivity(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }


    /**
     * 显示系统消息界面
     */
    public static void showSystemMsgActivity(Context context) {
        Intent intent = new Intent(context, SystemMsgActivity.class);
        context.startActivity(intent);
    }

    /**
     * 显示用户信息界面
     */
    public static void showUserDetailActivity(Context context) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * 显示个人设置界面
     */
    public static void showAccountSettingActivity(Context context) {
        Intent intent = new Intent(context, AccountSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * 显示专题界面
     */
    public static void showTopicActivity(Context context) {
        Intent intent = new Intent(context, TopicActivity.class);
        context.startActivity(intent);
    }

    /**
     * 显示个人中心界面
     */
    public static void showHomePageActivity(Context context, String uid) {
        Intent intent = new Intent(context, HomePageActivity.class);
        // The uid goes under the literal key intent_uid, which HomePageActivity must read back;
        // renaming it on one side leaves the screen with a null uid.
        intent.putExtra("intent_uid", uid);
        context.startActivity(intent);
    }

    /**
     * 显示昵称修改界面
     */
    public static void showModifyActivity(Context context, String name) {
        Intent intent = new Intent(context, ModifyActivity.class);
        intent.putExtra(ModifyActivity.MODIFY_NAME, name);
        context.startActivity(intent);
    }

    /**
     * Opens a single-choice list for a result; title, option array and current value travel under
     * literal keys, and flag goes under SingleSelectActivity.SINGLE_SELECT_TYPE.
     */
    public static void showSingleSelectActivity(Context context, String title, String[] data, String selectedData, int requestCode, int flag) {
        Intent intent = new Intent(context, SingleSelectActivity.class);
        intent.putExtra("single_select_title", title);
        intent.putExtra("single_select_data", data);
        intent.putExtra("single_selected_data", selectedData);
        // The cast below requires context to be an Activity; any other Context, such as the
        // application context, throws ClassCastException.
        intent.putExtra(SingleSelectActivity.SINGLE_SELECT_TYPE, flag);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void showBaseWebviewActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        // putExtras merges this Bundle into the intent, the same as two putExtra calls; both keys
        // are BaseWebViewActivity constants.
        Bundle bundle = new Bundle();
        bundle.putString(BaseWebViewActivity.INTENT_TITLE, title);
        bundle.putString(BaseWebViewActivity.INTENT_URL, url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void showMyMoeActivity(Context context) {
        Intent intent = new Intent(context, MyMoeActivity.class);
        context.startActivity(intent);
    }

    public static void showMyFriendActivity(Context context) {
        Intent intent = new Intent(context, MyFriendActivity.class);
        context.startActivity(intent);
    }

    public static void showMyMsgActivity(Context context) {
        Intent intent = new Intent(context, MyMsgActivity.class);
        context.startActivity(intent);
    }

    public static void showChatActivity(Context context, String to_uid, String user_name) {
        Intent intent = new Intent(context, ChatActivity.class);
        // Literal keys to_uid and user_name must match what ChatActivity reads.
        intent.putExtra("to_uid", to_uid);
        intent.putExtra("user_name", user_name);
        context.startActivity(intent);
    }

    public static void showMyReplyActivity(Context context) {
        Intent intent = new Intent(context, MyReplyActivity.class);
        context.startActivity(intent);
    }

    public static void showNewPostsActivity(Context context) {
        Intent intent = new Intent(context, NewPostsActivity.class);
        context.startActivity(intent);
    }

    public static void showSettingActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * 完善信息
     */
    public static void showPerfectInfoActivity(Context context) {
        Intent intent = new Intent(context, PerfectInfoActivity.class);
        context.startActivity(intent);
    }

    public static void showLabelManageActivity(Context context, List<String> list) {
        Intent intent = new Intent(context, LabelManageActivity.class);
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException before the screen starts.
        intent.putStringArrayListExtra("label_list", (ArrayList<String>) list);
        context.startActivity(intent);
    }

    public static void showEditPwdActivity(Context context, int type) {
        Intent intent = new Intent(context, EditPwdActivity.class);
        intent.putExtra(EditPwdActivity.EDIT_PWD_TYPE, type);
        context.startActivity(intent);
    }


    public static void showPostsDetailActivity(Context context, PostsModel model, int from, String postId) {
        Intent intent = new Intent(context, PostsDetailActivity.class);
        // The full model is attached only when from is 1; for any other value, e.g. 2, the screen
        // receives just posts_from 2 and post_id.
        if (from == 1) {
            intent.putExtra("posts_model", model);
        }
        intent.putExtra("posts_from", from);
        // The id is attached in every case, so with from 1 the screen gets both the model and the
        // id.
        intent.putExtra("post_id", postId);
        context.startActivity(intent);
    }

    /**
     * 密码验证
     */
    public static void showValidatePwdActivity(Context context) {
        Intent intent = new Intent(context, ValidatePwdActivity.class);
        context.startActivity(intent);
    }

    /**
     * 搜索
     */
    public static void showSearchActivity(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }


    /**
     * 显示绑定手机界面
     */
    public static void showBindPhoneActivity(Context context, int type) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra(BindPhoneActivity.INTENT_TYPE, type);
        context.startActivity(intent);
    }

    /**
     * Reuses the single_select_data key of the single-select launcher, but with an ArrayList of
     * MainTabsModel sent as a Serializable extra and the selected index instead of a value.
     */
    public static void showPostsTagSelectActivity(Context context, ArrayList<MainTabsModel> data, int selectedData, int requestCode) {
        Intent intent = new Intent(context, PostsTagSelectActivity.class);
        intent.putExtra("single_select_data", data);
        // As in showSingleSelectActivity, context must be an Activity for the cast below, and any
        // result returns through onActivityResult with requestCode.
        intent.putExtra("single_selected_data_position", selectedData);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
