/*
 * Binds a list of MyReplyModel items into rows of a RecyclerView, each showing a rank badge, the
 * post title and category, the user's comment, an unread marker, a relative time and the replies
 * under that comment. Each ReplyCommentModel becomes an inflated sub-row whose text is a
 * SpannableString, with the nicknames made tappable to open that user's home page. Tapping the
 * whole row opens the post's detail screen. The Activity passed to the constructor is used both to
 * inflate the reply sub-rows and to start screens from the click handlers.
 */
package com.cydelix.moe.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;
import com.ixtanix.library.utils.ConvertUtils;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.TimeUtils;
import com.cydelix.moe.R;
import com.cydelix.moe.ui.model.MyReplyModel;
import com.cydelix.moe.ui.model.ReplyCommentModel;
import com.cydelix.moe.utils.UIHelper;

import java.util.List;

public class MyReplyAdapter extends BaseRecycleAdapter {
    /**
     * Used to inflate the reply sub-rows and as the context for starting screens from the click
     * handlers.
     */
    private Activity mActivity;

    public MyReplyAdapter(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder customCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_my_reply, parent, false));
    }

    @Override
    public void customBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A holder may be recycled from another position, so every view below is set again on each
        // bind, in both branches of each condition.
        final ViewHolder viewHolder = (ViewHolder) holder;

        final MyReplyModel myReplyModel = (MyReplyModel) items.get(position);
        // Only sort values 1 and 2 get the named badges with their own shapes; any other value is
        // shown as its number, e.g. sort 5 shows "5" on the default shape in grey.
        int sort = ConvertUtils.getIntFromObject(myReplyModel.getSort());
        if (sort == 1) {
            viewHolder.tv_comment_maker.setText(ResourceUtil.getString(R.string.str_sofa));
            viewHolder.tv_comment_maker.setBackgroundResource(R.drawable.shape_my_reply_maker_soft);
            viewHolder.tv_comment_maker.setTextColor(Color.parseColor("#608eb0"));
        } else if (sort == 2) {
            viewHolder.tv_comment_maker.setText(ResourceUtil.getString(R.string.str_bench));
            viewHolder.tv_comment_maker.setBackgroundResource(R.drawable.shape_my_reply_maker_bench);
            viewHolder.tv_comment_maker.setTextColor(Color.parseColor("#93b6d2"));
        } else {
            viewHolder.tv_comment_maker.setText(String.valueOf(sort));
            viewHolder.tv_comment_maker.setBackgroundResource(R.drawable.shape_my_reply_maker_default);
            viewHolder.tv_comment_maker.setTextColor(Color.parseColor("#b8b8b8"));
        }

        ResourceUtil.setTextViewText(viewHolder.tv_posts_title, myReplyModel.getParent_title());
        ResourceUtil.setTextViewText(viewHolder.tv_comment_content, myReplyModel.getContent());
        // Only a not_read value of exactly 1 shows the marker; any other value hides it.
        viewHolder.tv_not_read.setVisibility(myReplyModel.getNot_read() == 1 ? View.VISIBLE : View.GONE);
        // An empty or null time hides the view; otherwise TimeUtils.friendly_time turns the stored
        // time into the shown text.
        if (!TextUtils.isEmpty(myReplyModel.getTime())) {
            viewHolder.tv_time.setVisibility(View.VISIBLE);
            viewHolder.tv_time.setText(TimeUtils.friendly_time(myReplyModel.getTime()));
        } else {
            viewHolder.tv_time.setVisibility(View.GONE);
        }
        ResourceUtil.setTextViewText(viewHolder.tv_posts_category, myReplyModel.getCategory_name());
        List<ReplyCommentModel> replyCommentModels = myReplyModel.getReplyCommentModelList();
        // A null or empty reply list hides both the divider line and the reply container (the else
        // branch below).
        if (replyCommentModels != null && replyCommentModels.size() > 0) {
            viewHolder.tv_line_bottom.setVisibility(View.VISIBLE);
            viewHolder.layout_comment_reply.setVisibility(View.VISIBLE);
            // The container still holds the sub-rows of whatever item this recycled holder showed
            // before, so they are cleared before new ones are added.
            viewHolder.layout_comment_reply.removeAllViews();
            final LayoutInflater inflater = LayoutInflater.from(mActivity);
            for (int i = 0; i < replyCommentModels.size(); i++) {
                // Inflated without a parent, so addView later gives the row the LinearLayout's
                // default layout parameters.
                View view = inflater.inflate(R.layout.item_comment_my_reply, null, false);
                TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                final ReplyCommentModel replyCommentModel = replyCommentModels.get(i);

                // A missing nickname is shown as no name (not "null"), so the name spans below have an end.
                String nickname = replyCommentModel.getNickName() == null ? "" : replyCommentModel.getNickName();
                String toNickname = replyCommentModel.getTo_nickname();
                String content = replyCommentModel.getContent();
                //如果直接评论帖子，没有回复
                if (ConvertUtils.getIntFromObject(replyCommentModel.getTo_uid()) == 0) {
                    String keyStr = nickname + " : " + content;
                    SpannableString keySpan = new SpannableString(keyStr);
                    // With no nickname the text starts with " : " and no name spans are set.
                    if (!TextUtils.isEmpty(nickname)) {

                        keySpan.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                UIHelper.showHomePageActivity(mActivity, replyCommentModel.getUid());
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        }, 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        keySpan.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    tvContent.setText(keySpan);
                    // Without LinkMovementMethod the TextView does not route taps to the
                    // ClickableSpan handlers.
                    tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                } else {//回复别人的评论
                    // Builds the middle part: a space, the reply word, a space and the target
                    // nickname.
                    String replyToNickname = " " + ResourceUtil.getString(R.string.reply) + " " + toNickname;
                    // E.g. nickname "Ann", a two-character reply word "XY", toNickname "Bo" and
                    // content "hi" give "Ann XY Bo : hi", where replyToNickname " XY Bo" has
                    // length 6.
                    String keyStr = nickname + "" + replyToNickname + " : " + content;
                    SpannableString keySpan = new SpannableString(keyStr);
                    // The author's name, offsets 0 to nickname.length(), opens the author's home
                    // page through uid.
                    keySpan.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            UIHelper.showHomePageActivity(mActivity, replyCommentModel.getUid());
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    }, 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    keySpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ca8785")), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (!TextUtils.isEmpty(toNickname)) {
                        // The target name opens the home page of to_uid rather than uid.
                        keySpan.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                UIHelper.showHomePageActivity(mActivity, replyCommentModel.getTo_uid());
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        }, nickname.length() + 4, nickname.length() + replyToNickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        keySpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ca8785")), nickname.length() + 4, nickname.length() + replyToNickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvContent.setText(keySpan);
                    }
                    tvContent.setText(keySpan);
                    tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                }

                // Sub-rows are appended in the order of the reply list.
                viewHolder.layout_comment_reply.addView(view);
            }
        } else {
            viewHolder.tv_line_bottom.setVisibility(View.GONE);
            viewHolder.layout_comment_reply.setVisibility(View.GONE);
        }

        // The listener is set again on every bind so that a recycled row opens the pid of the item
        // it now shows, captured through the final myReplyModel.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showPostsDetailActivity(mActivity, null, 2, myReplyModel.getPid());
            }
        });

    }

    /**
     * Looks up each child view once when a row is inflated, so binding does not repeat the
     * findViewById calls.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView tv_comment_maker;
        TextView tv_posts_title;
        TextView tv_comment_content;
        /**
         * Container that customBindViewHolder clears and refills with one inflated sub-row per
         * reply.
         */
        LinearLayout layout_comment_reply;
        TextView tv_line_bottom;
        TextView tv_time;
        TextView tv_posts_category;
        TextView tv_not_read;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tv_posts_title = (TextView) itemView.findViewById(R.id.tv_posts_title);
            tv_comment_maker = (TextView) itemView.findViewById(R.id.tv_comment_maker);
            tv_comment_content = (TextView) itemView.findViewById(R.id.tv_comment_content);
            layout_comment_reply = (LinearLayout) itemView.findViewById(R.id.layout_comment_reply);
            tv_line_bottom = (TextView) itemView.findViewById(R.id.tv_line_bottom);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_posts_category = (TextView) itemView.findViewById(R.id.tv_posts_category);
            tv_not_read = (TextView) itemView.findViewById(R.id.tv_not_read);
        }
    }

    /**
     * A span that still applies the underline style's draw step but sets underlining off, and does
     * not call the base method.
     */
    private static class MyUnderlineSpan extends UnderlineSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
}
