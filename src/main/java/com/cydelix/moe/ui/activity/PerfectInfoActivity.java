/*
 * Collects a nickname, sex, constellation and address and posts them to the full user info
 * endpoint. Sex and constellation are chosen in SingleSelectActivity, which is launched with
 * request codes 1002 and 1001 and read back in onActivityResult. The address comes from an
 * AddressPicker fed with provinces parsed from the city.json asset in initData. The title bar's
 * complete action runs perfectInfo, which checks every field and maps the shown sex and
 * constellation labels to numeric codes. On success it updates the cached user, posts a
 * RegisterEvent and closes the screen.
 */
package com.cydelix.moe.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixtanix.library.event.BaseEvent;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.ui.picker.AddressPicker;
import com.ixtanix.library.utils.AssetsUtils;
import com.ixtanix.library.utils.ResourceUtil;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.common.activity.SingleSelectActivity;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.utils.CommonUtils;
import com.cydelix.moe.utils.UIHelper;
import com.zhy.http.okhttp.ResponseDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

//完善资料界面
public class PerfectInfoActivity extends BaseActivity {

    /**
     * Nickname input; its text is sent as the username parameter and cached as the nickname once
     * the request succeeds.
     */
    private EditText tv_nickname;
    /**
     * tv_sex and tv_constellation hold the localized label picked in the selector, not a code;
     * getSex and getConstellation translate them at submit time.
     */
    private TextView tv_sex;
    private TextView tv_constellation;
    private TextView tv_address;
    /**
     * Skip action that closes the screen without sending anything.
     */
    private TextView tv_not_edit;

    /**
     * Province tree parsed from city.json in initData and handed to every AddressPicker opened
     * from tv_address.
     */
    private ArrayList<AddressPicker.Province> addressData = new ArrayList<>();

    @Override
    public int initResource() {
        return R.layout.activity_perfect_info;
    }

    @Override
    public void initView() {
        initTitleBar();
        tv_nickname = (EditText) this.findViewById(R.id.tv_nickname);
        tv_sex = (TextView) this.findViewById(R.id.tv_sex);
        // Each view registered with this listener is routed to onClick, so that switch must list
        // every id set up here.
        tv_sex.setOnClickListener(this);
        tv_constellation = (TextView) this.findViewById(R.id.tv_constellation);
        tv_constellation.setOnClickListener(this);
        tv_address = (TextView) this.findViewById(R.id.tv_address);
        tv_address.setOnClickListener(this);
        tv_not_edit = (TextView) this.findViewById(R.id.tv_not_edit);
        tv_not_edit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Parsing up front lets the picker open with data; if the asset is missing or malformed,
        // readAddressData logs the exception and the list stays empty.
        readAddressData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sex: {
                // The current label is passed so the selector can show it as chosen; request code
                // 1002 is matched in onActivityResult.
                String sex_text = tv_sex.getText().toString();
                UIHelper.showSingleSelectActivity(this, ResourceUtil.getString(R.string.info_sex),
                        ResourceUtil.getStringArray(R.array.gender), sex_text, 1002, SingleSelectActivity.SINGLE_SELECT_TYPE_SEX);
            }
            break;
            case R.id.tv_constellation: {
                // Same flow as sex but with request code 1001 and the constellation array.
                String constellation_text = tv_constellation.getText().toString();
                UIHelper.showSingleSelectActivity(this, ResourceUtil.getString(R.string.info_constellation),
                        ResourceUtil.getStringArray(R.array.array_constellation), constellation_text, 1001, SingleSelectActivity.SINGLE_SELECT_TYPE_CONSTELLATION);
            }
            break;
            case R.id.tv_address: {
                if (addressData == null) readAddressData();
                AddressPicker picker = new AddressPicker(this, addressData);
                // setHideCounty(false) keeps the third level, so the listener receives three
                // parts.
                picker.setHideCounty(false);
                picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                    @Override
                    public void onAddressPicked(String province, String city, String county) {
                        // Parts are joined by single spaces, e.g. province A, city B, county C
                        // gives "A B C"; this exact string is later posted as the address
                        // parameter.
                        tv_address.setText(province + " " + city + " " + county);
                    }
                });
                picker.show();
            }
            break;
            case R.id.tv_not_edit:
                finish();
                break;
            default:
                break;
        }
    }

    private void readAddressData() {
        try {
            String json = AssetsUtils.readText(this, "city.json");
            // fastjson maps each element of the JSON array to an AddressPicker.Province; any read
            // or parse exception is caught below and leaves the list as it was.
            addressData.addAll(JSON.parseArray(json, AddressPicker.Province.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selector leaves the previous label untouched, because data is only read when
        // the result is OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001: {
                    // Both selectors return the label under the same extra key, so only the
                    // request code tells them apart; an empty label is ignored.
                    String constellation_text = data.getStringExtra("single_selected_text");
                    if (!TextUtils.isEmpty(constellation_text)) {
                        tv_constellation.setText(constellation_text);
                    }
                }
                break;
                case 1002: {
                    String sex_text = data.getStringExtra("single_selected_text");
                    if (!TextUtils.isEmpty(sex_text)) {
                        tv_sex.setText(sex_text);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    //标题栏
    private void initTitleBar() {
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));
        titlebar.setTitle(ResourceUtil.getString(R.string.perfect_info));
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar.setDividerHeight(0);
        titlebar.setLeftImageResource(R.drawable.common_nav_btn_back_n);
        titlebar.setActionTextColor(ResourceUtil.getColor(R.color.white));
        // The complete text action is the only path into perfectInfo.
        titlebar.addAction(new TitleBar.TextAction(ResourceUtil.getString(R.string.str_complete)) {
            @Override
            public void performAction(View view) {
                perfectInfo();
            }
        });
    }

    //完成
    private void perfectInfo() {
        // Checks run in field order and stop at the first failure with a toast; only the nickname
        // checks also move focus.
        final String nickName = tv_nickname.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            tv_nickname.requestFocus();
            Toaster.toast(R.string.tip_please_input_nickname);
            return;
        }
        // Length counts UTF-16 chars, so a 20-character nickname passes and 21 fails.
        if (nickName.length() > 20) {
            tv_nickname.requestFocus();
            Toaster.toast(ResourceUtil.getString(R.string.tip_input_empty_limit));
            return;
        }
        final String sex = tv_sex.getText().toString();
        if (TextUtils.isEmpty(sex)) {
            Toaster.toast(R.string.tip_select_sex);
            return;
        }
        final String constellation = tv_constellation.getText().toString();
        if (TextUtils.isEmpty(constellation)) {
            Toaster.toast(R.string.tip_select_constellation);
            return;
        }
        final String address = tv_address.getText().toString();
        if (TextUtils.isEmpty(address)) {
            Toaster.toast(R.string.tip_select_address);
            return;
        }
        // If there is no network or no logged-in user, nothing is sent from here even though every
        // field passed.
        if (isNetworkConnected() && UserManager.getInstance().isLogin(false)) {
            Map<String, String> params = new HashMap<>();
            // uid and token come from the cached login, so the session must already be stored in
            // UserManager before this screen submits.
            params.put("uid", UserManager.getInstance().getUid());
            params.put("token", UserManager.getInstance().getToken());
            params.put("username", nickName);
            params.put("sex", getSex(sex));
            params.put("constellation", getConstellation(constellation));
            params.put("address", address);
            String requestUrl = DamaiApi.API_FULL_USER_INFO;
            // The wait dialog is shown just before the request and hidden at the start of both
            // callbacks.
            showWaitDialog(R.string.perfecting_info);
            RequestManager.getInstance().startPostRequest(requestUrl, params, new ResponseDataListener() {
                @Override
                public void onFailed(String msg) {
                    hideWaitDialog();
                    CommonUtils.onFailedRemind(msg);
                }

                @Override
                public void onSuccess(Object o) throws JSONException {
                    hideWaitDialog();
                    // 更新缓存的用户基本信息
                    UserManager.getInstance().setNickname(nickName);
                    // getSex always returns "0", "1" or "2", so parseInt cannot throw here; e.g.
                    // the boy label posts "1" and caches sex 1.
                    UserManager.getInstance().setSex(Integer.parseInt(getSex(sex)));
                    // Posted so subscribers to RegisterEvent can react before this screen
                    // finishes.
                    EventBus.getDefault().post(new BaseEvent.RegisterEvent());
                    finish();
                }
            });
        }
    }

    /**
     * Compares against the twelve localized sign names in order, aries giving "1" through pisces
     * giving "12", e.g. the leo label gives "5"; text matching none of them yields "0".
     */
    private String getConstellation(String constellation) {
        return constellation.equals(ResourceUtil.getString(R.string.constellation_aries)) ? "1" :
                constellation.equals(ResourceUtil.getString(R.string.constellation_taurus)) ? "2" :
                        constellation.equals(ResourceUtil.getString(R.string.constellation_gemini)) ? "3" :
                                constellation.equals(ResourceUtil.getString(R.string.constellation_cancer)) ? "4" :
                                        constellation.equals(ResourceUtil.getString(R.string.constellation_leo)) ? "5" :
                                                constellation.equals(ResourceUtil.getString(R.string.constellation_virgo)) ? "6" :
                                                        constellation.equals(ResourceUtil.getString(R.string.constellation_libra)) ? "7" :
                                                                constellation.equals(ResourceUtil.getString(R.string.constellation_scorpio)) ? "8" :
                                                                        constellation.equals(ResourceUtil.getString(R.string.constellation_sagittarius)) ? "9" :
                                                                                constellation.equals(ResourceUtil.getString(R.string.constellation_capricorn)) ? "10" :
                                                                                        constellation.equals(ResourceUtil.getString(R.string.constellation_aquarius)) ? "11" :
                                                                                                constellation.equals(ResourceUtil.getString(R.string.constellation_pisces)) ? "12" : "0";
    }

    /**
     * Maps the localized gender label to the value sent to the server: gender_secret and any
     * unmatched text both give "0", gender_boy "1", gender_girl "2".
     */
    private String getSex(String strSex) {
        return strSex.equals(ResourceUtil.getString(R.string.gender_secret)) ? "0" :
                strSex.equals(ResourceUtil.getString(R.string.gender_boy)) ? "1" :
                        strSex.equals(ResourceUtil.getString(R.string.gender_girl)) ? "2" : "0";
    }
}
