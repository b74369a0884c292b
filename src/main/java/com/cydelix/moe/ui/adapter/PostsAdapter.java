/*
 * Binds a list of post rows in a RecyclerView, each showing avatar, author, time, title, body, a
 * corner marker, one picture or a picture grid, a like button and an optional audio clip. Taps
 * open the author's page, the post detail or a full-screen image browser. A like sends a POST
 * request whose success marks the post praised and posts a points event on EventBus. Audio is
 * shared by all rows: one AudioPlayer, the mState flag and the one-key selectedItem array together
 * say which row is loading or playing. Clips are downloaded once into a per-post mp3 file on
 * external storage and played from there, and moving to another row closes the player and posts a
 * redraw of the old row through specialUpdate.
 */
package com.cydelix.moe.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.ImageLoaderManager;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.net.NetUtil;
import com.ixtanix.library.ui.AutoGridView;
import com.ixtanix.library.ui.CircleImageView;
import com.ixtanix.library.ui.GoodView;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;
import com.ixtanix.library.ui.progressbar.HorizontalProgressBar;
import com.ixtanix.library.utils.ConvertUtils;
import com.ixtanix.library.utils.FileUtil;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.TDevice;
import com.ixtanix.library.utils.TimeUtils;
import com.cydelix.moe.R;
import com.cydelix.moe.common.adapter.ImageBrowserAdapter;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.model.PicsSizeModel;
import com.cydelix.moe.ui.model.PostsModel;
import com.cydelix.moe.utils.AudioPlayer;
import com.cydelix.moe.utils.CommonUtils;
import com.cydelix.moe.utils.UIHelper;
import com.zhy.http.okhttp.ResponseDataListener;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.imagebrowser.ImageBrowserActivity;
import me.nereo.imagebrowser.bean.BaseImageBean;
import me.nereo.imagebrowser.bean.NetImageBean;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsAdapter extends BaseRecycleAdapter {

    /**
     * Holds at most one true key, the adapter position whose audio is current. setSelect clears
     * the array before putting, and a cleared array means nothing is loading or playing.
     */
    private SparseBooleanArray selectedItem;

    /**
     * Clears before putting, so the array never holds more than one selected position, and
     * getPlayingPosition can return a single row.
     */
    public void setSelect(int position) {
        selectedItem.clear();
        selectedItem.put(position, true);
    }

    /**
     * Scans positions 0 to getItemCount()-1 and returns the first one marked true, or -1 when none
     * is. A key at or above the item count is never found, so after the list shrinks such a
     * selection reads as -1. Every bind and audio tap calls this, so its cost grows with the item
     * count.
     */
    public int getPlayingPosition() {
        int position = -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (selectedItem.get(i, false) == true) {
                position = i;
                break;
            }
        }
        return position;
    }

    private Activity activity;
    /**
     * Audio state shared by all rows, since one player serves the whole list. IDLE means no player
     * is running, TO_LOADING that a download is in flight, and PLAYING that a player exists,
     * whether playing or paused.
     */
    private static final int FLAG_IDLE = -1;
    private static final int FLAG_TO_LOADING = 3;
    private static final int FLAG_TO_PLAY = 4;
    private static final int FLAG_PLAYING = 5;
    private int mState = FLAG_IDLE;

    /**
     * The single player for the list. Each new play replaces it, and it is closed before another
     * row takes over. It stays null until the first clip plays.
     */
    private AudioPlayer audioPlayer;
    private int playPostsId;

    /**
     * Keeps the Activity for starting activities and showing popups. The inflater and items used
     * below come from BaseRecycleAdapter.
     */
    public PostsAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        selectedItem = new SparseBooleanArray();
    }

    @Override
    public RecyclerView.ViewHolder customCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same item_posts layout, and viewType is not consulted.
        return new ViewHolder(inflater.inflate(R.layout.item_posts, parent, false));
    }

    @Override
    public void customBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The listeners below capture this model and position as finals, so each listener acts on
        // the post that was bound when it was set.
        final PostsModel postsModel = (PostsModel) items.get(position);
        //头像
        ImageLoaderManager.getInstances().loadImage(postsModel.getAvatar(), viewHolder.civ_avatar, R.drawable.leftbar_headphoto_def);
        //用户名
        ResourceUtil.setTextViewText(viewHolder.tv_posts_user_name, postsModel.getUserName());
        //文章发布时间
        viewHolder.tv_posts_publish_time.setText(TimeUtils.friendly_time(postsModel.getTime()));
        //文章标题
        ResourceUtil.setTextViewText(viewHolder.tv_posts_title, postsModel.getTitle());
        //文章内容
        String content = postsModel.getContent();
        // Visibility is set in both branches because a recycled holder may still show a previous
        // post's state. The same holds for the marker, picture and audio blocks below.
        if(!TextUtils.isEmpty(content)){
            viewHolder.tv_posts_content.setVisibility(View.VISIBLE);
            viewHolder.tv_posts_content.setText(content);
        }else {
            viewHolder.tv_posts_content.setVisibility(View.GONE);
        }

        //查看用户
        viewHolder.civ_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showHomePageActivity(activity, postsModel.getUid());
            }
        });

        viewHolder.tv_posts_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showHomePageActivity(activity, postsModel.getUid());
            }
        });

        //角标
        int top = ConvertUtils.getIntFromObject(postsModel.getTop());
        // Only one marker shows, chosen in order: top (value 1) first, then great, then a post
        // under 24 hours old. For example, a post that is both top and great shows the top icon.
        if (top == 1) {
            viewHolder.iv_marker.setVisibility(View.VISIBLE);
            viewHolder.iv_marker.setImageResource(R.drawable.topic_top_icon);
        } else if (ConvertUtils.getIntFromObject(postsModel.getGreat()) == 1) {
            viewHolder.iv_marker.setVisibility(View.VISIBLE);
            viewHolder.iv_marker.setImageResource(R.drawable.topic_hot_icon);
        } else if (TimeUtils.within24Hours(postsModel.getTime())){
            viewHolder.iv_marker.setVisibility(View.VISIBLE);
            viewHolder.iv_marker.setImageResource(R.drawable.topic_newtopic_icon);
        } else {
            viewHolder.iv_marker.setVisibility(View.GONE);
        }

        // Each URL becomes a NetImageBean. The same list feeds the grid adapter and goes to the
        // image browser, so grid cell i opens picture i.
        final List<String> pics = postsModel.getPics();
        if (pics != null && pics.size() > 0) {
            viewHolder.rl_pics_container.setVisibility(View.VISIBLE);
            final ArrayList<BaseImageBean> imageBeans = new ArrayList<>();
            for (int i = 0; i < pics.size(); i++) {
                NetImageBean netImageBean = new NetImageBean();
                netImageBean.setImageUrl(pics.get(i));
                imageBeans.add(netImageBean);
            }
            int size = imageBeans.size();
            // The outer check already excludes an empty list, so this branch handles two or more
            // pictures and the else branch exactly one.
            if (size != 1) {
                viewHolder.gv_pics.setVisibility(View.VISIBLE);
                viewHolder.iv_image.setVisibility(View.GONE);
                // A new adapter is built on every bind, so a recycled grid never keeps the
                // previous post's pictures.
                ImageBrowserAdapter imageBrowserAdapter = new ImageBrowserAdapter(activity);
                viewHolder.gv_pics.setAdapter(imageBrowserAdapter);

                imageBrowserAdapter.addImgPaths(imageBeans);
                viewHolder.gv_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Here position is the grid cell tapped, which shadows the adapter row
                        // position, and it becomes the browser's start index.
                        Intent intent = new Intent(activity, ImageBrowserActivity.class);
                        intent.putExtra(ImageBrowserActivity.INTENT_IMAGE_URLS_NAME, imageBeans);
                        intent.putExtra(ImageBrowserActivity.INTENT_START_POSITION, position);//第几张图片
                        intent.putExtra(ImageBrowserActivity.INTENT_SHOW_DELETE, false);//不可删除
                        // If the browser is already on top of the task, it is reused rather than
                        // stacked again.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.zoomin, 0);
                    }
                });

                viewHolder.gv_pics.setOnTouchInvalidPositionListener(new AutoGridView.OnTouchInvalidPositionListener() {
                    @Override
                    public boolean onTouchInvalidPosition(int motionEvent) {
                        return false;
                    }
                });
            } else {
                viewHolder.gv_pics.setVisibility(View.GONE);
                viewHolder.iv_image.setVisibility(View.VISIBLE);
                NetImageBean netImageBean = (NetImageBean) imageBeans.get(0);
                ImageLoaderManager.getInstances().loadImage(netImageBean.getImageUrl(), viewHolder.iv_image, R.drawable.default_rectangle);
                // When sizes are sent, the width and height of the first picture size the view
                // through getLayoutParams.
                List<PicsSizeModel> picsSizeModels = postsModel.getPics_size();
                if (picsSizeModels != null && picsSizeModels.size() > 0) {
                    PicsSizeModel picsSizeModel = picsSizeModels.get(0);
                    viewHolder.iv_image.setLayoutParams(getLayoutParams(picsSizeModel));
                } else {
                    // The layout's own size, not the one set for a previous post of this holder.
                    viewHolder.iv_image.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                viewHolder.iv_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ImageBrowserActivity.class);
                        intent.putExtra(ImageBrowserActivity.INTENT_IMAGE_URLS_NAME, imageBeans);
                        intent.putExtra(ImageBrowserActivity.INTENT_START_POSITION, 0);//第几张图片
                        intent.putExtra(ImageBrowserActivity.INTENT_SHOW_DELETE, false);//不可删除
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.zoomin, 0);
                    }
                });
            }
        } else {
            viewHolder.rl_pics_container.setVisibility(View.GONE);
        }

        //喜欢
        viewHolder.iv_favour.setImageResource( postsModel.getPraise() == 1 ? R.drawable.topic_favour_btn_s : R.drawable.topic_favour_btn_n);
        // Checks run in order: network first, then login. Only when both pass is the like request
        // sent, carrying the current user's uid and token and this post's id. The listener
        // receives this holder and model so it can update both.
        viewHolder.iv_favour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1、检查网络
                if (!NetUtil.isNetworkConnected(activity)) {
                    Toaster.toast(R.string.tip_no_internet);
                    return;
                }

                //2、检查Login
                if (UserManager.getInstance().isLogin(true)) {

                    //4、带入参数
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", UserManager.getInstance().getUid());
                    params.put("token", UserManager.getInstance().getToken());
                    params.put("post_id", postsModel.getId());
                    //5、发送网络请求
                    RequestManager.getInstance().startPostRequest(DamaiApi.API_POST_LIKE, params, likeResponseListener(viewHolder, postsModel));
                }
            }
        });

        //音频
        final String audio = postsModel.getAudio();
        // The audio block appears only for posts with an audio URL. The duration text is the clip
        // time followed by two apostrophes, so 12 becomes 12''.
        if (!TextUtils.isEmpty(audio)) {
            viewHolder.ll_audio_container.setVisibility(View.VISIBLE);

            ResourceUtil.setTextViewText(viewHolder.tv_audio_time, postsModel.getAudioTime() + "''");

            // The row holding the selection is the one whose clip is loading or playing.
            int playingPosition = getPlayingPosition();
            if (playingPosition != -1 &&
                    playingPosition == position) {

                // Cache path for this post's clip, keyed by post id: id 42 gives the external
                // storage root followed by /Meo/audio/meo_audio_42.mp3. The tap handler and the
                // download build the same name, so a downloaded clip is found again later.
                String fileDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Meo/audio";
                String fileName = fileDirPath + "/meo_audio_" + postsModel.getId() + ".mp3";

                // A selected row with no running player starts the cached file on bind, using the
                // same steps and completion handling as a tap.
                if (mState == FLAG_IDLE) {

                    audioPlayer = new AudioPlayer(fileName, viewHolder.audio_length);
                    audioPlayer.play();
                    setSelect(position);
                    viewHolder.iv_audio_play.setImageResource(R.drawable.topic_audio_btn_pause);
                    mState = FLAG_PLAYING;

                    // When the clip ends, the row returns to idle with the play icon, progress 0
                    // and no selection, so the next tap starts over.
                    audioPlayer.setPlayOnCompletionListener(new AudioPlayer.PlayOnCompletionListener() {
                        @Override
                        public void onCompletion() {
                            viewHolder.iv_audio_play.setImageResource(R.drawable.topic_audio_btn_play);
                            viewHolder.audio_length.setProgress(0);
                            selectedItem.clear();
                            mState = FLAG_IDLE;

                        }
                    });

                } else if (mState == FLAG_PLAYING) {
                    // A rebind shows the player's state; only a tap pauses or resumes it.
                    viewHolder.iv_audio_play.setImageResource(audioPlayer.isPlaying() ? R.drawable.topic_audio_btn_pause : R.drawable.topic_audio_btn_play);
                }
            } else {

                // Binding an audio row that does not hold the selection resets the shared audio
                // state. The player is closed, the selection cleared and the previously selected
                // row, if any, redrawn later. This row then shows the play icon at progress 0.
                mState = FLAG_IDLE;
                if (audioPlayer != null)
                    audioPlayer.close();
                selectedItem.clear();
                if (playingPosition != -1) {
                    specialUpdate(playingPosition);
                }

                viewHolder.audio_length.setProgress(0);
                viewHolder.iv_audio_play.setImageResource(R.drawable.topic_audio_btn_play);
            }

            viewHolder.iv_audio_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Read at tap time rather than bind time, since the selection may have moved
                    // after this row was bound.
                    int playingPosition = getPlayingPosition();
                    // Tapping the row that already holds the selection skips the reset and falls
                    // through to the loading guard and the pause toggle below. Tapping any other
                    // row first closes the current player and redraws the old row.
                    if (playingPosition != -1 &&
                            playingPosition == position) {

                    } else {

                        if (audioPlayer != null)
                            audioPlayer.close();
                        mState = FLAG_IDLE;
                        selectedItem.clear();
                        if (playingPosition != -1)
                            specialUpdate(playingPosition);

                        viewHolder.audio_length.setProgress(0);
                        viewHolder.iv_audio_play.setImageResource(R.drawable.topic_audio_btn_play);
                    }

                    // While a download is in flight, further taps are ignored (its row holds the
                    // selection, so the reset above is skipped), so one tap cannot start a second
                    // download.
                    if (mState == FLAG_TO_LOADING) return;
                    // Both the cache and the download live on external storage, so without an SD
                    // card the tap only shows a toast.
                    if (!TDevice.isExistSDCard()) {
                        Toaster.toast("sd is not exist");
                        return;
                    }
                    String fileDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Meo/audio";
                    String fileName = fileDirPath + "/meo_audio_" + postsModel.getId() + ".mp3";

                    // A cached file is played or toggled; otherwise the clip is downloaded first.
                    if (FileUtil.isExist(fileName)) {

                        // IDLE here means either a first tap on this row or the reset above, so a
                        // new player is created. Only a repeated tap on the row that is already
                        // playing reaches the PLAYING branch.
                        if (mState == FLAG_IDLE) {

                            audioPlayer = new AudioPlayer(fileName, viewHolder.audio_length);
                            audioPlayer.play();
                            setSelect(position);
                            viewHolder.iv_audio_play.setImageResource(R.drawable.topic_audio_btn_pause);
                            mState = FLAG_PLAYING;

                            audioPlayer.setPlayOnCompletionListener(new AudioPlayer.PlayOnCompletionListener() {
                                @Override
                                public void onCompletion() {
                                    viewHolder.iv_audio_play.setImageResource(R.drawable.topic_audio_btn_play);
                                    viewHolder.audio_length.setProgress(0);
                                    mState = FLAG_IDLE;
                                    selectedItem.clear();
                                }
                            });

                        } else if (mState == FLAG_PLAYING) {
                            // A true result is drawn as paused (play icon) and false as playing
                            // (pause icon), so repeated taps alternate.
                            boolean pause = audioPlayer.pause();
                            if (pause) {
                                viewHolder.iv_audio_play.setImageResource(R.drawable.topic_audio_btn_play);
                            } else {
                                viewHolder.iv_audio_play.setImageResource(R.drawable.topic_audio_btn_pause);
                            }
                        }


                    } else {
                        // Selecting the row before the request means later taps on it skip the
                        // reset and stop at the TO_LOADING guard, and a rebind keeps it selected.
                        mState = FLAG_TO_LOADING;
                        setSelect(position);
                        // FileCallBack writes into the cache directory under the name the
                        // existence check uses, so the next tap plays the file without
                        // downloading.
                        RequestManager.getInstance().startDownloadFile(audio, new FileCallBack(fileDirPath, "meo_audio_" + postsModel.getId() + ".mp3") {
                            @Override
                            public void inProgress(float progress, long total) {

                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                // On failure the row is released, with state IDLE and no
                                // selection, so another tap retries the download.
                                call.cancel();
                                mState = FLAG_IDLE;
                                selectedItem.clear();
                            }

                            @Override
                            public void onResponse(File response) {


                                // The player is created from the path of the written file. The row
                                // has been selected since its download started.
                                audioPlayer = new AudioPlayer(response.getPath(), viewHolder.audio_length);
                                audioPlayer.play();
                                setSelect(position);
                                viewHolder.iv_audio_play.setImageResource(R.drawable.topic_audio_btn_pause);
                                mState = FLAG_PLAYING;

                                audioPlayer.setPlayOnCompletionListener(new AudioPlayer.PlayOnCompletionListener() {
                                    @Override
                                    public void onCompletion() {
                                        viewHolder.iv_audio_play.setImageResource(R.drawable.topic_audio_btn_play);
                                        viewHolder.audio_length.setProgress(0);
                                        mState = FLAG_IDLE;
                                        selectedItem.clear();
                                    }
                                });

                            }
                        });
                    }
                }
            });
        } else {
            viewHolder.ll_audio_container.setVisibility(View.GONE);
        }

        //点赞数量
        ResourceUtil.setTextViewText(viewHolder.tv_like_count, postsModel.getLikeCount());

        //评论数量
        ResourceUtil.setTextViewText(viewHolder.tv_comment_count, postsModel.getCommentCount());

        // Opening the detail stops any clip first. If this row holds the selection, it is reset
        // directly. Otherwise the player is closed and the selected row, if any, is redrawn later
        // through specialUpdate. Either way this row shows as idle before the detail activity
        // starts with the post.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int playingPosition = getPlayingPosition();
                if (playingPosition != -1 &&
                        playingPosition == position) {

                    if (audioPlayer != null)
                        audioPlayer.close();
                    mState = FLAG_IDLE;
                    selectedItem.clear();

                    viewHolder.audio_length.setProgress(0);
                    viewHolder.iv_audio_play.setImageResource(R.drawable.topic_audio_btn_play);

                } else {

                    if (audioPlayer != null)
                        audioPlayer.close();
                    mState = FLAG_IDLE;
                    selectedItem.clear();
                    if (playingPosition != -1)
                        specialUpdate(playingPosition);

                    viewHolder.audio_length.setProgress(0);
                    viewHolder.iv_audio_play.setImageResource(R.drawable.topic_audio_btn_play);
                }

                UIHelper.showPostsDetailActivity(activity, postsModel, 1, "");
            }
        });
    }

    /**
     * Posts notifyItemChanged to a Handler on the calling thread's Looper instead of calling it
     * directly, because RecyclerView rejects change notifications while it is binding or laying
     * out. The redraw therefore runs after the current bind returns, for the position fixed at
     * posting time.
     */
    private void specialUpdate(final int position) {

        Handler handler = new Handler();
        Runnable notifyTask = new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position);
            }
        };
        handler.post(notifyTask);
    }


    /**
     * Sizes a single picture from its reported width and height against maxHeightWidth, which is
     * the screen width less 21dp. Landscape pictures get half that width and portrait ones half
     * that height, each keeping the aspect ratio with integer division; squares get two thirds on
     * both sides. With maxHeightWidth 1000: 800x600 gives 500x375, 600x800 gives 375x500 and
     * 500x500 gives 666x666.
     */
    private RelativeLayout.LayoutParams getLayoutParams(PicsSizeModel picsSizeModel) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int picWidth = picsSizeModel.getWidth();
        int picHeight = picsSizeModel.getHeight();

        int layoutWidth = 0;
        int layoutHeight = 0;
        int maxHeightWidth = TDevice.getScreenWidth() - TDevice.dip2px(21);

        // In each dividing branch the divisor is the larger side, and a 0x0 size falls into the
        // square branch, where nothing is divided.
        if (picWidth > picHeight) {
            //原始比例 picWidth/picHeight = width/height ;
            //最终的 height = width * picHeight / picWidth ;

            layoutWidth = maxHeightWidth / 2;
            layoutHeight = layoutWidth * picHeight / picWidth;

        } else if (picWidth == picHeight) {

            layoutWidth = layoutHeight = maxHeightWidth * 2 / 3;
        } else {

            layoutHeight = maxHeightWidth / 2;
            layoutWidth = picWidth * layoutHeight / picHeight;
        }

        layoutParams.width = layoutWidth;
        layoutParams.height = layoutHeight;

        return layoutParams;
    }

    /**
     * Built per tap, so the callback updates the holder and model of the row that was tapped.
     */
    private ResponseDataListener likeResponseListener(final ViewHolder viewHolder, final PostsModel postsModel) {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String response) {
                // Failures go to CommonUtils.onFailedRemind with the raw response, and the icon
                // and model stay unchanged.
                CommonUtils.onFailedRemind(response);
            }

            @Override
            public void onSuccess(Object response) throws JSONException {
                // A "+1" in the accent color at text size 16 is shown over the heart icon.
                GoodView goodView = new GoodView(activity);
                goodView.setTextInfo("+1", ResourceUtil.getColor(R.color.colorAccent), 16);
                goodView.show(viewHolder.iv_favour);

                // On success the liked post's model is marked praised so later binds keep the
                // selected heart icon, even when rows moved before the answer came.
                postsModel.setPraise(1);
                viewHolder.iv_favour.setImageResource(R.drawable.topic_favour_btn_s);

                //更新积分
                if (response instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) response;
                    int point = ConvertUtils.getIntFromObject(jsonObject.opt("point"));
                    int pointChange = ConvertUtils.getIntFromObject(jsonObject.opt("pointChange"));
                    EventBus.getDefault().post(new Event.UpdatePointEvent(point, pointChange));
                }
            }
        };
    }

    /**
     * Looks up every child view once when the row is inflated, so binds only set values. Its
     * itemView field shadows the inherited one and holds the same view.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        CircleImageView civ_avatar;
        TextView tv_posts_user_name;
        TextView tv_posts_publish_time;
        ImageView iv_marker;
        ImageView iv_favour;
        TextView tv_posts_title;
        TextView tv_posts_content;
        ImageView iv_image;

        LinearLayout ll_audio_container;

        //音频容器
        ImageView iv_audio_play;
        TextView tv_audio_time;

        /**
         * Passed to each AudioPlayer along with the file path; binds, taps and completion reset it
         * to 0.
         */
        HorizontalProgressBar audio_length;

        //点赞总数
        TextView tv_like_count;
        //回帖数量
        TextView tv_comment_count;

        RelativeLayout rl_pics_container;
        AutoGridView gv_pics;


        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            civ_avatar = (CircleImageView) itemView.findViewById(R.id.civ_avatar);
            tv_posts_user_name = (TextView) itemView.findViewById(R.id.tv_posts_user_name);
            tv_posts_publish_time = (TextView) itemView.findViewById(R.id.tv_posts_publish_time);
            iv_marker = (ImageView) itemView.findViewById(R.id.iv_marker);
            iv_favour = (ImageView) itemView.findViewById(R.id.iv_favour);
            tv_posts_title = (TextView) itemView.findViewById(R.id.tv_posts_title);
            tv_posts_content = (TextView) itemView.findViewById(R.id.tv_posts_content);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            ll_audio_container = (LinearLayout) itemView.findViewById(R.id.ll_audio_container);
            iv_audio_play = (ImageView) itemView.findViewById(R.id.iv_audio_play);
            tv_audio_time = (TextView) itemView.findViewById(R.id.tv_audio_time);
            tv_like_count = (TextView) itemView.findViewById(R.id.tv_like_count);
            tv_comment_count = (TextView) itemView.findViewById(R.id.tv_comment_count);

            rl_pics_container = (RelativeLayout) itemView.findViewById(R.id.rl_pics_container);
            gv_pics = (AutoGridView) itemView.findViewById(R.id.gv_pics);

            audio_length = (HorizontalProgressBar) itemView.findViewById(R.id.audio_length);
        }
    }
}
