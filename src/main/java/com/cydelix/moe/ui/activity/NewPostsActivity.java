/*
 * Screen for writing a forum post: a title, a category picked from a list fetched at start,
 * optional text, up to four images and an optional MP3 voice recording, all sent as one multipart
 * upload. The integer mState drives the recorder. onClick, record, stop, reset and the handler
 * move it between idle, recording, saving, ready-to-play and playing, while a Timer posts ticks to
 * the handler to show elapsed seconds. Images come back through onActivityResult, from a
 * multi-image picker or from an image browser that can delete, and are rebuilt into
 * mSelectImagePath, the list the grid adapter also holds. The completion action checks the input
 * and compresses the images; the upload starts only in the compression callback, and success
 * closes the screen and posts an event carrying the category position.
 */
package com.cydelix.moe.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.photocompressor.CompressCallback;
import com.aspsine.photocompressor.CompressHandler;
import com.aspsine.photocompressor.CompressOptions;
import com.aspsine.photocompressor.CompressTask;
import com.aspsine.photocompressor.Compressor;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.net.NetUtil;
import com.ixtanix.library.ui.AutoGridView;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.ui.progressbar.HorizontalProgressBar;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.TDevice;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.common.adapter.ImageSelectorAdapter;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.model.MainTabsModel;
import com.cydelix.moe.utils.AudioPlayer;
import com.cydelix.moe.utils.CommonUtils;
import com.cydelix.moe.utils.RecorderUtil;
import com.cydelix.moe.utils.UIHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.ResponseDataListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.nereo.imagebrowser.ImageBrowserActivity;
import me.nereo.imagebrowser.bean.BaseImageBean;
import me.nereo.imagebrowser.bean.LocalImageBean;
import me.nereo.imagebrowser.bean.NetImageBean;
import me.nereo.imagechoose.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * BaseActivity supplies the click-listener type, so every view given setOnClickListener(this)
 * here, including the add-image icon, the tag row and the four recorder controls, routes to
 * onClick below.
 */
public class NewPostsActivity extends BaseActivity {

    private EditText tv_posts_title, tv_posts_content;

    private LinearLayout ll_posts_tag;

    //添加帖子分类
    private TextView tv_posts_tag;

    /**
     * Category list parsed from the categories response; it stays null until that request
     * succeeds, so the tag row ignores taps before then.
     */
    private List<MainTabsModel> mainTabsModels;

    /**
     * Index into mainTabsModels chosen on the tag screen; submission is refused while it is -1,
     * and it is also passed back to that screen and to the success event.
     */
    private int tabsModelSelectPosition;// -1 为默认，

    //用来添加图片
    private ImageView iv_new_add_img;

    private AutoGridView gv_img_add_select;

    private TextView textView;

    /**
     * Request codes for the picker and the deletable image browser; the category screen uses the
     * literal 1001 instead.
     */
    public static final int REQUEST_IMAGE_CODE = 1;

    public static final int REQUEST_IMAGE_DELETE = 2;

    // 选择图片默认数量
    private static int imageCountMax = 4;

    //选择图片的adapter
    private ImageSelectorAdapter imageSelectorAdapter;

    //已经选择的本地图片
    private ArrayList<BaseImageBean> mSelectImagePath;

    /**
     * 录音使用
     */

    // 停止播放 播放完毕
    private static final int FLAG_IDLE = -1;
    // wav录音
    private static final int FLAG_WAV = 0;
    // mp3录音
    private static final int FLAG_MP3 = 1;
    // amr录音
    private static final int FLAG_AMR = 2;
    // 正在保存
    private static final int FLAG_SAVE = 3;

    // 正在准备播放
    private static final int FLAG_TO_PLAY = 4;
    // 正在播放
    private static final int FLAG_PLAYING = 5;

    // 录音更新时间
    private static final int TIME_UPDATE = 3;
    // 保存路径的文件
    private static final String FOLDER_PATH =
            "Meo" + File.separator + "RecordAudio";

    /**
     * Each format writes to a fixed file name, so a new recording in the same format replaces the
     * previous file at that path.
     */
    private static final String WAV_FILE_NAME = "Recorder.wav";
    private static final String MP3_FILE_NAME = "Recorder.mp3";
    private static final String AMR_FILE_NAME = "Recorder.amr";

    /**
     * Holds one of the FLAG_ values: a recording format flag while recording, FLAG_SAVE between
     * stop() and the success message, then FLAG_TO_PLAY or FLAG_PLAYING.
     */
    private int mState = FLAG_IDLE;

    private String wavFilePath, mp3FilePath, amrFilePath;
    private RecorderUtil recorderUtil;
    private MainTimerTask timerTask;
    private Timer timer;
    private long startTime;

    private ImageView iv_start_or_complete_record;
    private ImageView iv_audio_delete; //录音删除控制

    private TextView tv_start_record_or_remind, tv_record_time_or_reset;

    //录音容器播放和长度
    private RelativeLayout rl_audio_container;

    private HorizontalProgressBar audio_length;

    private ImageView iv_audio_play;

    /**
     * Set only when the handler accepts a saved recording and cleared by reset(); it both
     * satisfies the content check and selects the upload call that attaches the MP3.
     */
    private boolean isRecorderSuccess = false;

    private AudioPlayer audioPlayer;

    /**
     * Whole seconds counted by the latest timer tick, sent as audio_length with the audio file.
     */
    private int audioTime = 0;

    /**
     * Created per submission and kept so onDestroy can clear the handler and drop the compressor.
     */
    private CompressHandler mCompressHandler;

    private Compressor<CompressTask> mCompressor;

    @Override public int initResource() {
        return R.layout.activity_new_posts;
    }

    @Override public void initView() {
        initTitleBar();
        tv_posts_title = (EditText) findViewById(R.id.tv_posts_title);
        tv_posts_content = (EditText) findViewById(R.id.tv_posts_content);

        ll_posts_tag = (LinearLayout) findViewById(R.id.ll_posts_tag);
        tv_posts_tag = (TextView) findViewById(R.id.tv_posts_tag);

        iv_new_add_img = (ImageView) findViewById(R.id.iv_new_add_img);
        // The empty-state add icon and the tag row share onClick with the recorder controls.
        iv_new_add_img.setOnClickListener(this);
        ll_posts_tag.setOnClickListener(this);

        gv_img_add_select = (AutoGridView) findViewById(R.id.gv_img_add_select);

        // Reset before the categories request so submission stays blocked until the user picks a
        // category.
        tabsModelSelectPosition = -1;
        // Asynchronous; mainTabsModels is filled later in postsCategoriesResponseListener.
        getPostsCategories();

        iv_start_or_complete_record =
                (ImageView) findViewById(R.id.iv_start_or_complete_record);
        iv_audio_delete = (ImageView) findViewById(R.id.iv_audio_delete);
        tv_start_record_or_remind =
                (TextView) findViewById(R.id.tv_start_record_or_remind);
        tv_record_time_or_reset =
                (TextView) findViewById(R.id.tv_record_time_or_reset);
        rl_audio_container = (RelativeLayout) findViewById(R.id.rl_audio_container);
        audio_length = (HorizontalProgressBar) findViewById(R.id.audio_length);
        iv_audio_play = (ImageView) findViewById(R.id.iv_audio_play);
        iv_start_or_complete_record.setOnClickListener(this);
        tv_record_time_or_reset.setOnClickListener(this);
        iv_audio_delete.setOnClickListener(this);
        iv_audio_play.setOnClickListener(this);

        // The recorder gets this activity's handler, the same one that receives the timer ticks
        // and handles the success and failure message codes.
        recorderUtil = new RecorderUtil(FOLDER_PATH, handler);
        String folderPath = recorderUtil.getFolderPath() + File.separator;

        // All three paths share the recorder's folder; only the MP3 path is used by the recording,
        // playback and upload code here.
        wavFilePath = folderPath + WAV_FILE_NAME;
        mp3FilePath = folderPath + MP3_FILE_NAME;
        amrFilePath = folderPath + AMR_FILE_NAME;
    }

    @Override public void initData() {
        // Uses gv_img_add_select and iv_new_add_img, so it depends on the views found in initView.
        initImageSelected();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_posts_tag:
                // The selector screen is opened only once categories have loaded; the cast works
                // on whatever List type Gson produced for the parsed array.
                if (mainTabsModels != null && mainTabsModels.size() > 0) {
                    UIHelper.showPostsTagSelectActivity(NewPostsActivity.this,
                            (ArrayList<MainTabsModel>) mainTabsModels,
                            tabsModelSelectPosition, 1001);
                }
                break;
            case R.id.iv_new_add_img:
                startToImgSelActivity();
                break;

            case R.id.tv_record_time_or_reset:
                // The time label doubles as a re-record button, discarding the current or saved
                // recording.
                reset();
                break;

            case R.id.iv_start_or_complete_record:
                // One button cycles through the recorder states: idle starts an MP3 recording,
                // recording stops it, and a saved recording opens the player and plays it.
                if (mState == FLAG_IDLE) {
                    iv_start_or_complete_record
                            .setImageResource(R.drawable.new_audio_stop);
                    tv_record_time_or_reset.setVisibility(View.VISIBLE);

                    // record() ignores the call unless mState is FLAG_IDLE, and changes state only
                    // if the recorder reports that it started.
                    record(FLAG_MP3);

                } else if (mState == FLAG_MP3) {
                    // Moves to FLAG_SAVE; the switch to FLAG_TO_PLAY happens later, when the
                    // handler receives the success message.
                    stop();
                } else if (mState == FLAG_TO_PLAY) {
                    rl_audio_container.setVisibility(View.VISIBLE);
                    tv_record_time_or_reset.setVisibility(View.GONE);
                    tv_start_record_or_remind.setVisibility(View.GONE);
                    iv_start_or_complete_record.setVisibility(View.GONE);
                    // A new AudioPlayer is built for each play from this button, bound to the
                    // progress bar so it can show playback position.
                    audioPlayer = new AudioPlayer(mp3FilePath, audio_length);
                    audioPlayer.play();
                    audioPlayer.setPlayOnCompletionListener(
                            new AudioPlayer.PlayOnCompletionListener() {
                                @Override public void onCompletion() {
                                    iv_audio_play.setImageResource(
                                            R.drawable.topic_audio_btn_play);
                                    audio_length.setProgress(0);
                                    // On completion the state returns to ready-to-play so the
                                    // small play button can start it again without a new player.
                                    mState = FLAG_TO_PLAY;
                                }
                            });
                    iv_audio_play.setImageResource(R.drawable.topic_audio_btn_pause);
                    mState = FLAG_PLAYING;
                }
                break;
            case R.id.iv_audio_play:
                // While playing, the small button toggles pause; mState stays FLAG_PLAYING and the
                // boolean from pause() picks the icon, true showing play and false showing pause.
                if (mState == FLAG_PLAYING) {
                    boolean isPause = audioPlayer.pause();
                    if (isPause) {
                        iv_audio_play.setImageResource(R.drawable.topic_audio_btn_play);
                    } else {
                        iv_audio_play.setImageResource(
                                R.drawable.topic_audio_btn_pause);
                    }
                } else if (mState == FLAG_TO_PLAY) {
                    // Reuses the player created when playback first started, after it completed.
                    audioPlayer.play();
                    iv_audio_play.setImageResource(R.drawable.topic_audio_btn_pause);
                    mState = FLAG_PLAYING;
                }
                break;
            case R.id.iv_audio_delete:
                // Deleting hides the player and brings back the record button and hint before
                // reset() returns the state to idle.
                rl_audio_container.setVisibility(View.GONE);
                tv_start_record_or_remind.setVisibility(View.VISIBLE);
                iv_start_or_complete_record.setVisibility(View.VISIBLE);
                reset();
                break;
        }
    }

    /**
     * Returns the recorder UI to idle and drops the success flag. After this a discarded recording
     * neither satisfies the content check nor gets uploaded. Both re-record and delete use it; a
     * recording still running is dropped, its timer stopped.
     */
    private void reset() {
        tv_record_time_or_reset.setVisibility(View.GONE);
        mState = FLAG_IDLE;
        stopTimer();
        iv_start_or_complete_record.setImageResource(R.drawable.new_audio_rec);
        tv_start_record_or_remind.setText(
                ResourceUtil.getString(R.string.str_add_video_options_remind));
        isRecorderSuccess = false;
        // Called in every state, so a recording in progress is ended and a saved one is no longer
        // counted.
        recorderUtil.stopRawRecording();
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        iv_audio_play.setImageResource(R.drawable.topic_audio_btn_play);
        audio_length.setProgress(0);
    }

    private void record(int mFlag) {
        // Only starts from idle, so a second tap while recording or saving never starts a second
        // recorder.
        if (mState == FLAG_IDLE) {
            boolean result = false;
            switch (mFlag) {
                case FLAG_WAV:
                    result = recorderUtil.startWavRecording(wavFilePath);
                    break;
                case FLAG_MP3:
                    result = recorderUtil.startMp3Recording(mp3FilePath);
                    break;
                case FLAG_AMR:
                    result = recorderUtil.startMediaRecording(amrFilePath);
                    break;
            }
            // On failure mState stays FLAG_IDLE and no timer runs.
            if (result) {
                mState = mFlag;
                startTimer();
            }
        }
    }

    private void stop() {
        // Entering FLAG_SAVE before stopping lets the handler accept the success message that
        // follows; in any non-recording state this does nothing.
        switch (mState) {
            case FLAG_WAV:
            case FLAG_MP3:
                mState = FLAG_SAVE;
                recorderUtil.stopRawRecording();
                stopTimer();
                break;

            // AMR uses the media-recorder stop call, while WAV and MP3 share the raw one.
            case FLAG_AMR:
                mState = FLAG_SAVE;
                recorderUtil.stopMediaRecording();
                stopTimer();
                break;
        }
    }

    private void startTimer() {
        startTime = System.currentTimeMillis();
        timerTask = new MainTimerTask();
        // Ticks every 100 ms starting immediately. Each start creates a new Timer, and stopTimer()
        // cancels the task and the timer with its thread.
        timer = new Timer();
        // Runs on the Timer's own thread, which is why the task only posts a message instead of
        // touching views.
        timer.schedule(timerTask, 0, 100);
    }

    private void stopTimer() {
        // Safe to call repeatedly; both references are nulled so a later startTimer begins fresh.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private class MainTimerTask extends TimerTask {
        @Override public void run() {
            // Hands each tick to the handler so the label is updated on the thread that created
            // the handler.
            handler.sendEmptyMessage(TIME_UPDATE);
        }
    }

    /**
     * 录音的handler
     */
    private Handler handler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that builds this activity,
        // so views change on that thread.
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_UPDATE: {
                    long currentTime = System.currentTimeMillis();
                    // Elapsed milliseconds are truncated to whole seconds, e.g. 2500 ms gives 2,
                    // shown with the "'''" suffix and kept as audioTime.
                    int during = (int) (currentTime - startTime) / 1000;
                    audioTime = during;
                    tv_record_time_or_reset.setText(ResourceUtil
                            .getString(R.string.time_recording, during + "'''"));
                    break;
                }
                // 录音成功
                case 1: {
                    // Only a recording stopped by stop() is kept; one dropped by reset() is not.
                    if (mState != FLAG_SAVE) {
                        break;
                    }
                    Toaster.toast("录音成功");
                    mState = FLAG_TO_PLAY;
                    // The saved duration comes from the time label, dropping its first three
                    // characters, so this depends on the time_recording string's layout.
                    String text = tv_record_time_or_reset.getText().toString();
                    // For a label shorter than three characters substring would throw, so
                    // time_recording must keep at least that prefix.
                    String time = text.substring(3, text.length());
                    tv_start_record_or_remind.setText(
                            ResourceUtil.getString(R.string.complete_record, time));
                    tv_record_time_or_reset.setText(
                            ResourceUtil.getString(R.string.re_recording));
                    iv_start_or_complete_record.setImageResource(R.drawable.new_audio_play);
                    isRecorderSuccess = true;
                    break;
                }
                // 录音失败
                case 2: {
                    Toaster.toast("录音失败");
                    // Returning to idle lets the main button start a new recording.
                    mState = FLAG_IDLE;
                    break;
                }
            }
        }
    };

    ///////////##################网络请求######################//////////////////

    private void getPostsCategories() {

        // Fetched with a POST and no parameters; the result only fills the category list used by
        // the tag screen and by submission.
        String requestUrl = DamaiApi.API_CMS_CATEGORIES;

        RequestManager.getInstance()
                .startPostRequest(requestUrl, null, postsCategoriesResponseListener());
    }

    ///////////##################网络返回监听部分######################//////////////////

    private ResponseDataListener postsCategoriesResponseListener() {
        return new ResponseDataListener() {
            @Override public void onFailed(String msg) {
                // Hides the shared wait dialog in both outcomes.
                hideWaitDialog();
                CommonUtils.onFailedRemind(msg);
            }

            @Override public void onSuccess(Object o) throws JSONException {
                hideWaitDialog();

                Gson gson = new Gson();
                // Replaces the category list with the parsed response. tabsModelSelectPosition
                // indexes into this list.
                mainTabsModels = gson.fromJson(o.toString(),
                        new TypeToken<List<MainTabsModel>>() {}.getType());
            }
        };
    }

    ////////////##################基本的操作######################///////////

    /**
     * 初始化图片选择提示
     */
    private void initImageSelected() {
        // A fresh list shared with the adapter; later changes go into this same instance, so
        // notifyDataSetChanged shows them.
        mSelectImagePath = new ArrayList<>();
        imageSelectorAdapter = new ImageSelectorAdapter(this, mSelectImagePath,
                imageCountMax);
        imageSelectorAdapter.setOnImgClickListener(
                new ImageSelectorAdapter.OnImgClickListener() {
                    @Override public void onClick(ImageSelectorAdapter.ViewHolder holder,
                            int position) {
                        // Positions below the list size are images and open the browser with
                        // deletion enabled; a higher position is the add cell.
                        if (position < mSelectImagePath.size()) {
                            Intent intent =
                                    new Intent(NewPostsActivity.this, ImageBrowserActivity.class);
                            // The whole list is passed so the browser can return the survivors,
                            // which imageAddOrDelResult then treats as the new full list.
                            intent.putExtra(ImageBrowserActivity.INTENT_IMAGE_URLS_NAME, mSelectImagePath);
                            intent.putExtra(ImageBrowserActivity.INTENT_START_POSITION, position);
                            intent.putExtra(ImageBrowserActivity.INTENT_SHOW_DELETE, true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivityForResult(intent, REQUEST_IMAGE_DELETE);
                            overridePendingTransition(R.anim.zoomin, 0);
                        } else {
                            // With 4 images already picked a toast is shown instead; with fewer
                            // the picker opens for the remainder.
                            if (imageCountMax != mSelectImagePath.size()) {
                                startToImgSelActivity();
                            } else {
                                Toast.makeText(NewPostsActivity.this, "已经达到最高选择数量",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        gv_img_add_select.setAdapter(imageSelectorAdapter);
        imageSelectorAdapter.notifyDataSetChanged();
        // Shows the big add icon when no image is picked and the grid otherwise;
        // imageAddOrDelResult repeats this rule.
        if (mSelectImagePath.size() > 0) {
            iv_new_add_img.setVisibility(View.GONE);
            gv_img_add_select.setVisibility(View.VISIBLE);
        } else {
            iv_new_add_img.setVisibility(View.VISIBLE);
            gv_img_add_select.setVisibility(View.GONE);
        }
    }

    /**
     * @describe 开始步入图片选择界面
     */
    private void startToImgSelActivity() {
        // 启动图片选择
        Intent intent =
                new Intent(NewPostsActivity.this, MultiImageSelectorActivity.class);
        // 是否显示摄像头
        intent.putExtra("show_camera", true);
        // 是否显示照片文本
        intent.putExtra("show_text", false);
        // 最大图片选择数量
        intent.putExtra("max_select_count",
                imageCountMax - mSelectImagePath.size());
        // 设置选择模式
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, REQUEST_IMAGE_CODE);
    }

    /**
     * @describe 选择结果显示
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing, so the category and images stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CODE:
                    // Picker results are appended to the current images.
                    imageAddOrDelResult(data, false);
                    break;
                case REQUEST_IMAGE_DELETE:
                    // Browser results replace the whole list, since the browser returns the images
                    // left after deletion.
                    imageAddOrDelResult(data, true);
                    break;
                case 1001:
                    int single_selected_data_position =
                            data.getIntExtra("single_selected_data_position", 0);
                    tabsModelSelectPosition = single_selected_data_position;
                    MainTabsModel mainTabsModel =
                            mainTabsModels.get(single_selected_data_position);
                    // The label keeps its previous text when the chosen category has no Chinese
                    // title.
                    if (!TextUtils.isEmpty(mainTabsModel.getZhTitle())) {
                        tv_posts_tag.setText(mainTabsModel.getZhTitle());
                    }
                    break;
            }
        }
    }

    /**
     * @param isDeleteRequest 是否为删除的请求
     * @describe 图片增删处理
     */
    private void imageAddOrDelResult(Intent data, boolean isDeleteRequest) {
        if (mSelectImagePath == null) {
            mSelectImagePath = new ArrayList<>();
        }
        if (isDeleteRequest) { //如果是删除的则清除所有
            // Clearing first makes the returned list the complete new selection, so deleted images
            // disappear.
            mSelectImagePath.clear();
        }
        if (null != data) {
            // 获取选择器返回的数据
            ArrayList<String> mSelectPath =
                    data.getStringArrayListExtra("select_result");

            // With no select_result the list keeps what it held, or stays empty after a delete
            // request.
            if (mSelectPath != null) { //将图片path填入image的Bean中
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
                // Added to the adapter's own list, then shown by the notify below.
                mSelectImagePath.addAll(imageBeans);
            }
        }
        imageSelectorAdapter.notifyDataSetChanged();
        if (mSelectImagePath.size() > 0) {
            iv_new_add_img.setVisibility(View.GONE);
            gv_img_add_select.setVisibility(View.VISIBLE);
        } else {
            iv_new_add_img.setVisibility(View.VISIBLE);
            gv_img_add_select.setVisibility(View.GONE);
        }
    }

    //调整图片选择器的宽高
    private void setIvImageAddLayoutParams() {
        final Float width =
                (TDevice.getScreenWidth() - TDevice.dip2px(this, 20 + 9)) / 4f;
        ViewGroup.LayoutParams params = iv_new_add_img.getLayoutParams();
        params.width = width.intValue();
        params.height = width.intValue();
        iv_new_add_img.setLayoutParams(params);
    }

    private void initTitleBar() {
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));
        titlebar.setTitle(ResourceUtil.getString(R.string.str_new_posts));
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
        titlebar.setDividerHeight(0);
        titlebar.setLeftImageResource(R.drawable.common_nav_btn_back_n);
        titlebar.setActionTextColor(ResourceUtil.getColor(R.color.white));

        // The title-bar action is the submit button; its checks run in order and stop at the first
        // one that fails.
        textView = (TextView) titlebar.addAction(
                new TitleBar.TextAction(ResourceUtil.getString(R.string.str_complete)) {
                    @Override public void performAction(View view) {
                        if (!NetUtil.isNetworkConnected(NewPostsActivity.this)) {
                            Toaster.toast(R.string.tip_no_internet);
                            return;
                        } else {
                            // Returns silently when not logged in; the isLogin(true) call is left
                            // to handle any prompt.
                            if (!UserManager.getInstance().isLogin(true)) {
                                return;
                            }
                            String title = tv_posts_title.getText().toString();
                            String content = tv_posts_content.getText().toString();

                            if (TextUtils.isEmpty(title)) {
                                Toaster.toast(R.string.tip_title_no_empty);
                                tv_posts_title.requestFocus();

                            } else if (tabsModelSelectPosition == -1) {
                                Toaster.toast(R.string.tip_posts_tag);

                            } else if ((mSelectImagePath == null
                                    || mSelectImagePath.size() <= 0) && TextUtils.isEmpty(
                                    content) && !isRecorderSuccess) {
                                Toaster.toast(R.string.tip_posts_no_empty);

                            } else {
                                final Map<String, String> params = new HashMap<>();
                                params.put("uid", UserManager.getInstance().getUid());
                                params.put("token", UserManager.getInstance().getToken());
                                params.put("title", title);
                                // Text is sent only when typed, since a post may rely on images or
                                // audio alone.
                                if (!TextUtils.isEmpty(content)) {
                                    params.put("content", content);
                                }
                                // Safe to index here because a non-negative position can only come
                                // from the category screen after the list loaded.
                                MainTabsModel mainTabsModel = mainTabsModels.get(
                                        tabsModelSelectPosition);
                                final String category_id = mainTabsModel.getId();
                                params.put("category_id", category_id);

                                final String requestUrl = DamaiApi.API_SAVE_POST;

                                // The wait dialog is dismissed in the upload callbacks, or when
                                // compressing fails.
                                showWaitDialog(R.string.posts_sending);
                                // After initData this list is non-null, so compression, and with
                                // it the upload, starts on every submission that passes the
                                // checks.
                                if (mSelectImagePath != null) {
                                    List<String> stringList = new ArrayList<>();
                                    for (int i = 0;
                                            i < mSelectImagePath.size(); i++) {
                                        // Each entry is cast to LocalImageBean and its path handed
                                        // to the compressor.
                                        LocalImageBean localImageBean =
                                                (LocalImageBean) mSelectImagePath.get(i);
                                        stringList.add(localImageBean.getImageUrl());
                                    }

                                    CompressOptions options =
                                            new CompressOptions.Builder().setConfig(
                                                    Bitmap.Config.ARGB_8888)
                                                    .setDir(RecorderUtil.getSDPath(
                                                            "Meo" + File.separator
                                                                    + "compress"))
                                                    .setMaxPixel(1280)
                                                    .setProcessPriority(10)
                                                    .setFormat(
                                                            Bitmap.CompressFormat.JPEG)
                                                    .setQuality(90)
                                                    .build();
                                    mCompressor = new Compressor<CompressTask>(options);
                                    mCompressHandler = new CompressHandler();
                                    mCompressHandler.setCompressCallback(
                                            new CompressCallback() {
                                                @Override
                                                public void onProgress(int total,
                                                        int finished) {

                                                }

                                                @Override
                                                public void onComplete(
                                                        List<String> outPaths) {
                                                    Map<String, File> fileMap =
                                                            new HashMap<String, File>();

                                                    // The upload is issued only from here, so a null
                                                    // output list leaves the wait dialog showing.
                                                    if (outPaths != null) {
                                                        for (int i = 0;
             i < outPaths.size(); i++) {
                                                            String path =
                                                                    outPaths.get(i);

                                                            // Form keys are the current milliseconds followed by
                                                            // the index, so paths handled in the same
                                                            // millisecond still differ, e.g. 5000 gives
                                                            // "50000.jpg" and "50001.jpg".
                                                            if (path.endsWith(
                                                                    "png")) {
                                                                fileMap.put(
                                                                        String.valueOf(
                                                                                System
                                                                                        .currentTimeMillis())
                                                                                + i
                                                                                + ".png",
                                                                        new File(path));
                                                            } else {
                                                                fileMap.put(
                                                                        String.valueOf(
                                                                                System
                                                                                        .currentTimeMillis())
                                                                                + i
                                                                                + ".jpg",
                                                                        new File(path));
                                                            }
                                                        }
                                                        // isRecorderSuccess is read when compression
                                                        // finishes, not when the button was pressed.
                                                        if (isRecorderSuccess) {
                                                            params.put("audio_length",
                                                                    "" + audioTime);
                                                            // The audio part is named from the user id and the
                                                            // current milliseconds and read from the fixed MP3
                                                            // path.
                                                            String audioName = UserManager
                                                                    .getInstance()
                                                                    .getUid() + "_"
      + System.currentTimeMillis()
                                                                    + ".mp3";
                                                            RequestManager.getInstance()
                                                                    .startFormUploadFile(
                                                                            requestUrl,
                                                                            params,
                                                                            "pics[]",
                                                                            fileMap,
                                                                            "audio",
                                                                            audioName,
                                                                            new File(
                                                                                    mp3FilePath),
                                                                            new ResponseDataListener() {
                                                                                @Override
                                                                                public void onFailed(
                                                                                        String msg) {
                                                                                    hideWaitDialog();
                                                                                    CommonUtils
                                                                                            .onFailedRemind(
                                                                                                    msg);
                                                                                }

                                                                                @Override
                                                                                public void onSuccess(
                                                                                        Object o)
                                                                                        throws JSONException {
                                                                                    hideWaitDialog();
                                                                                    Toaster.toast(
                                                                                            R.string
                                                                                                    .posts_send_success);
                                                                                    // The screen is finished before the event is posted;
                                                                                    // the event carries the category position, not its
                                                                                    // id.
                                                                                    finish();
                                                                                    EventBus.getDefault()
                                                                                            .post(new Event.NewPostsSuccessEvent(
                                                                                                    tabsModelSelectPosition));
                                                                                }
                                                                            });

                                                        } else {

                                                            // Without a saved recording the same fields and
                                                            // images are sent with no audio part.
                                                            RequestManager.getInstance()
                                                                    .startFormUploadFile(
                                                                            requestUrl,
                                                                            params,
                                                                            "pics[]",
                                                                            fileMap,
                                                                            new ResponseDataListener() {
                                                                                @Override
                                                                                public void onFailed(
                                                                                        String msg) {
                                                                                    hideWaitDialog();
                                                                                    CommonUtils
                                                                                            .onFailedRemind(
                                                                                                    msg);
                                                                                }

                                                                                @Override
                                                                                public void onSuccess(
                                                                                        Object o)
                                                                                        throws JSONException {
                                                                                    hideWaitDialog();
                                                                                    Toaster.toast(
                                                                                            R.string
                                                                                                    .posts_send_success);
                                                                                    finish();
                                                                                    EventBus.getDefault()
                                                                                            .post(new Event.NewPostsSuccessEvent(
                                                                                                    tabsModelSelectPosition));
                                                                                }
                                                                            });
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Exception e) {
                                                    // Compression failure ends the submission here; no
                                                    // upload request is made.
                                                    hideWaitDialog();
                                                    Toaster.toast(R.string.upload_failed);
                                                }
                                            });
                                    mCompressor.compress(stringList, mCompressHandler,
                                            CompressTask.class);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Stops any recording still running using the stop call that matches its format, and its
     * timer, stops playback and drops the compressor objects.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        // Only a recording still in progress needs stopping; saved or idle states have nothing
        // open in the recorder.
        if (mState == FLAG_WAV || mState == FLAG_MP3) {
            recorderUtil.stopRawRecording();
        }
        if (mState == FLAG_AMR) {
            recorderUtil.stopMediaRecording();
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
        }

        if (mCompressHandler != null) {
            // The compression handler is cleared here so no callback is delivered to this finished
            // screen.
            mCompressHandler.clear();
            mCompressHandler = null;
            mCompressor = null;
        }
    }
}
