/*
 * Shows one post with its paged comment list, and lets the user like, share, report, play the
 * post's audio and send comments with up to three attached images. initData and onNewIntent read
 * the intent: source 1 carries a serialized post model, and source 2 carries only an id, which is
 * first fetched from the post-info endpoint. Both paths then fill the header and call getData,
 * which requests comment pages using mCurrentPage and isRefresh; these two fields are shared with
 * the response listener and the pull-to-refresh and load-more callbacks. Reply and share results
 * arrive as EventBus events, handled on the main thread between registration in initView and
 * unregistration in onDestroy. Audio playback is a small state machine kept in mState.
 */
package com.cydelix.moe.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.library.DamaiLibraryApplication;
import com.ixtanix.library.event.BaseEvent;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.ImageLoaderManager;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.net.NetUtil;
import com.ixtanix.library.ui.CircleImageView;
import com.ixtanix.library.ui.GoodView;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.ui.dialog.CommentDialog;
import com.ixtanix.library.ui.dialog.DialogHelper;
import com.ixtanix.library.ui.dialog.ShareDialog;
import com.ixtanix.library.ui.dmrecyclerview.DMRecyclerView;
import com.ixtanix.library.ui.dmrecyclerview.item.DisplayableItem;
import com.ixtanix.library.ui.progressbar.HorizontalProgressBar;
import com.ixtanix.library.utils.ConvertUtils;
import com.ixtanix.library.utils.FileUtil;
import com.ixtanix.library.utils.JsonUtil;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.TDevice;
import com.ixtanix.library.utils.TimeUtils;
import com.ixtanix.library.utils.share.RefineitShare;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.adapter.PostsDetailAdapter;
import com.cydelix.moe.ui.model.PicsSizeModel;
import com.cydelix.moe.ui.model.PostsModel;
import com.cydelix.moe.ui.model.ReplyCommentModel;
import com.cydelix.moe.ui.model.TopicCommentModel;
import com.cydelix.moe.ui.widget.DetailMorePopup;
import com.cydelix.moe.ui.widget.SignDialog;
import com.cydelix.moe.utils.AudioPlayer;
import com.cydelix.moe.utils.CommonUtils;
import com.cydelix.moe.utils.JSONUtils;
import com.cydelix.moe.utils.UIHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.ResponseDataListener;
import com.zhy.http.okhttp.callback.FileCallBack;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.imagebrowser.ImageBrowserActivity;
import me.nereo.imagebrowser.bean.BaseImageBean;
import me.nereo.imagebrowser.bean.LocalImageBean;
import me.nereo.imagebrowser.bean.NetImageBean;
import me.nereo.imagechoose.MultiImageSelectorActivity;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one post. initData reads iv_top and mRvPostsDetail, which are bound in initView, so
 * initView must have run before initData.
 */
public class PostsDetailActivity extends BaseActivity {

    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Holds the post header as its head view, the comment rows, the pull-to-refresh handler, the
     * load-more listener and the empty-state view type.
     */
    private DMRecyclerView mRvPostsDetail;
    /**
     * Page numbers start at 1. loadMore raises the page before the request, and it is lowered
     * again when offline or when the request fails.
     */
    protected int mCurrentPage = 1;
    /**
     * Set by pull-to-refresh and after a comment is sent; getData then asks for page 1 and the
     * result replaces the list. Cleared when offline, when the request fails or when a page with
     * items arrives.
     */
    private boolean isRefresh = false;
    private PostsDetailAdapter postsDetailAdapter;
    /**
     * Rebuilt on every successful page response, so it holds only the comments of the latest page
     * and not the whole list. The adapter keeps the accumulated rows.
     */
    private List<DisplayableItem> mModules;

    /**
     * Value 1 means the intent carries the whole post model, and 2 means it carries only a post
     * id. With any other value no post or comments are loaded.
     */
    private int posts_from; // Intent带过来的帖子来源
    /**
     * Null until the intent (source 1) or the post-info response (source 2) supplies it. The
     * header, comment paging, like, sending, audio and share all read from it.
     */
    private PostsModel mPostsModel;
    /**
     * The layout-change listener on this view detects the soft keyboard opening and closing.
     */
    private RelativeLayout root_view;

    /**
     * Overlay shown while the keyboard is up or images are attached. Tapping it closes the
     * keyboard and discards the attached images.
     */
    private TextView tv_mask;
    private CircleImageView civ_avatar;
    private ImageView iv_audio_play;
    private TextView tv_posts_nickname;
    private TextView tv_posts_time;
    private TextView tv_posts_title;
    private TextView tv_posts_content;
    private TextView tv_audio_time;
    private LinearLayout ll_posts_image;
    private LinearLayout ll_audio_container;
    private ImageView iv_top;

    private int screenHeight = 0;// 屏幕高度
    /**
     * A layout shrink larger than this is taken as the keyboard opening. For example, a 1920 px
     * screen gives a threshold of 640 px.
     */
    private int keyHeight = 0;// 软键盘弹起的判断阀值

    /**
     * Strip of square thumbnails for the images attached to the next comment. It is rebuilt from
     * mSelectImagePath each time that list changes.
     */
    private LinearLayout ll_add_picture;
    private TextView tv_comment_send;
    private EditText tv_comment_input;
    private ImageView iv_add_picture;

    /**
     * Request codes that onActivityResult uses to tell a picker result (add images) from an
     * image-browser result (the list after deletions).
     */
    public static final int REQUEST_IMAGE_CODE = 0x1;
    public static final int REQUEST_IMAGE_DELETE = 0x2;
    /**
     * Cap on attached images. The picker is asked for only the remaining number, and the add
     * button refuses once the list holds this many.
     */
    private static int imageCountMax = 3;
    private ArrayList<BaseImageBean> mSelectImagePath;
    /**
     * A new player is created on each playback start, after a download or from the cached file.
     * onDestroy closes it if one exists.
     */
    private AudioPlayer audioPlayer;
    private HorizontalProgressBar audio_length;

    private static final int FLAG_IDLE = -1;
    private static final int FLAG_TO_LOADING = 3;
    private static final int FLAG_TO_PLAY = 4;
    private static final int FLAG_PLAYING = 5;
    /**
     * mState moves from FLAG_IDLE to FLAG_TO_LOADING while the audio file downloads, then to
     * FLAG_PLAYING. When the file is already cached it goes straight from FLAG_IDLE to
     * FLAG_PLAYING. Playback completion, a download error and onDestroy return it to FLAG_IDLE. A
     * pause keeps it at FLAG_PLAYING.
     */
    private int mState = FLAG_IDLE;

    /**
     * Replaced with a new dialog by every comment or reply event. The send callbacks read this
     * field to enable, clear and dismiss the dialog.
     */
    CommentDialog mCommentDialog;
    /**
     * Its share and report listener is set each time the title-bar action is tapped. onDestroy
     * dismisses it.
     */
    private DetailMorePopup detailMorePopup;

    @Override
    public int initResource() {
        return R.layout.activity_posts_detail;
    }

    @Override
    public void initView() {
        // The title bar's more action uses detailMorePopup, which is created further down. This
        // works because the action only runs on a later tap.
        initTitleBar();
        root_view = (RelativeLayout) findViewById(R.id.root_view);
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();  //获取屏幕高度
        keyHeight = screenHeight / 3;//阀值设置为屏幕高度的1/3
        tv_mask = (TextView) findViewById(R.id.tv_mask);
        mRvPostsDetail = (DMRecyclerView) findViewById(R.id.dmrv_posts_detail);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRvPostsDetail.setLayoutManager(mLinearLayoutManager);
        mRvPostsDetail.setItemAnimator(new DefaultItemAnimator());

        // Every fresh screen starts paging from the first page.
        mCurrentPage = 1;
        // Attaches the header layout to the list before the adapter is set. The header widgets
        // stay empty until initHeadViewData runs with a loaded post.
        initHeadView();

        detailMorePopup = new DetailMorePopup(this);
        postsDetailAdapter = new PostsDetailAdapter(this);
        mRvPostsDetail.setAdapter(postsDetailAdapter);

        ll_add_picture = (LinearLayout) findViewById(R.id.ll_add_picture);
        iv_top = (ImageView) findViewById(R.id.iv_top);
        // These three views share the activity's onClick, which dispatches on the view id.
        iv_top.setOnClickListener(this);
        iv_add_picture = (ImageView) findViewById(R.id.iv_add_picture);
        iv_add_picture.setOnClickListener(this);
        tv_comment_send = (TextView) findViewById(R.id.tv_comment_send);
        tv_comment_send.setOnClickListener(this);
        tv_comment_input = (EditText) findViewById(R.id.tv_comment_input);

        // Registers the subscriber methods below. onDestroy must unregister, or the bus keeps a
        // reference to this destroyed activity.
        EventBus.getDefault().register(this);

        // Detects the keyboard by comparing old and new bottom edges of the root layout. For
        // example, with keyHeight 640, a bottom edge that goes from 1800 to 1000 has shrunk by
        // 800, which counts as the keyboard opening, so the mask is shown. A growth of more than
        // 640 counts as closing, so the mask is hidden. Smaller changes are ignored.
        root_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //等于0说明还没有初始化
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
                    tv_mask.setVisibility(View.VISIBLE);
                    // Tapping the mask toggles the keyboard, which closes it while it is up. It
                    // also throws away the attached images and their thumbnails; the typed text is
                    // kept.
                    tv_mask.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            ll_add_picture.removeAllViews();
                            ll_add_picture.setVisibility(View.GONE);
                            // mSelectImagePath is created at the end of initView. This click can
                            // only happen after a later layout pass, so the list exists by then.
                            mSelectImagePath.clear();
                            tv_mask.setVisibility(View.GONE);
                        }
                    });
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
                    tv_mask.setVisibility(View.GONE);
                }
            }
        });

        // Created after the layout listener is attached. The listener's click handler only runs
        // later, when the list already exists.
        mSelectImagePath = new ArrayList<>();
    }

    private void initHeadView() {
        // setHeadView inflates the header into the list and returns it. That is why the header
        // widgets are looked up on headView and not on the activity.
        View headView = mRvPostsDetail.setHeadView(this, R.layout.header_posts_detail);
        civ_avatar = (CircleImageView) headView.findViewById(R.id.civ_avatar);
        iv_audio_play = (ImageView) headView.findViewById(R.id.iv_audio_play);
        iv_audio_play.setOnClickListener(this);
        tv_posts_nickname = (TextView) headView.findViewById(R.id.tv_posts_nickname);
        tv_posts_time = (TextView) headView.findViewById(R.id.tv_posts_time);
        tv_posts_title = (TextView) headView.findViewById(R.id.tv_posts_title);
        tv_posts_content = (TextView) headView.findViewById(R.id.tv_posts_content);
        tv_audio_time = (TextView) headView.findViewById(R.id.tv_audio_time);
        ll_posts_image = (LinearLayout) headView.findViewById(R.id.ll_posts_image);
        ll_audio_container = (LinearLayout) headView.findViewById(R.id.ll_audio_container);
        audio_length = (HorizontalProgressBar) headView.findViewById(R.id.audio_length);
    }

    private void initHeadViewData() {
        // With no model nothing is filled, and the header keeps its layout defaults.
        if (mPostsModel != null) {
            ImageLoaderManager.getInstances().loadImage(mPostsModel.getAvatar(), civ_avatar,
                    R.drawable.leftbar_headphoto_def);
            ResourceUtil.setTextViewText(tv_posts_nickname, mPostsModel.getUserName());
            // The post time is shown as relative text produced by TimeUtils.friendly_time.
            ResourceUtil.setTextViewText(tv_posts_time, TimeUtils.friendly_time(mPostsModel.getTime()));
            ResourceUtil.setTextViewText(tv_posts_title, mPostsModel.getTitle());

            String content = mPostsModel.getContent();
            // The content row is collapsed for posts that have no text, so no empty gap remains.
            if (!TextUtils.isEmpty(content)) {
                tv_posts_content.setVisibility(View.VISIBLE);
                tv_posts_content.setText(content);
            } else {
                tv_posts_content.setVisibility(View.GONE);
            }

            String audio = mPostsModel.getAudio();
            // The audio row appears only when the post has an audio URL. The stored duration gets
            // two apostrophes appended, so 12 shows as 12''.
            if (!TextUtils.isEmpty(audio)) {
                ll_audio_container.setVisibility(View.VISIBLE);
                ResourceUtil.setTextViewText(tv_audio_time, mPostsModel.getAudioTime() + "''");
            } else {
                ll_audio_container.setVisibility(View.GONE);
            }

            // The avatar and the nickname both open the author's home page, using the uid of the
            // current mPostsModel.
            civ_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.showHomePageActivity(PostsDetailActivity.this, mPostsModel.getUid());
                }
            });

            tv_posts_nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.showHomePageActivity(PostsDetailActivity.this, mPostsModel.getUid());
                }
            });
            // pics and pics_size are passed together, because addPostsImage pairs them by index.
            addPostsImage(ll_posts_image, mPostsModel.getPics(), mPostsModel.getPics_size());
        }
    }

    /**
     * Builds one full-width ImageView per picture URL. When a size list is present, each image
     * gets explicit dimensions from the size entry with the same index. A null or empty pics list
     * leaves the current children untouched, because removeAllViews runs only inside the guard.
     */
    private void addPostsImage(LinearLayout ll_posts_image, final List<String> pics, List<PicsSizeModel> picsSizeModels) {
        if (pics != null && pics.size() > 0) {
            ll_posts_image.removeAllViews();
            for (int i = 0; i < pics.size(); i++) {
                final ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ImageLoaderManager.getInstances().loadImage(pics.get(i), imageView, R.drawable.default_rectangle);
                // Each picture is matched to the size entry at the same index, so the size list is
                // expected to follow the order of pics and be at least as long.
                if (picsSizeModels != null && picsSizeModels.size() > 0) {
                    PicsSizeModel picsSizeModel = picsSizeModels.get(i);
                    imageView.setLayoutParams(getLayoutParams(picsSizeModel));
                }
                // The loop index is copied into a final local so that each click listener opens
                // the browser at its own picture.
                final int position = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PostsDetailActivity.this, ImageBrowserActivity.class);
                        // The browser gets every picture of the post and starts at the one tapped.
                        // The delete button is off because these are the post's images, not
                        // attachments.
                        intent.putExtra(ImageBrowserActivity.INTENT_IMAGE_URLS_NAME, CommonUtils.listString2listBeans(pics));
                        intent.putExtra(ImageBrowserActivity.INTENT_START_POSITION, position);
                        intent.putExtra(ImageBrowserActivity.INTENT_SHOW_DELETE, false);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoomin, 0);
                    }
                });
                ll_posts_image.addView(imageView);
            }
        }
    }

    /**
     * Scales a picture to the screen width minus 24 dp while keeping its aspect ratio. For
     * example, on a 1080 px screen at density 3, 24 dp is 72 px, so maxWidth is 1008. A picture of
     * 800 by 600 then gets height 1008 * 600 / 800 = 756. The multiplication is done before the
     * integer division so the result is not truncated early.
     */
    private LinearLayout.LayoutParams getLayoutParams(PicsSizeModel picsSizeModel) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int picWidth = picsSizeModel.getWidth();
        int picHeight = picsSizeModel.getHeight();
        int maxWidth = TDevice.getScreenWidth() - TDevice.dip2px(24.0);
        int height = maxWidth * picHeight / picWidth;
        layoutParams.width = maxWidth;
        layoutParams.height = height;
        return layoutParams;
    }

    /**
     * Handles the audio button, the like button, adding a picture and sending a comment. Each is
     * selected by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_audio_play:
                // Taps during a download are ignored, so only one download runs at a time.
                if (mState != FLAG_TO_LOADING) {
                    if (!TDevice.isExistSDCard()) {
                        Toaster.toast("sd is not exist");
                        return;
                    }
                    // Audio is cached on external storage under a name built from the post id. A
                    // second tap on the same post therefore plays the existing file and does not
                    // download it again.
                    final String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/Meo/audio";
                    final String fileName = filePath + "/meo_audio_" + mPostsModel.getId() + ".mp3";
                    // Not cached yet: the state goes to loading and the download starts. Playback
                    // begins in onResponse.
                    if (!FileUtil.isExist(fileName)) {
                        mState = FLAG_TO_LOADING;
                        RequestManager.getInstance().startDownloadFile(mPostsModel.getAudio(),
                                new FileCallBack(filePath, "meo_audio_" + mPostsModel.getId() + ".mp3") {
                                    @Override
                                    public void inProgress(float progress, long total) {

                                    }

                                    @Override
                                    public void onError(Call call, Exception e) {
                                        // A failed download returns the state to idle, so the next
                                        // tap tries the download again.
                                        call.cancel();
                                        mState = FLAG_IDLE;
                                    }

                                    @Override
                                    public void onResponse(File response) {
                                        // The screen was left while downloading (onDestroy put the
                                        // state back to idle): the file is kept, nothing plays.
                                        if (mState != FLAG_TO_LOADING) {
                                            return;
                                        }
                                        // The player is given the progress bar to drive during
                                        // playback.
                                        audioPlayer = new AudioPlayer(response.getPath(), audio_length);
                                        audioPlayer.play();
                                        iv_audio_play.setImageResource(R.drawable.topic_audio_btn_pause);
                                        mState = FLAG_PLAYING;
                                        // When playback completes, the play icon returns, the
                                        // progress bar is reset and the state goes back to idle.
                                        // The next tap then starts a new player from the cached
                                        // file.
                                        audioPlayer.setPlayOnCompletionListener(new AudioPlayer.PlayOnCompletionListener() {
                                            @Override
                                            public void onCompletion() {
                                                iv_audio_play.setImageResource(R.drawable.topic_audio_btn_play);
                                                audio_length.setProgress(0);
                                                mState = FLAG_IDLE;
                                            }
                                        });
                                    }
                                });
                    } else {
                        // Cached file and nothing playing: a new player is started directly, with
                        // the same completion handling as after a download.
                        if (mState == FLAG_IDLE) {
                            audioPlayer = new AudioPlayer(fileName, audio_length);
                            audioPlayer.play();
                            iv_audio_play.setImageResource(R.drawable.topic_audio_btn_pause);
                            mState = FLAG_PLAYING;
                            audioPlayer.setPlayOnCompletionListener(new AudioPlayer.PlayOnCompletionListener() {
                                @Override
                                public void onCompletion() {
                                    iv_audio_play.setImageResource(R.drawable.topic_audio_btn_play);
                                    audio_length.setProgress(0);
                                    mState = FLAG_IDLE;
                                }
                            });
                        } else if (mState == FLAG_PLAYING) {
                            boolean isPause = audioPlayer.pause();
                            if (isPause) {
                                iv_audio_play.setImageResource(R.drawable.topic_audio_btn_play);
                            } else {
                                iv_audio_play.setImageResource(R.drawable.topic_audio_btn_pause);
                            }
                        }
                    }
                }
                break;
            case R.id.iv_top:
                postsLike();
                break;
            case R.id.iv_add_picture:
                // The picker opens only while fewer than imageCountMax images are attached. At the
                // limit a toast is shown.
                if (imageCountMax != mSelectImagePath.size()) {
                    startToImgSelActivity();
                } else {
                    Toaster.toast("已经达到最高选择数量");
                }
                break;
            case R.id.tv_comment_send:
                // Sending requires a logged-in user. It also needs either some text or at least
                // one attached image, otherwise a tip is shown.
                if (UserManager.getInstance().isLogin(true)) {
                    if (mSelectImagePath.size() == 0 && TextUtils.isEmpty(tv_comment_input.getText().toString())) {
                        Toaster.toast(R.string.tip_send_comment);
                    } else {
                        sendComment(mPostsModel.getId());
                    }
                }
                break;
        }
    }

    /**
     * Sends the comment as a multipart upload: uid, token, post id and the input text as form
     * fields, with every attached image under the field name pics[]. The reply is handled by
     * addCommentResponseListener.
     */
    private void sendComment(String post_id) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUid());
        params.put("token", UserManager.getInstance().getToken());
        params.put("post_id", post_id);
        params.put("content", tv_comment_input.getText().toString());
        String requestUrl = DamaiApi.API_COMMENT;

        Map<String, File> fileMap = new HashMap<>();
        if (mSelectImagePath != null && mSelectImagePath.size() > 0) {
            for (int i = 0; i < mSelectImagePath.size(); i++) {
                LocalImageBean localImageBean = (LocalImageBean) mSelectImagePath.get(i);
                // Each file key is the current time in milliseconds, then the loop index, then an
                // extension. Only paths ending in png get .png, and every other path gets .jpg.
                // For example, with the clock at 123456, the second image a.jpeg gets the key
                // 1234561.jpg. The index keeps keys distinct within one millisecond.
                fileMap.put(String.valueOf(System.currentTimeMillis()) + "" + i + (localImageBean.getImageUrl().endsWith
                        ("png") ? ".png" : ".jpg"), new File(localImageBean.getImageUrl()));
            }
        }

        // The send button stays disabled until the server answers, which blocks repeat sends. Both
        // listener outcomes enable it again.
        setCommentSendEnable(false);
        RequestManager.getInstance().startFormUploadFile(requestUrl, params, "pics[]", fileMap,
                addCommentResponseListener());
    }

    /**
     * Switches the send button between the enabled tint and the disabled gray, together with its
     * enabled state.
     */
    private void setCommentSendEnable(boolean enabled) {
        if (enabled) {
            tv_comment_send.setBackgroundColor(Color.parseColor("#ffdfe0"));
        } else {
            tv_comment_send.setBackgroundColor(ResourceUtil.getColor(R.color.gray_light));
        }
        tv_comment_send.setEnabled(enabled);
    }

    /**
     * On success, clears the input, the attachments and the mask, hides the keyboard, and then
     * updates the list. With fewer than 10 adapter items the whole list is reloaded from page 1.
     * Otherwise the new comment is appended locally, but only when the last item has view type
     * 1001 and the response is an object with a comment field.
     */
    private ResponseDataListener addCommentResponseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                // A failed send restores the button and keeps the text and images, so the user can
                // try again.
                setCommentSendEnable(true);
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object o) throws JSONException {
                Log.e("----,", o.toString());
                setCommentSendEnable(true);
                Toaster.toast(R.string.comment_success);
                tv_comment_input.setText("");
                tv_mask.setVisibility(View.GONE);
                ll_add_picture.setVisibility(View.GONE);
                ll_add_picture.removeAllViews();
                mSelectImagePath.clear();
                InputMethodManager m = (InputMethodManager) tv_comment_input.getContext().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                // The keyboard is hidden using the token of whichever view currently has focus.
                m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (postsDetailAdapter.getItemCount() < 10) {
                    // Setting isRefresh makes getData ask for page 1 and replace the list, so the
                    // new comment appears in server order.
                    isRefresh = true;
                    getData();
                } else {
                    if (postsDetailAdapter.getItemViewType(postsDetailAdapter.getItemCount() - 1) == 1001) {
                        Gson gson = new Gson();
                        // Only an object response carries the comment field that is parsed here.
                        // An array response adds nothing locally.
                        if (!(o instanceof JSONArray)) {
                            TopicCommentModel topicCommentModel = gson.fromJson(((JSONObject) o).opt("comment")
                                    .toString
                                    (), TopicCommentModel.class);
                            postsDetailAdapter.add(topicCommentModel);
                        }
                    }
                }
            }
        };
    }

    /**
     * Checks the network before the login state, so an offline user gets the no-internet tip and
     * no login prompt.
     */
    private void postsLike() {
        if (!NetUtil.isNetworkConnected(this)) {
            Toaster.toast(R.string.tip_no_internet);
        } else {
            if (UserManager.getInstance().isLogin(true)) {
                Map<String, String> params = new HashMap<>();
                params.put("uid", UserManager.getInstance().getUid());
                params.put("token", UserManager.getInstance().getToken());
                params.put("post_id", mPostsModel.getId());
                RequestManager.getInstance().startPostRequest(DamaiApi.API_POST_LIKE, params, likeResponseListener());
            }
        }
    }

    /**
     * On success, plays a +1 animation on the like button, marks the model as liked and switches
     * the icon. When the response is an object, its point and pointChange values are forwarded to
     * other screens as UpdatePointEvent.
     */
    private ResponseDataListener likeResponseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object o) throws JSONException {
                GoodView goodView = new GoodView(PostsDetailActivity.this);
                goodView.setTextInfo("+1", ResourceUtil.getColor(R.color.colorAccent), 16);
                goodView.show(iv_top);
                mPostsModel.setPraise(1);
                iv_top.setImageResource(R.drawable.common_btn_like);

                if (o instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) o;
                    // ConvertUtils.getIntFromObject converts the raw opt values, which may be
                    // numbers or strings, into ints.
                    int point = ConvertUtils.getIntFromObject(jsonObject.opt("point"));
                    int pointChange = ConvertUtils.getIntFromObject(jsonObject.opt("pointChange"));
                    EventBus.getDefault().post(new Event.UpdatePointEvent(point, pointChange));
                }
            }
        };
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        initIntent(intent);
    }

    /**
     * Source 1 fills the header and starts paging at once from the serialized model. Source 2 with
     * a non-empty id shows a wait dialog and leaves that work to postInfoResponseListener. The
     * pull-to-refresh handler is installed for any non-null intent, except when source 1 carries
     * no model.
     */
    private void initIntent(Intent intent) {
        if (intent != null) {
            posts_from = intent.getIntExtra("posts_from", 0);
            if (posts_from == 1) {
                mPostsModel = (PostsModel) intent.getSerializableExtra("posts_model");
                // Without a model there is nothing to show. The return also skips installing the
                // pull-to-refresh handler below.
                if (mPostsModel == null) {
                    return;
                }
                initHeadViewData();
                // The like icon reflects the praise flag of the model: 1 means already liked.
                iv_top.setImageResource((mPostsModel.getPraise() == 1) ? R.drawable.common_btn_like :
                        R.drawable.common_btn_like_n);
                // Load-more raises the page before the request. getData and the failure path lower
                // it again when the request cannot be made or fails.
                mRvPostsDetail.addOnLoadMoreListener(new DMRecyclerView.OnLoadMoreListener() {
                    @Override
                    public void loadMore() {
                        mCurrentPage++;
                        getData();
                    }
                });
                getData();
            } else if (posts_from == 2) {
                final String post_id = intent.getStringExtra("post_id");
                if (!TextUtils.isEmpty(post_id)) {
                    Map<String, String> requestParams = new HashMap<>();
                    // Credentials are added only when the user is logged in. Otherwise the post is
                    // requested with its id alone.
                    if (UserManager.getInstance().isLogin(false)) {
                        requestParams.put("uid", UserManager.getInstance().getUid());
                        requestParams.put("token", UserManager.getInstance().getToken());
                    }
                    // The wait dialog is hidden in both outcomes of postInfoResponseListener.
                    showWaitDialog(R.string.rl_loading);
                    requestParams.put("post_id", post_id);
                    String requestUrl = DamaiApi.API_POST_INFO;
                    RequestManager.getInstance().startPostRequest(requestUrl, requestParams, postInfoResponseListener
                            ());
                }
            }
            mRvPostsDetail.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                    // A pull-to-refresh reloads page 1 and replaces the list once a non-empty page
                    // arrives.
                    isRefresh = true;
                    getData();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initIntent(intent);
        if (intent != null) {
            RefineitShare.getInstance().onShareWeiboResponse(intent);
        }
    }

    /**
     * On success, parses the post from the response and then does what source 1 does with an
     * intent model: fill the header, set the like icon, attach load-more and load the first page.
     */
    private ResponseDataListener postInfoResponseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                hideWaitDialog();
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object o) throws JSONException {
                hideWaitDialog();
                // The whole response text is parsed into PostsModel. The header, paging and
                // buttons all read this new model afterwards.
                mPostsModel = JsonUtil.getJsonObject(o.toString(), PostsModel.class);
                initHeadViewData();
                iv_top.setImageResource((mPostsModel.getPraise() == 1) ? R.drawable.common_btn_like : R.drawable.common_btn_like_n);
                mRvPostsDetail.addOnLoadMoreListener(new DMRecyclerView.OnLoadMoreListener() {
                    @Override
                    public void loadMore() {
                        mCurrentPage++;
                        getData();
                    }
                });
                getData();
            }
        };
    }

    /**
     * Online, a refresh resets the page to 1 before the parameters are built, so it always asks
     * for page 1. Offline, the list stops refreshing and shows the no-network view. A load-more
     * step is undone: for example, page 2 raised to 3 by load-more goes back to 2. The refresh
     * flag is cleared in both the offline and the online-failure cases.
     */
    private void getData() {
        if (isNetworkConnected()) {
            if (isRefresh) {
                mCurrentPage = 1;
            }
            // Parameters must be built after the page reset above, or a refresh would ask for the
            // current page.
            Map<String, String> requestParams = commentParams();
            String requestUrl = DamaiApi.API_COMMENT_LIST;
            RequestManager.getInstance().startPostRequest(requestUrl, requestParams, commentResponseListener());
        } else {
            mRvPostsDetail.refreshComplete();
            mRvPostsDetail.setEmptyViewType(DMRecyclerView.NO_NETWORK);
            if (!isRefresh && mCurrentPage != 1) {
                mCurrentPage--;
            }
            isRefresh = false;
        }
    }

    /**
     * Comment list parameters: the current post id and the page number as a decimal string.
     */
    private Map<String, String> commentParams() {
        Map<String, String> params = new HashMap<>();
        params.put("post_id", mPostsModel.getId());
        params.put("page", mCurrentPage + "");
        return params;
    }

    /**
     * Turns one page of comments into adapter rows. The failure path mirrors the offline branch of
     * getData.
     */
    private ResponseDataListener commentResponseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                CommonUtils.onFailedRemind(msg);
                // As offline: the refresh ends and a failed load-more steps its page back.
                mRvPostsDetail.refreshComplete();
                if (!isRefresh && mCurrentPage != 1) {
                    mCurrentPage--;
                }
                isRefresh = false;
            }

            @Override
            public void onSuccess(Object o) throws JSONException {
                // After any successful response, an empty list shows the no-data view and not the
                // no-network view.
                mRvPostsDetail.setEmptyViewType(DMRecyclerView.NO_DATA);
                mModules = new ArrayList<>();
                // A response without a list array changes nothing. In that case isRefresh is also
                // left set.
                JSONArray jsonArray = JSONUtils.getJSONArray((JSONObject) o, "list");
                if (jsonArray != null) {
                    Gson gson = new Gson();
                    // JSONArray转换为List<TopicCommentModel>
                    List<TopicCommentModel> commentModelList = gson.fromJson(jsonArray.toString(),
                            new TypeToken<List<TopicCommentModel>>() {
                            }.getType());
                    mModules.addAll(commentModelList);

                    // A page after the first that returns fewer than PAGE_SIZE comments is taken
                    // as the last page, and load-more is switched off. The first page never
                    // switches it off, even when it is short.
                    if (commentModelList.size() < DamaiLibraryApplication.PAGE_SIZE && mCurrentPage != 1) {
                        mRvPostsDetail.forbidLoadMore();
                    }
                    if (mModules != null && mModules.size() > 0) {
                        // A refresh removes the old rows only when the new page has comments, so
                        // an empty refresh keeps the current list. isRefresh is cleared only here,
                        // so after an empty page the next getData again asks for page 1.
                        if (isRefresh && postsDetailAdapter.getItemCount() > 0) {
                            postsDetailAdapter.removeAll();
                        }
                        postsDetailAdapter.addAll(mModules);
                        isRefresh = false;
                    }
                }
            }
        };
    }

    /**
     * Returns a new, empty parameter map.
     */
    private Map<String, String> shopParams() {
        Map<String, String> params = new HashMap<>();
        return params;
    }

    /**
     * Opens the multi-image picker with the camera enabled.
     */
    private void startToImgSelActivity() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // whether show camera
        intent.putExtra("show_camera", true);
        intent.putExtra("show_text", false);
        // max select image amount
        intent.putExtra("max_select_count", imageCountMax - mSelectImagePath.size());
        // select mode
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, REQUEST_IMAGE_CODE);
    }

    /**
     * Every result is passed to the share library first. Only RESULT_OK results of the two image
     * requests are handled after that.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RefineitShare.getInstance().onActivityShareResultData(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CODE:
                    imageAddOrDelResult(data, false);
                    break;
                case REQUEST_IMAGE_DELETE:
                    imageAddOrDelResult(data, true);
                    break;
            }
        }
    }

    /**
     * For a picker result, the chosen paths are appended as local images. For a browser result,
     * the list is replaced by the paths the browser returned. After either, the thumbnail strip is
     * rebuilt from the whole list. An empty list hides the strip and the mask.
     */
    private void imageAddOrDelResult(Intent data, boolean isDeleteRequest) {
        if (mSelectImagePath == null) {
            mSelectImagePath = new ArrayList<>();
        }
        if (isDeleteRequest) {
            // The browser returns the surviving images in full, so the current list is cleared
            // before they are added.
            mSelectImagePath.clear();
        }
        if (data != null) {
            ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
            if (mSelectPath != null) {
                ArrayList<BaseImageBean> imageBeans = new ArrayList<>();
                for (int i = 0; i < mSelectPath.size(); i++) {
                    if (!isDeleteRequest) {
                        LocalImageBean localImageBean = new LocalImageBean();
                        localImageBean.setImageUrl(mSelectPath.get(i));
                        imageBeans.add(localImageBean);
                    } else {
                        if (mSelectPath.get(i).contains("file://")) {
                            LocalImageBean localImageBean = new LocalImageBean();
                            localImageBean.setImageUrl(mSelectPath.get(i).split("file://")[1]);
                            imageBeans.add(localImageBean);
                        } else {
                            NetImageBean netImageBean = new NetImageBean();
                            netImageBean.setImageUrl(mSelectPath.get(i));
                            imageBeans.add(netImageBean);
                        }
                    }
                }
                mSelectImagePath.addAll(imageBeans);
            }
        }
        if (mSelectImagePath.size() > 0) {
            ll_add_picture.setVisibility(View.VISIBLE);
            tv_mask.setVisibility(View.VISIBLE);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Showing the attachments also toggles the soft keyboard, next to the mask that can
            // dismiss it.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            ll_add_picture.removeAllViews();
            // Thumbnails are square, a fifth of the screen width after 30 dp is subtracted. For
            // example, on a 1080 px screen at density 3 that is (1080 - 90) / 5 = 198 px.
            Float width = (TDevice.getScreenWidth() - TDevice.dip2px(this, 30.0)) / 5.0f;
            for (int i = 0; i < mSelectImagePath.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.width = width.intValue();
                layoutParams.height = width.intValue();
                // Every thumbnail except the last gets a 5 dp gap on its right.
                if (i != mSelectImagePath.size() - 1) {
                    layoutParams.setMargins(0, 0, TDevice.dip2px(5.0), 0);
                } else {
                    layoutParams.setMargins(0, 0, 0, 0);
                }
                imageView.setLayoutParams(layoutParams);
                BaseImageBean baseImageBean = mSelectImagePath.get(i);
                if (baseImageBean instanceof LocalImageBean) {
                    ImageLoaderManager.getInstances().loadImage("file://" + ((LocalImageBean) baseImageBean)
                            .getImageUrl(), imageView);
                } else if (baseImageBean instanceof NetImageBean) {
                    ImageLoaderManager.getInstances().loadImage(((NetImageBean) baseImageBean).getImageUrl(), imageView);
                }
                final int position = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a thumbnail opens the browser with delete enabled at that image.
                        // Its result comes back as REQUEST_IMAGE_DELETE.
                        showImageBrowserActivity(position);
                    }
                });
                ll_add_picture.addView(imageView);
            }
        } else {
            tv_mask.setVisibility(View.GONE);
            ll_add_picture.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the whole attachment list with the delete button enabled. The activity's result
     * replaces mSelectImagePath through imageAddOrDelResult.
     */
    private void showImageBrowserActivity(int i) {
        Intent intent = new Intent(this, ImageBrowserActivity.class);
        intent.putExtra(ImageBrowserActivity.INTENT_IMAGE_URLS_NAME, mSelectImagePath);
        intent.putExtra(ImageBrowserActivity.INTENT_START_POSITION, i);
        intent.putExtra(ImageBrowserActivity.INTENT_SHOW_DELETE, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_IMAGE_DELETE);
        overridePendingTransition(R.anim.zoomin, 0);
    }

    /**
     * Loads the child replies of the comment at event.position. The postsId of the event is sent
     * as post_id. The returned replies are appended to the reply list held by that row's model,
     * and only that row is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void commentReplyExpandMore(final Event.CommentReplyExpandMoreEvent event) {
        TopicCommentModel topicCommentModel = (TopicCommentModel) postsDetailAdapter.getItem(event.position);
        // The reply list is fetched before the request starts. The replies are added to this same
        // list object when the response arrives.
        final List<ReplyCommentModel> replyCommentModelList = topicCommentModel.getReplyCommentModelList();
        Map<String, String> params = new HashMap<>();
        params.put("post_id", "" + event.postsId);
        String requestUrl = DamaiApi.API_COMMENT_CHILD;
        RequestManager.getInstance().startPostRequest(requestUrl, params, new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object o) throws JSONException {
                JSONArray jsonArray = JSONUtils.getJSONArray((JSONObject) o, "list");
                if (jsonArray != null) {
                    Gson gson = new Gson();
                    List<ReplyCommentModel> replyCommentModels = gson.fromJson(jsonArray.toString(),
                            new TypeToken<List<ReplyCommentModel>>() {
                            }.getType());
                    replyCommentModelList.addAll(replyCommentModels);
                    postsDetailAdapter.notifyItemChanged(event.position);
                }
            }
        });
    }

    /**
     * Opens a new dialog for a top-level reply to a comment. Sending requires login and non-empty
     * text. On success there are two cases. If the row already shows all its replies (childTotal
     * equals childNum, for example 3 and 3), the new reply is appended locally, the count becomes
     * 4 and the row is redrawn. Otherwise only the count is set from the total in the response.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void commentEvent(final Event.PostsCommentEvent event) {
        mCommentDialog = new CommentDialog(this);
        mCommentDialog.setCancelable(true);
        mCommentDialog.setCanceledOnTouchOutside(true);
        mCommentDialog.setOnSendClickListener(new CommentDialog.OnSendClickListener() {
            @Override
            public void onSendClick(String commentContent) {
                if (UserManager.getInstance().isLogin(true)) {
                    if (!TextUtils.isEmpty(commentContent)) {
                        Map<String, String> params = new HashMap<>();
                        params.put("uid", UserManager.getInstance().getUid());
                        params.put("token", UserManager.getInstance().getToken());
                        params.put("post_id", "" + event.postsId);
                        params.put("content", commentContent);
                        String requestUrl = DamaiApi.API_COMMENT;
                        // The dialog stays disabled until the server answers. Both outcomes enable
                        // it again.
                        mCommentDialog.setEnabled(false);
                        RequestManager.getInstance().startPostRequest(requestUrl, params,
                                new ResponseDataListener() {
                                    @Override
                                    public void onFailed(String msg) {
                                        mCommentDialog.setEnabled(true);
                                        CommonUtils.onFailedRemind(msg);
                                    }

                                    @Override
                                    public void onSuccess(Object o) throws JSONException {
                                        mCommentDialog.setEnabled(true);
                                        Toaster.toast(R.string.comment_reply_success);
                                        mCommentDialog.setComment("");
                                        mCommentDialog.dismiss();
                                        JSONObject jsonObject = (JSONObject) o;
                                        // The created reply is read from the comment field of the
                                        // response and parsed with Gson.
                                        String comment = JSONUtils.get(jsonObject, "comment").toString();
                                        Gson gson = new Gson();
                                        ReplyCommentModel replyCommentModel = gson.fromJson(comment, ReplyCommentModel.class);
                                        if (event.childTotal == event.childNum) {
                                            TopicCommentModel topicCommentModel = (TopicCommentModel) postsDetailAdapter.getItem(event.position);
                                            List<ReplyCommentModel> replyCommentModels = topicCommentModel.getReplyCommentModelList();
                                            // A row with no reply list gets a new one, so the
                                            // first reply can be added.
                                            if (replyCommentModels == null) {
                                                replyCommentModels = new ArrayList<>();
                                            }
                                            replyCommentModels.add(replyCommentModel);
                                            topicCommentModel.setReplyCommentModelList(replyCommentModels);
                                            topicCommentModel.setReplyCommentCount(event.childTotal + 1);
                                            postsDetailAdapter.notifyItemChanged(event.position);
                                        } else {
                                            int total = JSONUtils.getInt(jsonObject, "total");
                                            TopicCommentModel topicCommentModel = (TopicCommentModel) postsDetailAdapter.getItem(event.position);
                                            topicCommentModel.setReplyCommentCount(total);
                                        }
                                    }
                                });
                    }
                }
            }
        });
        // The dialog was just created, so this check passes and the dialog is shown.
        if (!mCommentDialog.isShowing()) {
            mCommentDialog.show();
        }
    }

    /**
     * Same flow as commentEvent, but it answers a named user. The dialog title shows the reply
     * label with the user's name in quotes, and the request also carries to_uid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void commentReplyEvent(final Event.PostsCommentReplyEvent event) {
        mCommentDialog = new CommentDialog(this);
        mCommentDialog.setCancelable(true);
        mCommentDialog.setCanceledOnTouchOutside(true);
        mCommentDialog.setCommentTitle(ResourceUtil.getString(R.string.reply) + "“" + event.name + "”");
        mCommentDialog.setOnSendClickListener(new CommentDialog.OnSendClickListener() {
            @Override
            public void onSendClick(String commentContent) {
                if (UserManager.getInstance().isLogin(true)) {
                    if (!TextUtils.isEmpty(commentContent)) {
                        Map<String, String> params = new HashMap<>();
                        params.put("uid", UserManager.getInstance().getUid());
                        params.put("token", UserManager.getInstance().getToken());
                        params.put("post_id", "" + event.postsId);
                        params.put("content", commentContent);
                        // to_uid names the user being answered, as carried by the event.
                        params.put("to_uid", event.uid);
                        String requestUrl = DamaiApi.API_COMMENT;
                        mCommentDialog.setEnabled(false);
                        RequestManager.getInstance().startPostRequest(requestUrl, params,
                                new ResponseDataListener() {
                                    @Override
                                    public void onFailed(String msg) {
                                        mCommentDialog.setEnabled(true);
                                        CommonUtils.onFailedRemind(msg);
                                    }

                                    @Override
                                    public void onSuccess(Object o) throws JSONException {
                                        mCommentDialog.setEnabled(true);
                                        Toaster.toast(R.string.comment_reply_success);
                                        mCommentDialog.setComment("");
                                        mCommentDialog.dismiss();
                                        JSONObject jsonObject = (JSONObject) o;
                                        String comment = JSONUtils.get(jsonObject, "comment").toString();
                                        Gson gson = new Gson();
                                        ReplyCommentModel replyCommentModel = gson.fromJson(comment, ReplyCommentModel.class);
                                        if (event.childTotal == event.childNum) {
                                            TopicCommentModel topicCommentModel = (TopicCommentModel) postsDetailAdapter.getItem(event.position);
                                            List<ReplyCommentModel> replyCommentModels = topicCommentModel.getReplyCommentModelList();
                                            if (replyCommentModels == null) {
                                                replyCommentModels = new ArrayList<>();
                                            }
                                            replyCommentModels.add(replyCommentModel);
                                            topicCommentModel.setReplyCommentModelList(replyCommentModels);
                                            topicCommentModel.setReplyCommentCount(event.childTotal + 1);
                                            postsDetailAdapter.notifyItemChanged(event.position);
                                        } else {
                                            int total = JSONUtils.getInt(jsonObject, "total");
                                            TopicCommentModel topicCommentModel = (TopicCommentModel) postsDetailAdapter.getItem(event.position);
                                            topicCommentModel.setReplyCommentCount(total);
                                        }
                                    }
                                });
                    }
                }
            }
        });
        if (!mCommentDialog.isShowing()) {
            mCommentDialog.show();
        }
    }

    /**
     * Reports a completed share so that points can be awarded, but only for a logged-in user. A
     * share by someone who is not logged in sends nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shareSuccess(BaseEvent.ShareSuccessEvent event) {
        if (UserManager.getInstance().isLogin(false)) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", UserManager.getInstance().getUid());
            params.put("token", UserManager.getInstance().getToken());
            String requestUrl = DamaiApi.API_SHARE_SUCCESS;
            RequestManager.getInstance().startPostRequest(requestUrl, params, shareSuccessResponseListener());
        }
    }

    /**
     * On success, forwards the new point totals as AddPointEvent. It then shows the sign dialog as
     * a share notice: the sign-days row is hidden and the text shows the share message, the total
     * points and the change.
     */
    private ResponseDataListener shareSuccessResponseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                hideWaitDialog();
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object o) throws JSONException {
                hideWaitDialog();
                JSONObject jsonObject = (JSONObject) o;
                int point = JSONUtils.getInt(jsonObject, "point");
                int pointChange = JSONUtils.getInt(jsonObject, "pointChange");
                EventBus.getDefault().post(new Event.AddPointEvent(point, pointChange));
                SignDialog signDialog = new SignDialog(PostsDetailActivity.this);
                signDialog.setSignDaysVisibility(View.GONE);
                signDialog.setShareRemind(ResourceUtil.getString(R.string.share_success));
                signDialog.setPoint(ResourceUtil.getString(R.string.point, point));
                signDialog.setChangePoint(ResourceUtil.getString(R.string.change_point, pointChange));
                signDialog.show();
            }
        };
    }

    /**
     * Share failure and cancellation only show a toast. No request is sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shareFailed(BaseEvent.ShareFailedEvent event) {
        Toaster.toast(R.string.share_failed);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shareCancel(BaseEvent.ShareCancelEvent event) {
        Toaster.toast(R.string.share_canceled);
    }

    /**
     * Unregisters from the bus and stops audio that is playing or loading. Resetting mState to
     * idle here also makes a download that finishes later skip playback in onResponse. The more
     * popup is dismissed as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mState == FLAG_PLAYING || mState == FLAG_TO_LOADING) {
            iv_audio_play.setImageResource(R.drawable.topic_audio_btn_play);
            audio_length.setProgress(0);
            mState = FLAG_IDLE;
            // While a download is in progress, audioPlayer may still be null because no playback
            // has started yet.
            if (audioPlayer != null) {
                audioPlayer.close();
            }
        }
        if (detailMorePopup != null) {
            detailMorePopup.dismiss();
        }
    }

    /**
     * Sets up the colored title bar: back finishes the activity, and the more action opens the
     * popup. That action installs new share and report listeners on every tap.
     */
    private void initTitleBar() {
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));
        titlebar.setTitle(ResourceUtil.getString(R.string.posts_detail));
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar.setDividerHeight(0);
        titlebar.setLeftImageResource(R.drawable.common_nav_btn_back_n);
        titlebar.addAction(new TitleBar.ImageAction(R.drawable.popup_detail_more) {
            @Override
            public void performAction(View view) {
                detailMorePopup.showPopupWindow(view);
                detailMorePopup.setOnMoreClickListener(new DetailMorePopup.OnMoreClickListener() {
                    @Override
                    public void OnShareClick() {
                        // Share does nothing until the post has loaded.
                        if (mPostsModel != null) {
                            ShareDialog dialog = new ShareDialog(PostsDetailActivity.this);
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setTitle(R.string.share_to);
                            // The post's avatar URL is used as the share image when present,
                            // otherwise the launcher icon. The share link is the share base URL
                            // followed by the post id.
                            if (!TextUtils.isEmpty(mPostsModel.getAvatar())) {
                                dialog.setShareInfo(mPostsModel.getTitle(), mPostsModel.getContent() + "",
                                        DamaiApi.API_SHARE_TOPIC + mPostsModel.getId(), mPostsModel.getAvatar());
                            } else {
                                dialog.setShareInfo(mPostsModel.getTitle(), mPostsModel.getContent() + "",
                                        DamaiApi.API_SHARE_TOPIC + mPostsModel.getId(), R.mipmap.ic_launcher);
                            }
                            dialog.show();
                        }
                    }

                    @Override
                    public void OnReportClick() {
                        // Reporting first asks for confirmation. Only the post id is sent, and the
                        // result is shown as a toast or as the usual failure message.
                        DialogHelper.showDialog(PostsDetailActivity.this, ResourceUtil.getString(R.string.report_remind),
                                ResourceUtil.getString(R.string.str_sure), true, true,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (mPostsModel != null) {
                                            Map<String, String> params = new HashMap<String, String>();
                                            params.put("post_id", mPostsModel.getId());
                                            RequestManager.getInstance().startPostRequest(DamaiApi.API_POST_COMPLAIN,
                                                    params, new ResponseDataListener() {
                                                        @Override
                                                        public void onFailed(String msg) {
                                                            CommonUtils.onFailedRemind(msg);
                                                        }

                                                        @Override
                                                        public void onSuccess(Object o) throws JSONException {
                                                            Toaster.toast(R.string.report_success);
                                                        }
                                                    });
                                        }
                                    }
                                });
                    }
                });
            }
        });
    }
}
