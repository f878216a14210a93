/*
 * Shows the "me" screen: every onResume posts a signed request to XMGetMeCount.ashx, and the
 * callback parses the reply into myInfo and fills the storage, VIP, description and account-safety
 * views from it. The click listeners read myInfo for the extras they pass to other screens, so a
 * tap before any reply uses an empty MyInfo. dataLoaded records that one load succeeded, so a
 * later failed reply leaves the earlier values on screen. When the account is real and the
 * one-time preference flag is still set, a bind-phone dialog opens. Its buttons start other
 * screens for result, and onActivityResult reopens the dialog until both the rename step and the
 * phone step have been started.
 */
package com.calrivio.safepic.u;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calrivio.safepic.R;
import com.calrivio.safepic.b.MyInfo;
import com.calrivio.safepic.b.UserInfo;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.util.AppUtil;
import com.calrivio.safepic.util.HttpCallback;
import com.calrivio.safepic.util.HttpUtils;
import com.calrivio.safepic.util.TokenUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

//我-功能界面
public class MyInfoActivity extends BaseActivityForPrivacy {
    private RelativeLayout accountSafeLayout;
    private RelativeLayout nightModeLayout;
    private RelativeLayout helpLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout deadlineLayout;
    private RelativeLayout secretOperationLayout;
    private RelativeLayout notepadLayout;
    private ImageView nightModeIcon;
    private ImageView accountSafeTip;
    private ImageView secretOperationTip;
    private ImageView settingTip;
    private LinearLayout bannerPanel;
    private LinearLayout desPanel;
    private LinearLayout spaceCapacityPanel;
    private TextView des1View;
    private TextView des2View;
    private TextView spaceCapacityView;
    private TextView deadlineView;
    private TextView spaceCapacityExpireView;
    private TextView buySpaceView;
    private ProgressBar progressBar;
    /**
     * Mirrors the "show_bind_phone_dialog" preference; true until the bind-phone dialog has been
     * shown once.
     */
    private boolean showBindPhoneFlag;
    /**
     * Set on the first reply with a positive code and never cleared, so later failures do not
     * overwrite what was shown.
     */
    private boolean dataLoaded;
    private AlertDialog bindPhoneDialog;
    /**
     * True once a phone is already bound or the user tapped the bind button; it hides the second
     * dialog button and stops the dialog from reappearing for the phone step.
     */
    private boolean phoneBindStarted;
    /**
     * True once the user tapped the rename button in the dialog; onActivityResult needs this and
     * phoneBindStarted both true to stop reshowing.
     */
    private boolean editAppnameRequested;

    /**
     * Starts as an empty object so listeners can read it before the first reply; replaced only by
     * a non-null parse result.
     */
    private MyInfo myInfo = new MyInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Defaults to true, so on a fresh install the dialog is eligible until a load clears the
        // flag.
        showBindPhoneFlag = mPreferences.getBoolean("show_bind_phone_dialog", true);
        bindViews();
        setClickListeners();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume means returning from any child screen refreshes capacity, VIP
        // and phone state.
        loadMyInfo();
        // The setting tip stays visible until the "change_app_click" preference is true.
        if (!mPreferences.getBoolean("change_app_click", false)) {
            settingTip.setVisibility(View.VISIBLE);
        } else {
            settingTip.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        accountSafeLayout = (RelativeLayout) findViewById(R.id.rl_account_safe);
        nightModeLayout = (RelativeLayout) findViewById(R.id.rl_night_mode);
        helpLayout = (RelativeLayout) findViewById(R.id.rl_help);
        settingLayout = (RelativeLayout) findViewById(R.id.rl_setting);
        deadlineLayout = (RelativeLayout) findViewById(R.id.rl_deadline);
        secretOperationLayout = (RelativeLayout) findViewById(R.id.rl_secret_operation);
        notepadLayout =  (RelativeLayout) findViewById(R.id.rl_notepad);

        spaceCapacityPanel = (LinearLayout) findViewById(R.id.ll_space_capacity);
        bannerPanel = (LinearLayout) findViewById(R.id.ll_banner_panel);
        desPanel = (LinearLayout) findViewById(R.id.ll_des_panel);
        des1View = (TextView) findViewById(R.id.tv_des1);
        des2View = (TextView) findViewById(R.id.tv_des2);
        spaceCapacityView = (TextView) findViewById(R.id.tv_space_capacity);
        spaceCapacityExpireView = (TextView) findViewById(R.id.tv_space_capacity_expire);
        buySpaceView = (TextView) findViewById(R.id.tv_buy_space);
        deadlineView = (TextView) findViewById(R.id.tv_deadline);

        secretOperationTip = (ImageView) findViewById(R.id.iv_secret_operation_tip);
        settingTip = (ImageView) findViewById(R.id.iv_setting_tip);
        accountSafeTip = (ImageView) findViewById(R.id.iv_account_safe_tip);
        nightModeIcon = (ImageView) findViewById(R.id.iv_night_mode);

        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
    }

    private void setClickListeners() {
        accountSafeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MySafeActivity.class);
                // A positive userID2 counts as having a fake account, which decides the label and
                // intent type used in MySafeActivity.
                intent.putExtra("intent_has_fake_account", myInfo.getUserID2() > 0);
                intent.putExtra("intent_phonenum", myInfo.getPhoneNumber());
                startActivity(intent);
            }
        });
        bannerPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner forwards to the capacity panel, so both share the same network check
                // and buy-type choice.
                spaceCapacityPanel.performClick();
            }
        });
        spaceCapacityPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isNetworkAvailable(mContext)) {
                    AppUtil.showNetworkUnavailable(mContext);
                    return;
                }
                Intent intent = new Intent(mContext, MemberCenterActivity.class);
                // A renewing account (isRenew 1) opens the member center with buy type 2; any
                // other value uses type 1.
                if (myInfo.getIsRenew() == 1) {
                    intent.putExtra("intent_buy_type", 2);
                } else {
                    intent.putExtra("intent_buy_type", 1);
                }
                startActivity(intent);
            }
        });
        //秘密操作
        secretOperationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OperActivity.class);
                startActivity(intent);
            }
        });
        notepadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NotepadActivity.class);
                startActivity(intent);

            }
        });
        //帮助中心 与反馈
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isNetworkAvailable(mContext)) {
                    AppUtil.showNetworkUnavailable(mContext);
                    return;
                }
                // Without a url2 from the server the tap does nothing, even with network
                // available.
                if (!TextUtils.isEmpty(myInfo.getUrl2())) {
                    Intent intent = new Intent(mContext, HelpAndFeedbackActivity.class);
                    intent.putExtra("intent_url", myInfo.getUrl2());
                    startActivity(intent);
                }
            }
        });
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SettingActivity.class);
                intent.putExtra("ShareSubject", myInfo.getShareTitle());
                intent.putExtra("ShareUrl", myInfo.getShareUrl());
                startActivity(intent);
            }
        });
    }

    private void loadMyInfo() {
        // The same timestamp string is both sent and used to build the token, so both must come
        // from this one value.
        long currTimestamp = new Date().getTime();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("timestamp", currTimestamp + "");
        paramsMap.put("userid", mUserId);
        paramsMap.put("token", TokenUtil.createToken(currTimestamp + "", mUserId));
        paramsMap.put("clientbrand", Build.BRAND);
        paramsMap.put("clientmodel", Build.MODEL);
        HttpUtils.request(mContext, "XMGetMeCount.ashx", paramsMap, new HttpCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // -999 stays if the reply is not valid JSON, which sends control to the
                    // failure branch below.
                    int code = -999;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply with no "code" field defaults to 1 and is treated as success.
                        code = jsonObject.optInt("code", 1);
                        jsonObject.optString("des");
                        // fastjson can yield null here, for example for an empty "result". Then the
                        // data loaded before stays.
                        MyInfo loaded = JSON.parseObject(jsonObject.optString("result"), MyInfo.class);
                        if (loaded != null) myInfo = loaded;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Guard so the view updates below always have an object to read.
                    if (myInfo == null) {
                        myInfo = new MyInfo();
                    }
                    // Any positive code is success: code 1 fills the views, while 0 or the -999
                    // sentinel goes to the else branch.
                    if (code > 0) {
                        dataLoaded = true;
                        // The local UserInfo record only takes the new available value when a
                        // token built from the user id and that value equals the availableToken in
                        // the reply.
                        String availableToken = TokenUtil.createToken(mUserId, myInfo.getAvailable() + "");
                        if (availableToken.equals(myInfo.getAvailableToken())) {
                            UserInfo userInfo = DataSupport.findFirst(UserInfo.class);
                            userInfo.setAvailable(myInfo.getAvailable());
                            userInfo.update(userInfo.getID());
                        }
                        //我 帐户与安全 是否有提醒
                        if (TextUtils.isEmpty(myInfo.getPhoneNumber())) {
                            accountSafeTip.setVisibility(View.VISIBLE);
                        } else {
                            accountSafeTip.setVisibility(View.GONE);
                        }

                        if (myInfo.getIsReal() == 1) {
                            accountSafeLayout.setVisibility(View.VISIBLE);
                        } else {
                            accountSafeLayout.setVisibility(View.GONE);
                        }

                        // The flag is cleared and committed before the dialog opens, so it is not
                        // shown again on the next resume or the next launch.
                        if (myInfo.getIsReal() == 1 && showBindPhoneFlag) {
                            showBindPhoneFlag = false;
                            mPreferences.edit().putBoolean("show_bind_phone_dialog", showBindPhoneFlag).commit();
                            // An already bound phone marks the phone step as started, so the
                            // dialog shows one button and the alternate content text.
                            if (!TextUtils.isEmpty(myInfo.getPhoneNumber())) {
                                phoneBindStarted = true;
                            }
                            showBindPhoneDialog();
                        }
                        des2View.setText(myInfo.getDes2());
                        if (!TextUtils.isEmpty(myInfo.getDes1())) {
                            desPanel.setVisibility(View.VISIBLE);
                            des1View.setText(myInfo.getDes1());
                        } else {
                            desPanel.setVisibility(View.GONE);
                        }
                        spaceCapacityView.setText(myInfo.getUserVipDes());
                        spaceCapacityExpireView.setText(myInfo.getExpiredDes());
                        deadlineView.setText(myInfo.getUserVipEnd());
                        // The fraction is scaled to a percentage and truncated: 0.375 becomes
                        // 37.5, then 37.
                        progressBar.setProgress((int) (myInfo.getPercent() * 100.0));
                        // The server's VIP level is adopted and stored only while the local value
                        // is 0; a non-zero local value is kept.
                        if (mUserVip == 0) {
                            mUserVip = myInfo.getUserVip();
                            mPreferences.edit().putInt(AppConfig.USER_VIP_KEY, mUserVip).commit();
                        }
                        // An empty buyDes keeps the text the layout already shows.
                        if (!TextUtils.isEmpty(myInfo.getBuyDes())) {
                            buySpaceView.setText(myInfo.getBuyDes());
                        }
                        // A VIP user who is not renewing sees the deadline row; for example
                        // userVip 1 with isRenew 0 shows the deadline, while userVip 0 or isRenew
                        // 1 shows the buy label.
                        if (myInfo.getUserVip() != 0 && myInfo.getIsRenew() != 1) {
                            deadlineLayout.setVisibility(View.VISIBLE);
                            buySpaceView.setVisibility(View.GONE);
                        } else {
                            deadlineLayout.setVisibility(View.GONE);
                            buySpaceView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A failure only changes the display if nothing ever loaded; it then takes
                        // the real-account flag from the local UserInfo record.
                        if (!dataLoaded) {
                            deadlineView.setText("");
                            spaceCapacityView.setText(R.string.space_get_failed);
                            if (DataSupport.findFirst(UserInfo.class).getIsReal() == 1) {
                                accountSafeLayout.setVisibility(View.VISIBLE);
                            } else {
                                accountSafeLayout.setVisibility(View.GONE);
                            }
                            accountSafeTip.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while updating the views is printed and swallowed, so the
                    // views may be left partly updated.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a new dialog on every call and replaces bindPhoneDialog; because it is not
     * cancelable, only the two buttons and the close icon dismiss it.
     */
    private void showBindPhoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialog_translucent);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_prompt_dlg, null);
        builder.setView(view);
        builder.setCancelable(false);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView contentView = (TextView) view.findViewById(R.id.tv_content);
        TextView confirm1View = (TextView) view.findViewById(R.id.tv_confirm1);
        TextView confirm2View = (TextView) view.findViewById(R.id.tv_confirm2);
        ImageView closeView = (ImageView) view.findViewById(R.id.iv_close);
        LinearLayout promptPanel = (LinearLayout) view.findViewById(R.id.ll_prompt_panel);
        ViewGroup.LayoutParams layoutParams = promptPanel.getLayoutParams();
        // The panel's existing params are resized in place: on a 1080x1920 screen the panel
        // becomes 810 wide and 1280 tall.
        layoutParams.height = AppUtil.getScreenHeight(mContext) * 2 / 3;
        layoutParams.width = AppUtil.getScreenWidth(mContext) * 3 / 4;
        titleView.setText(R.string.show_bind_phone_tip_title);
        // Before the phone step starts, two buttons and the first content text are shown; after
        // it, only the rename button and the alternate text.
        if (!phoneBindStarted) {
            confirm2View.setVisibility(View.VISIBLE);
            contentView.setText(R.string.show_bind_phone_tip_content);
        } else {
            confirm2View.setVisibility(View.GONE);
            contentView.setText(R.string.show_bind_phone_tip_content1);
        }
        confirm1View.setText(R.string.show_bind_phone_tip_buttontext1);
        confirm2View.setText(R.string.show_bind_phone_tip_buttontext2);
        confirm1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhoneDialog.dismiss();
                Intent intent = new Intent(mContext, EditAppnameActivity.class);
                startActivityForResult(intent, 113);
                // The flag is set after the launch, which is enough because the result arrives
                // later through onActivityResult under request code 113.
                editAppnameRequested = true;
            }
        });
        confirm2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhoneDialog.dismiss();
                Intent intent = new Intent(mContext, PhoneRegisterActivity.class);
                // Opens phone registration with intent_type 0; its result comes back under request
                // code 106.
                intent.putExtra("intent_type", 0);
                startActivityForResult(intent, 106);
                phoneBindStarted = true;
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses; no result follows, so the dialog does not reopen until
                // onActivityResult runs again.
                bindPhoneDialog.dismiss();
            }
        });
        bindPhoneDialog = builder.create();
        bindPhoneDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes react whatever the resultCode; for example, with a phone already
        // bound, returning from the rename screen finds both flags true and the dialog stays
        // closed.
        switch (requestCode) {
            case 113:
                if (!(editAppnameRequested && phoneBindStarted)) {
                    showBindPhoneDialog();
                }
                break;
            case 106:
                if (!(editAppnameRequested && phoneBindStarted)) {
                    showBindPhoneDialog();
                }
                break;
        }
    }
}
