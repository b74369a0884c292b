/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, constellation and tags.
 * initView fills the views from UserManager's cached values and registers on EventBus, then
 * initData asks the server for the full profile; each setter writes its value back to UserManager
 * as it updates the view. Taps open other screens whose results return through onActivityResult or
 * EventBus events. A new avatar goes from gallery or camera (request 2 or 1) through the system
 * crop (request 0) into a temp file, then a form upload whose returned url goes through
 * setUserImage.
 */
package com.cydelix.moe.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.library.event.BaseEvent;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.ImageLoaderManager;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.CircleImageView;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.ui.dialog.DialogHelper;
import com.ixtanix.library.utils.ImageUtil;
import com.ixtanix.library.utils.JsonUtil;
import com.ixtanix.library.utils.ResourceUtil;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.common.activity.SingleSelectActivity;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.utils.CommonUtils;
import com.cydelix.moe.utils.JSONUtils;
import com.cydelix.moe.utils.UIHelper;
import com.zhy.http.okhttp.ResponseDataListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 用户基本信息页面
 */

public class UserDetailActivity extends BaseActivity {

    private TextView tv_look_homepage;//查看用户主页
    private CircleImageView civ_info_avatar;//用户头像
    private TextView tv_info_nickname;//昵称
    private TextView tv_info_sex;//性别
    private TextView tv_info_constellation;//星座
    private TextView tv_info_tag;//标签
    private LinearLayout layout_avatar;
    private LinearLayout layout_nickname;
    private LinearLayout layout_sex;
    private LinearLayout layout_constellation;
    private LinearLayout layout_tag;

    /**
     * Kept as a field so the label screen gets the current tags; changeLabel refills this same
     * list.
     */
    private List<String> tagList;//标签列表


    @Override
    public int initResource() {
        return R.layout.activity_user_detail;
    }

    @Override
    public void initView() {
        initTitleBar();
        tv_look_homepage = (TextView) findViewById(R.id.tv_look_homepage);
        tv_look_homepage.setOnClickListener(this);
        layout_avatar = (LinearLayout) findViewById(R.id.layout_avatar);
        layout_avatar.setOnClickListener(this);
        layout_nickname = (LinearLayout) findViewById(R.id.layout_nickname);
        layout_nickname.setOnClickListener(this);
        layout_sex = (LinearLayout) findViewById(R.id.layout_sex);
        layout_sex.setOnClickListener(this);
        layout_constellation = (LinearLayout) findViewById(R.id.layout_constellation);
        layout_constellation.setOnClickListener(this);
        layout_tag = (LinearLayout) findViewById(R.id.layout_tag);
        layout_tag.setOnClickListener(this);


        civ_info_avatar = (CircleImageView) findViewById(R.id.civ_info_avatar);
        tv_info_nickname = (TextView) findViewById(R.id.tv_info_nickname);
        tv_info_sex = (TextView) findViewById(R.id.tv_info_sex);
        tv_info_constellation = (TextView) findViewById(R.id.tv_info_constellation);
        tv_info_tag = (TextView) findViewById(R.id.tv_info_tag);

        // Placeholders shown until cached values or the server reply replace them.
        tv_info_sex.setText(ResourceUtil.getString(R.string.gender_secret));
        tv_info_constellation.setText(ResourceUtil.getString(R.string.str_unselect));
        tv_info_tag.setText(ResourceUtil.getString(R.string.str_not_filled));

        tagList = new ArrayList<>();
        // Cached values show at once; setUserImage here also posts a ModifyAvatarEvent with the
        // cached url.
        setSex(UserManager.getInstance().getSex());
        setUserName(UserManager.getInstance().getNickname());
        setUserImage(UserManager.getInstance().getUserImage());
        // Paired with the unregister in onDestroy, so modifyNickName and changeLabel receive
        // events only while the activity lives.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        getUserInfo();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        if (isNetworkConnected()) {
            // Either callback of infoResponseListener hides this dialog.
            showWaitDialog("获取用户信息...");
            Map<String, String> params = new HashMap<>();
            String requestUrl = DamaiApi.API_USER_INFO;
            // The request sends uid and token taken from UserManager.
            if (UserManager.getInstance().isLogin(false)) {
                params.put("uid", UserManager.getInstance().getUid());
                params.put("token", UserManager.getInstance().getToken());

                RequestManager.getInstance().startPostRequest(requestUrl, params, infoResponseListener());


            }
        }
    }

    private ResponseDataListener infoResponseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                hideWaitDialog();
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object result) throws JSONException {
                hideWaitDialog();
                // A RegisterEvent is posted on every successful profile reply, before any field is
                // read.
                EventBus.getDefault().post(new BaseEvent.RegisterEvent());
                JSONObject jsonObject = (JSONObject) result;
                // Each field goes through its setter, so the view and the UserManager cache both
                // take the server value.
                int sex = JSONUtils.getInt(jsonObject, "sex");
                setSex(sex);
                String username = JSONUtils.getString(jsonObject, "username");
                setUserName(username);
                String user_img = JSONUtils.getString(jsonObject, "user_img");
                setUserImage(user_img);
                int constellation = JSONUtils.getInt(jsonObject, "constellation");
                tv_info_constellation.setText(getConstellationByPosition(constellation));
                // Tags change only when the reply has a tags array; otherwise the earlier list and
                // text stay.
                JSONArray jsonArray = JSONUtils.getJSONArray(jsonObject, "tags");
                if (jsonArray != null) {
                    tagList = JsonUtil.getList(jsonArray.toString());
                    setTag(tagList);
                }
            }
        };
    }

    /**
     * 设置标签
     *
     * @param tagList
     */
    private void setTag(List<String> tagList) {
        if (tagList != null && tagList.size() > 0) {
            StringBuilder tagStringBuilder = new StringBuilder();
            for (int i = 0; i < tagList.size(); i++) {
                // Tags are joined with single spaces and no trailing one, so ["a","b","c"] becomes
                // "a b c". A null or empty list shows the not-filled text.
                if (i != tagList.size() - 1) {
                    tagStringBuilder.append(tagList.get(i)).append(" ");
                } else {
                    tagStringBuilder.append(tagList.get(i));
                }
            }
            tv_info_tag.setText(tagStringBuilder.toString());
        } else {
            tv_info_tag.setText(ResourceUtil.getString(R.string.str_not_filled));
        }
    }

    /**
     * 设置用户头像
     *
     * @param user_img
     */
    private void setUserImage(String user_img) {
        // Loads the url into the avatar view with a default image, caches it and posts
        // ModifyAvatarEvent; this runs on start, on the profile reply and after an upload.
        ImageLoaderManager.getInstances().loadImage(user_img, civ_info_avatar, R.drawable.leftbar_headphoto_def);
        UserManager.getInstance().setUserImage(user_img);
        EventBus.getDefault().post(new Event.ModifyAvatarEvent(user_img));

    }

    /**
     * 设置用户名字
     *
     * @param username
     */
    private void setUserName(String username) {
        // An empty name is ignored, so neither the cache nor the view is cleared.
        if (!TextUtils.isEmpty(username)) {
            UserManager.getInstance().setNickname(username);
            tv_info_nickname.setText(username);
        }
    }

    /**
     * 设置性别
     *
     * @param sex
     */
    private void setSex(int sex) {
        // The raw value is cached before mapping, even outside 0 to 2; for example 5 is stored and
        // shown with the secret label like 0.
        UserManager.getInstance().setSex(sex);
        if (sex == 0) {//无
            tv_info_sex.setText(ResourceUtil.getString(R.string.gender_secret));

        } else if (sex == 1) {//男
            tv_info_sex.setText(ResourceUtil.getString(R.string.gender_boy));

        } else if (sex == 2) {//女
            tv_info_sex.setText(ResourceUtil.getString(R.string.gender_girl));

        } else {//默认
            tv_info_sex.setText(ResourceUtil.getString(R.string.gender_secret));
        }
    }

    /**
     * 根据星座对应的数字取得汉字
     *
     * @param position
     * @return
     */
    private String getConstellationByPosition(int position) {
        String constellation;
        // 1 to 12 map to the twelve signs in order; any other value, such as 0, shows the
        // not-selected text.
        switch (position) {
            case 1://1白羊座
                constellation = ResourceUtil.getString(R.string.constellation_aries);
                break;
            case 2://2金牛座
                constellation = ResourceUtil.getString(R.string.constellation_taurus);
                break;
            case 3://3双子座
                constellation = ResourceUtil.getString(R.string.constellation_gemini);
                break;
            case 4://4巨蟹座
                constellation = ResourceUtil.getString(R.string.constellation_cancer);
                break;
            case 5://5狮子座
                constellation = ResourceUtil.getString(R.string.constellation_leo);
                break;
            case 6://6处女座
                constellation = ResourceUtil.getString(R.string.constellation_virgo);
                break;
            case 7://7天秤座
                constellation = ResourceUtil.getString(R.string.constellation_libra);
                break;
            case 8://8天蝎座
                constellation = ResourceUtil.getString(R.string.constellation_scorpio);
                break;
            case 9://9射手座
                constellation = ResourceUtil.getString(R.string.constellation_sagittarius);
                break;
            case 10://10摩羯座
                constellation = ResourceUtil.getString(R.string.constellation_capricorn);
                break;
            case 11://11水瓶座
                constellation = ResourceUtil.getString(R.string.constellation_aquarius);
                break;
            case 12://12双鱼座
                constellation = ResourceUtil.getString(R.string.constellation_pisces);
                break;
            default://未选择
                constellation = ResourceUtil.getString(R.string.str_unselect);
                break;
        }
        return constellation;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_avatar://头像
                showClickAvatar();
                break;
            case R.id.layout_nickname://用户名
                UIHelper.showModifyActivity(UserDetailActivity.this, tv_info_nickname.getText().toString());
                break;
            case R.id.layout_sex://性别
                String sex_text = tv_info_sex.getText().toString();
                // Request code 1002 brings the sex choice back to onActivityResult; the current
                // label text is passed along.
                UIHelper.showSingleSelectActivity(UserDetailActivity.this, ResourceUtil.getString(R.string.info_sex), ResourceUtil.getStringArray(R.array.gender), sex_text, 1002, SingleSelectActivity.SINGLE_SELECT_TYPE_SEX);
                break;
            case R.id.layout_constellation://星座
                String constellation_text = tv_info_constellation.getText().toString();
                // Request code 1001 brings the constellation choice back the same way.
                UIHelper.showSingleSelectActivity(UserDetailActivity.this, ResourceUtil.getString(R.string.info_constellation), ResourceUtil.getStringArray(R.array.array_constellation), constellation_text, 1001, SingleSelectActivity.SINGLE_SELECT_TYPE_CONSTELLATION);
                break;
            case R.id.layout_tag://标签
                // changeLabel updates the list and text when a ChangeLabelEvent arrives.
                UIHelper.showLabelManageActivity(UserDetailActivity.this, tagList);

                break;
            case R.id.tv_look_homepage://查看主页
                UIHelper.showHomePageActivity(this, UserManager.getInstance().getUid());
                break;

            default:
                break;
        }
    }

    /**
     * 点击头像
     */
    private void showClickAvatar() {
        // goToSelectPicture maps choice index 0 to the gallery and 1 to the camera, matching the
        // order of R.array.choose_picture.
        DialogHelper.getSelectDialog(this, ResourceUtil.getString(R.string.select_action), getResources().getStringArray(R.array.choose_picture), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToSelectPicture(which);
                    }
                }).show();
    }

    /**
     * 选择图片后处理
     *
     * @param position 类型（0.本地相册，1.照相机）
     */
    private void goToSelectPicture(int position) {
        switch (position) {
            case 0:
                startImagePick();
                break;
            case 1:
                startTakePhoto();
                break;
            default:
                break;
        }
    }


    //////////////////////////////////////头像处理//////////////////////////////
    private static final int CROP = 200;
    /**
     * Crop output folder on external storage, computed once when the class loads.
     */
    private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Meo/Portrait/";
    private static final int HEADIMAGE_UPLOAD_SUCCESS = 2001;
    private static final int HEADIMAGE_UPLOAD_FAILED = 2002;
    /**
     * origUri holds the camera output for cropping; portraitPath and portraitFile name the crop
     * output that uploadNewPhoto sends.
     */
    private Uri origUri;
    private Uri cropUri;
    private File portraitFile;
    private String portraitPath;
    private Bitmap portraitBitmap;
    private String theLarge;

    /**
     * Both branches use request code 2, whose returned uri onActivityResult passes to the crop.
     */
    private void startImagePick() {
        // Before KitKat a generic content chooser is used; from KitKat on the picker targets the
        // external image store directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            /**
             * 选择图片
             */
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
        } else {
            /**
             * 4.4及以上版本
             */
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
        }
    }

    /**
     * 拍照获取图片
     */
    private void startTakePhoto() {
        // Stays empty when external storage is not mounted, which stops the capture with a toast.
        String savePath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Meo/Camera/";
            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();// 创建照片的存储目录
            }
        }
        if (TextUtils.isEmpty(savePath)) {
            Toaster.toast("无法保存照片，请检查SD卡是否挂载");
            return;
        }
        // File names carry a timestamp to the second, in the form damai_yyyyMMddHHmmss.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String fileName = "damai_" + timeStamp + ".jpg";// 照片命名
        File out = new File(savePath, fileName);
        Uri uri = Uri.fromFile(out);
        // With EXTRA_OUTPUT set the photo is written to this uri, so onActivityResult crops from
        // origUri instead of reading the result intent.
        origUri = uri;

        theLarge = savePath + fileName;// 该照片的绝对路径

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick, photo, crop or selection leaves the
        // profile unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 0 is the crop from startActionCrop; its output is already at
                // portraitPath.
                case 0://响应头像裁剪
                    /**
                     * 上传头像
                     */
                    uploadNewPhoto();
                    break;

                case 1://响应调用照相机
                    startActionCrop(origUri);// 拍照后裁剪
                    break;
                case 2://响应选择图片
                    // Gallery picks return the image uri in the result intent.
                    startActionCrop(data.getData());// 选图后裁剪
                    break;
                case 1001://星座
                    // The selection screens return text under single_selected_text; only the label
                    // text is updated, and an empty result keeps the old text.
                    String constellation_text = data.getStringExtra("single_selected_text");
                    if (!TextUtils.isEmpty(constellation_text)) {
                        tv_info_constellation.setText(constellation_text);
                    }
                    break;
                case 1002://性别
                    String sex_text = data.getStringExtra("single_selected_text");
                    if (!TextUtils.isEmpty(sex_text)) {
                        tv_info_sex.setText(sex_text);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 上传图像
     */
    private void uploadNewPhoto() {
        // portraitPath and portraitFile are set together in getUploadTempFile. The empty-path
        // check comes first, so portraitFile is not read when no crop path was ever set.
        if (TextUtils.isEmpty(portraitPath) || !portraitFile.exists()) {
            Toaster.toast(R.string.upload_failed);
            return;
        }
        // With no network or no login the upload is skipped without a message.
        if (isNetworkConnected() && UserManager.getInstance().isLogin(false)) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", UserManager.getInstance().getUid());
            params.put("token", UserManager.getInstance().getToken());
            params.put("type", "user_img");

            String url = DamaiApi.API_MODIFY_USER_INFO;
            showWaitDialog(R.string.editing);

            Map<String, File> fileMap = new HashMap<>();
            // The upload name keeps the crop extension: a path ending in png becomes avatar.png,
            // any other becomes avatar.jpg.
            fileMap.put("avatar" + (portraitPath.endsWith("png") ? ".png" : ".jpg"), new File(portraitPath));
            // Sent as a form upload with uid, token and type fields and the file under user_img;
            // editResponseListener handles the reply.
            RequestManager.getInstance().startFormUploadFile(url, params, "user_img", fileMap, editResponseListener());
        }
    }

    private ResponseDataListener editResponseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                hideWaitDialog();
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object result) throws JSONException {
                hideWaitDialog();
                JSONObject jsonObject = (JSONObject) result;
                // The reply's url field goes to setUserImage, which shows, caches and broadcasts
                // it.
                String user_img = JSONUtils.getString(jsonObject, "url");
                setUserImage(user_img);
            }
        };
    }

    /**
     * 裁剪图片
     *
     * @param data
     */
    private void startActionCrop(Uri data) {
        // Starts the crop by its action string; the result returns as request 0.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");// data是已经选择的图片Uri
        // The cropped image is written to the temp file from getUploadTempFile, which also sets
        // portraitPath; with unmounted storage this extra is null.
        intent.putExtra("output", getUploadTempFile(data));
        intent.putExtra("crop", "true");
        // A square 1:1 box, output scaled to CROP by CROP pixels, that is 200 by 200.
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP);// 输出图片大小
        intent.putExtra("outputY", CROP);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        startActivityForResult(intent, 0);
    }

    /**
     * 获取上传头像的临时文件
     *
     * @param uri 图片路径
     * @return Uri
     */
    private Uri getUploadTempFile(Uri uri) {
        Uri _uri;
        // 如果有SD卡,则在SD卡中建一个临时存储区，供裁剪头像使用
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new Date());
            // Resolves the source to a file path, first as a non-standard uri, then through the
            // standard lookup; the path only supplies the extension.
            String thePath = ImageUtil.getAbsolutePathFromNoStandardUri(uri);

            // 如果是标准Uri
            if (TextUtils.isEmpty(thePath)) {
                thePath = ImageUtil.getAbsoluteImagePath(UserDetailActivity.this, uri);
            }
            // Keeps the source extension, such as png for a .png pick, and falls back to jpg when
            // none is found.
            String ext = getFileFormat(thePath);
            if (TextUtils.isEmpty(ext)) {
                ext = "jpg";
            }
            // 照片命名
            String cropFileName = "damai_crop_" + timeStamp + "." + ext;
            // 裁剪头像的绝对路径
            portraitPath = FILE_SAVEPATH + cropFileName;
            portraitFile = new File(portraitPath);

            cropUri = Uri.fromFile(portraitFile);
            _uri = cropUri;
        } else {
            // A null output uri is returned, with a toast, when external storage is not mounted.
            _uri = null;
            Toaster.toast("无法保存上传的头像，请检查SD卡是否挂载");
        }
        return _uri;
    }

    // 获取文件格式
    public static String getFileFormat(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        // Returns the text after the last dot, for example png for a.png; with no dot lastIndexOf
        // gives -1 and the whole string comes back.
        int point = fileName.lastIndexOf('.');
        return fileName.substring(point + 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyNickName(Event.ModifyEvent event) {
        // Nickname changes arrive here on the main thread; an empty name is ignored by
        // setUserName.
        setUserName(event.name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeLabel(Event.ChangeLabelEvent event) {
        // Refilled in place so the field keeps the same list object that was passed to the label
        // screen.
        tagList.clear();
        tagList.addAll(event.labels);
        setTag(event.labels);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in initView so no events reach this activity after it is destroyed.
        EventBus.getDefault().unregister(this);

    }

    /**
     * 初始化titlebar
     */
    private void initTitleBar() {
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));
        titlebar.setTitle(ResourceUtil.getString(R.string.user_detail));
        // The title bar's back arrow finishes the activity.
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar.setDividerHeight(0);
        titlebar.setLeftImageResource(R.drawable.common_nav_btn_back_n);
    }
}
