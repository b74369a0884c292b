/*
 * Binds a post's comment list: each RecyclerView row shows one TopicCommentModel with a floor
 * label, author, time, text, an optional strip of images and an optional nested list of replies
 * drawn by the inner CommentReplyAdapter. Rows come from the base adapter's items list, so every
 * entry there must be a TopicCommentModel or the cast fails. Taps open the author's home page or
 * the image browser, or post EventBus events (load more replies, reply to the comment, reply to a
 * reply) that carry the comment's adapter position. Each bind resets every optional view, because
 * RecyclerView reuses holders across comments.
 */
package com.cydelix.moe.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.library.manager.ImageLoaderManager;
import com.ixtanix.library.ui.AutoListView;
import com.ixtanix.library.ui.CircleImageView;
import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;
import com.ixtanix.library.utils.ConvertUtils;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.TDevice;
import com.ixtanix.library.utils.TimeUtils;
import com.cydelix.moe.R;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.model.PicsSizeModel;
import com.cydelix.moe.ui.model.ReplyCommentModel;
import com.cydelix.moe.ui.model.TopicCommentModel;
import com.cydelix.moe.utils.CommonUtils;
import com.cydelix.moe.utils.UIHelper;

import java.util.List;

import me.nereo.imagebrowser.ImageBrowserActivity;

import org.greenrobot.eventbus.EventBus;

public class PostsDetailAdapter extends BaseRecycleAdapter {

    /**
     * Used to inflate rows, build image views, start activities and act as the context of the
     * reply adapter; the base class is given the same activity.
     */
    private Activity mActivity;

    public PostsDetailAdapter(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder customCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mActivity.getLayoutInflater().inflate(R.layout.item_posts_detail_comment, parent, false));
    }

    @Override
    public void customBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final TopicCommentModel topicCommentModel = (TopicCommentModel) items.get(position);
        // The floor label comes from the adapter position: position 1 gets the sofa text and
        // style, 2 the bench, and any other position shows its own number, e.g. position 5 shows
        // "5".
        if (position == 1) { // 沙发
            viewHolder.tv_comment_maker.setText(ResourceUtil.getString(R.string.str_sofa));
            viewHolder.tv_comment_maker.setBackgroundResource(R.drawable.shape_my_reply_maker_soft);
            viewHolder.tv_comment_maker.setTextColor(Color.parseColor("#608eb0"));
        } else if (position == 2) { // 板凳
            viewHolder.tv_comment_maker.setText(ResourceUtil.getString(R.string.str_bench));
            viewHolder.tv_comment_maker.setBackgroundResource(R.drawable.shape_my_reply_maker_bench);
            viewHolder.tv_comment_maker.setTextColor(Color.parseColor("#93b6d2"));
        } else {
            viewHolder.tv_comment_maker.setText(String.valueOf(position));
            viewHolder.tv_comment_maker.setBackgroundResource(R.drawable.shape_my_reply_maker_default);
            viewHolder.tv_comment_maker.setTextColor(Color.parseColor("#b8b8b8"));
        }
        ResourceUtil.setTextViewText(viewHolder.tv_posts_nickname, topicCommentModel.getNickName());
        ResourceUtil.setTextViewText(viewHolder.tv_posts_time, TimeUtils.friendly_time(topicCommentModel.getTime()));
        ResourceUtil.setTextViewText(viewHolder.tv_comment_title, topicCommentModel.getContent());
        ImageLoaderManager.getInstances().loadImage(topicCommentModel.getImageUrl(), viewHolder.civ_avatar, R.drawable.avatar_def);
        // Avatar and nickname both open the commenter's home page for getUid(); the listeners are
        // replaced on each bind so they capture the current comment.
        viewHolder.civ_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showHomePageActivity(mActivity, topicCommentModel.getUid());
            }
        });
        viewHolder.tv_posts_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showHomePageActivity(mActivity, topicCommentModel.getUid());
            }
        });
        // 评论图片
        final List<String> imageUrls = topicCommentModel.getImageUrls();
        List<PicsSizeModel> picsSizeModels = topicCommentModel.getPics_size();
        if (null != imageUrls && imageUrls.size() > 0) {
            viewHolder.ll_posts_image.setVisibility(View.VISIBLE);
            // Cleared first because a reused holder still holds the image views of the comment it
            // showed before, and new ones would pile up after them.
            viewHolder.ll_posts_image.removeAllViews();
            for (int i = 0; i < imageUrls.size(); i++) {
                // A new ImageView is built for each URL on every bind and added in the order of
                // getImageUrls().
                ImageView imageView = new ImageView(mActivity);
                ImageLoaderManager.getInstances().loadImage(imageUrls.get(i), imageView, R.drawable.default_rectangle);
                // When size data is present, the i-th size entry is paired with the i-th URL, so
                // both lists are expected in the same order and length. Without size data, or with
                // a zero width (the height is scaled by it), the ImageView keeps the layout's
                // default params.
                if (null != picsSizeModels && picsSizeModels.size() > 0 && picsSizeModels.get(i).getWidth() != 0) {
                    PicsSizeModel picsSizeModel = picsSizeModels.get(i);
                    LinearLayout.LayoutParams layoutParams = getLayoutParams(picsSizeModel);
                    imageView.setLayoutParams(layoutParams);
                }
                // The loop index is copied into a final local so each click listener opens the
                // browser at its own image.
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mActivity, ImageBrowserActivity.class);
                        // The browser gets this comment's whole URL list, converted by
                        // CommonUtils.listString2listBeans, plus the start index, so it can page
                        // through all its images; deletion is turned off, and SINGLE_TOP keeps a
                        // second copy from stacking if the browser is already on top.
                        intent.putExtra(ImageBrowserActivity.INTENT_IMAGE_URLS_NAME, CommonUtils.listString2listBeans(imageUrls));
                        intent.putExtra(ImageBrowserActivity.INTENT_START_POSITION, finalI);
                        intent.putExtra(ImageBrowserActivity.INTENT_SHOW_DELETE, false);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mActivity.startActivity(intent);
                        // Zoom-in animation for the entering browser; 0 gives the leaving screen
                        // no animation.
                        mActivity.overridePendingTransition(R.anim.zoomin, 0);
                    }
                });
                viewHolder.ll_posts_image.addView(imageView);
            }
        } else {
            // No images: drop old views from a reused holder and hide the strip so it takes no
            // space.
            viewHolder.ll_posts_image.removeAllViews();
            viewHolder.ll_posts_image.setVisibility(View.GONE);
        }

        // 评论回复
        final List<ReplyCommentModel> replyCommentModelList = topicCommentModel.getReplyCommentModelList();
        // Replies show only when a list exists and the total reply count is positive; a non-null
        // but empty list with a positive count still shows the section, with no rows.
        if (null != replyCommentModelList && topicCommentModel.getReplyCommentCount() > 0) {
            viewHolder.tv_comment_line.setVisibility(View.VISIBLE);
            // Hidden here and shown again below only when more replies exist than were loaded.
            viewHolder.tv_expand_more.setVisibility(View.GONE);
            viewHolder.autoListView.setVisibility(View.VISIBLE);
            // A new reply adapter is made on each bind, holding this list, the total count and
            // this row's position so its reply events can name the comment.
            CommentReplyAdapter commentReplyAdapter = new CommentReplyAdapter(mActivity, replyCommentModelList, topicCommentModel.getReplyCommentCount(), position);
            viewHolder.autoListView.setAdapter(commentReplyAdapter);
            // 判断是否展开更多
            Log.e("--------", topicCommentModel.getReplyCommentCount() + " ===== " + replyCommentModelList.size());
            // A total count that differs from the loaded list size means not all replies are here,
            // e.g. a count of 8 with 3 loaded shows the expand link; tapping it posts
            // CommentReplyExpandMoreEvent with the post id and this row's position.
            if (topicCommentModel.getReplyCommentCount() != replyCommentModelList.size()) {
                viewHolder.tv_expand_more.setVisibility(View.VISIBLE);
                viewHolder.tv_expand_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new Event.CommentReplyExpandMoreEvent(topicCommentModel.getPostsId(), position));
                    }
                });
            } else {
                viewHolder.tv_expand_more.setVisibility(View.GONE);
            }
        } else {
            // No replies: list, divider line and expand link are hidden together.
            viewHolder.autoListView.setVisibility(View.GONE);
            viewHolder.tv_comment_line.setVisibility(View.GONE);
            viewHolder.tv_expand_more.setVisibility(View.GONE);
        }

        // 点击回复（楼主）(点击整个条目)
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply list is read again at click time, not at bind time, so the loaded
                // count reflects the model's list as it is when tapped.
                List<ReplyCommentModel> currentReplyList = topicCommentModel.getReplyCommentModelList();
                int replyCount = 0;
                if (null != currentReplyList) {
                    replyCount = currentReplyList.size();
                }
                // The event carries the post id, the total reply count, the loaded count (0 when
                // the list is null) and the row position.
                EventBus.getDefault().post(new Event.PostsCommentEvent(topicCommentModel.getPostsId(), topicCommentModel.getReplyCommentCount(), replyCount, position));
            }
        });
    }

    /**
     * Caches the row's child views, looked up once when the holder is created; the ids must exist
     * in item_posts_detail_comment.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set to the same view as RecyclerView.ViewHolder's own itemView, which this field hides.
         */
        View itemView;
        CircleImageView civ_avatar;
        TextView tv_posts_nickname;
        TextView tv_posts_time;
        TextView tv_comment_title;
        LinearLayout ll_posts_image;
        AutoListView autoListView;
        TextView tv_comment_maker;
        TextView tv_expand_more;
        TextView tv_comment_line;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            civ_avatar = (CircleImageView) itemView.findViewById(R.id.civ_avatar);
            tv_posts_nickname = (TextView) itemView.findViewById(R.id.tv_posts_nickname);
            tv_posts_time = (TextView) itemView.findViewById(R.id.tv_posts_time);
            tv_comment_title = (TextView) itemView.findViewById(R.id.tv_comment_title);
            autoListView = (AutoListView) itemView.findViewById(R.id.lv_comment_reply);
            tv_comment_maker = (TextView) itemView.findViewById(R.id.tv_comment_maker);
            tv_expand_more = (TextView) itemView.findViewById(R.id.tv_expand_more);
            tv_comment_line = (TextView) itemView.findViewById(R.id.tv_comment_line);
            ll_posts_image = (LinearLayout) itemView.findViewById(R.id.ll_posts_image);
        }
    }

    /**
     * 获取动态的布局参数
     */
    private LinearLayout.LayoutParams getLayoutParams(PicsSizeModel picsSizeModel) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int picWidth = picsSizeModel.getWidth();
        int picHeight = picsSizeModel.getHeight();
        // Available width is the screen width minus 66dp converted to pixels; every image is laid
        // out at this full width.
        int screenWidth = TDevice.getScreenWidth() - TDevice.dip2px(66.0);

        // Height keeps the picture's aspect ratio, multiplying before dividing so integer division
        // does not lose it: with 1000 px available and an 800x600 picture, 1000*600/800 = 750,
        // whereas 600/800 alone would be 0. picWidth must be non-zero, which the caller checks.
        int newHeight = screenWidth * picHeight / picWidth;
        int newWidth = screenWidth;

        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        return layoutParams;
    }

    /**
     * BaseAdapter for the replies under one comment; it keeps the total reply count and the parent
     * row position only to pass them on in reply events.
     */
    private static class CommentReplyAdapter extends BaseAdapter {
        private Context context;
        private List<ReplyCommentModel> replyCommentModelList;
        private int replyCommentCount;
        private int mPosition;

        public CommentReplyAdapter(Context context, List<ReplyCommentModel> replyCommentModelList, int replyCommentCount, int position) {
            this.context = context;
            this.replyCommentModelList = replyCommentModelList;
            this.replyCommentCount = replyCommentCount;
            this.mPosition = position;
        }

        @Override
        public int getCount() {
            // A null list counts as no rows.
            return replyCommentModelList != null ? replyCommentModelList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return replyCommentModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids change whenever the list does.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View recycling: a new row is inflated and its holder stored as the tag; a recycled
            // row gets its holder back from the tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_posts_detail_comment_reply, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 数据
            final ReplyCommentModel replyCommentModel = replyCommentModelList.get(position);
            // A missing nickname is shown as no name (not "null"), so the name spans below have an end.
            String nickname = replyCommentModel.getNickName() == null ? "" : replyCommentModel.getNickName();
            String toNickname = replyCommentModel.getTo_nickname();
            String content = replyCommentModel.getContent();
            // A to_uid that converts to 0 takes the short form "nickname : content" with only the
            // sender's name linked; any other value takes the "nickname reply toNickname :
            // content" form.
            if (ConvertUtils.getIntFromObject(replyCommentModel.getTo_uid()) == 0) { // 回复楼主
                // Example: nickname "ab" and content "hi" give "ab : hi", and the spans below
                // cover 0..2, just the name.
                String keyStr = nickname + " : " + content;
                SpannableString spanKey = new SpannableString(keyStr);
                // 昵称点击事件
                if (!TextUtils.isEmpty(nickname)) {
                    spanKey.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            UIHelper.showHomePageActivity(context, replyCommentModel.getUid());
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Keeps ClickableSpan's default drawing but drops the underline; the
                            // color span below gives the name its color.
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    }, 0, nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanKey.setSpan(new ForegroundColorSpan(Color.parseColor("#ca8785")), 0, nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.tv_content_comment_reply.setText(spanKey);
                // LinkMovementMethod lets the ClickableSpan react to taps inside the TextView.
                viewHolder.tv_content_comment_reply.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.tv_content_comment_reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 判断登录
                        if (UserManager.getInstance().isLogin(true)) {
                            String ownUid = UserManager.getInstance().getUid();
                            String uid = replyCommentModel.getUid();
                            // Replying needs a logged-in user, and only a reply by someone other
                            // than the current user posts PostsCommentReplyEvent, carrying the
                            // reply's pid, author uid and nickname, the total and loaded reply
                            // counts and the parent row position.
                            if (!uid.equals(ownUid)) {
                                // 回复评论
                                EventBus.getDefault().post(new Event.PostsCommentReplyEvent(replyCommentModel.getPid(), uid, replyCommentModel.getNickName(), replyCommentCount, replyCommentModelList.size(), mPosition));
                            }
                        }
                    }
                });
            } else { // 回复回复的人，被点击
                // Format "nickname reply toNickname : content". The +4 offset below assumes
                // R.string.reply is two characters, so the span covers exactly toNickname.
                // Example: nickname "ab", toNickname "cd": replyToNickname has length 6 and the span
                // is 6..8, which is "cd".
                String replyToNickname = " " + ResourceUtil.getString(R.string.reply) + " " + toNickname;
                // The spans below index into this string, so its parts must keep this order: the
                // name at 0, then replyToNickname, then " : " and the content.
                String keyStr = nickname + replyToNickname + " : " + content;

                // The sender's name is linked to getUid() and colored in this form too, whether or
                // not a target name exists.
                SpannableString spanKey = new SpannableString(keyStr); // 创建可点击的对象
                // 昵称点击事件
                spanKey.setSpan(new ClickableSpan() { // 设置span的单击事件
                    @Override
                    public void onClick(View widget) {
                        UIHelper.showHomePageActivity(context, replyCommentModel.getUid());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false); // 去掉下划线显示
                    }
                }, 0, nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanKey.setSpan(new ForegroundColorSpan(Color.parseColor("#ca8785")), 0, nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The target name is linked only when present, opening the page of getTo_uid();
                // only then does the row get the reply-on-tap listener.
                if (!TextUtils.isEmpty(toNickname)) {
                    spanKey.setSpan(new ClickableSpan() { // 设置span的单击事件
                        @Override
                        public void onClick(View widget) {
                            UIHelper.showHomePageActivity(context, replyCommentModel.getTo_uid());
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    }, nickname.length() + 4, nickname.length() + replyToNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanKey.setSpan(new ForegroundColorSpan(Color.parseColor("#ca8785")), nickname.length() + 4, nickname.length() + replyToNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.tv_content_comment_reply.setText(spanKey);
                    viewHolder.tv_content_comment_reply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 判断登录
                            if (UserManager.getInstance().isLogin(true)) {
                                String ownUid = UserManager.getInstance().getUid();
                                String uid = replyCommentModel.getUid();
                                if (!uid.equals(ownUid)) {
                                    // 回复评论
                                    EventBus.getDefault().post(new Event.PostsCommentReplyEvent(replyCommentModel.getPid(), uid, replyCommentModel.getNickName(), replyCommentCount, replyCommentModelList.size(), mPosition));
                                }
                            }
                        }
                    });
                } else {
                    // A reused row drops the listener of the reply it showed before.
                    viewHolder.tv_content_comment_reply.setOnClickListener(null);
                }
                // Text and LinkMovementMethod are set here for both target-name cases.
                viewHolder.tv_content_comment_reply.setText(spanKey);
                viewHolder.tv_content_comment_reply.setMovementMethod(LinkMovementMethod.getInstance());
            }
            return convertView;
        }

        // 评论
        private static class ViewHolder {
            /**
             * The single TextView that holds the whole formatted reply, looked up once per
             * inflated row.
             */
            TextView tv_content_comment_reply;

            public ViewHolder(View view) {
                tv_content_comment_reply = (TextView) view.findViewById(R.id.tv_content_comment_reply);
            }
        }
    }
}
