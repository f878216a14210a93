/*
 * Shows account and safety settings: the phone number and fake-account state arrive as extras from
 * the launching screen, while the intrusion-capture and shake switches are read from and written
 * back to shared preferences. onCreate reads these values before bindViews, so labels and icons
 * start out matching them. Click handlers either start other screens or flip a switch, commit it
 * and redraw its icon. Results from the phone screen (request 106) and fake-account creation
 * (request 105) update the shown state, but only when they return RESULT_OK.
 */
package com.calrivio.safepic.u;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.calrivio.safepic.R;
import com.calrivio.safepic.util.AppUtil;

import java.util.List;

//设置-账户与安全界面
public class MySafeActivity extends BaseActivityForPrivacy {

    private RelativeLayout phoneLayout;
    private RelativeLayout realPwdLayout;
    private RelativeLayout fakePwdLayout;
    private RelativeLayout sysLogLayout;
    private RelativeLayout captureLayout;
    private RelativeLayout captureRecordLayout;
    private RelativeLayout shakeLayout;

    private TextView phoneLabel;
    private TextView phoneNumberText;
    private TextView realPwdLabel;
    private TextView fakePwdLabel;
    private ImageView captureIcon;
    private ImageView accountSafeTip;
    private ImageView shakeIcon;

    /**
     * Taken from the launching intent; becomes true after a successful fake-account creation
     * result.
     */
    private boolean hasFakeAccount;
    /**
     * Mirrors the "intent_is_capture" preference; every change to it is committed right away.
     */
    private boolean captureEnabled;
    private boolean shakeEnabled;
    /**
     * Null or empty means no phone is bound; replaced by a non-empty number returned under request
     * 106.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_and_safe);
        hasFakeAccount = getIntent().getBooleanExtra("intent_has_fake_account", false);
        phoneNumber = getIntent().getStringExtra("intent_phonenum");
        captureEnabled = mPreferences.getBoolean("intent_is_capture", false);

        shakeEnabled = mPreferences.getBoolean("shake_to_calc", false);
        // bindViews uses toolbar_iv_left and toolbar_title, so it runs after setToolBar.
        setToolBar();
        bindViews();
        setClickListeners();
        // Icons are drawn once from the loaded preference values; later changes redraw them from
        // the click handlers.
        refreshCaptureIcon();
        //摇一摇计算
        refreshShakeIcon();

    }

    private void bindViews() {
        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_title.setText(R.string.account_safe);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phonenum);
        realPwdLayout = (RelativeLayout) findViewById(R.id.rl_real_pwd);
        fakePwdLayout = (RelativeLayout) findViewById(R.id.rl_fake_pwd);
        sysLogLayout = (RelativeLayout) findViewById(R.id.rl_sys_log);
        captureLayout = (RelativeLayout) findViewById(R.id.rl_intrusion_capture);
        captureRecordLayout = (RelativeLayout) findViewById(R.id.rl_intrusion_capture_record);
        //摇一摇计算
        shakeLayout = (RelativeLayout) findViewById(R.id.rl_shake_to_calc);
        phoneLabel = (TextView) findViewById(R.id.tv_phonenum_text);
        phoneNumberText = (TextView) findViewById(R.id.tv_phonenum);
        realPwdLabel = (TextView) findViewById(R.id.tv_real_pwd_text);
        fakePwdLabel = (TextView) findViewById(R.id.tv_fake_pwd_text);

        captureIcon = (ImageView) findViewById(R.id.iv_intrusion_capture);
        accountSafeTip = (ImageView) findViewById(R.id.iv_account_safe_tip);
        //摇一摇计算
        shakeIcon = (ImageView) findViewById(R.id.iv_shake_to_calc);

        // The fake-password row reads as edit when an account exists, otherwise as create.
        fakePwdLabel.setText(hasFakeAccount ? R.string.edit_fake_pwd : R.string.set_fake_account);
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneLabel.setText(R.string.change_phonenum);
            // Keeps the first three and last four digits: "13812345678" is shown as "138****5678".
            phoneNumberText.setText(phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(phoneNumber.length() - 4));
            phoneNumberText.setVisibility(View.VISIBLE);
            //绑定过手机
            accountSafeTip.setVisibility(View.GONE);


        } else {
            phoneLabel.setText(R.string.bind_phonenum);
            phoneNumberText.setVisibility(View.GONE);
            //没有绑定过手机
            accountSafeTip.setVisibility(View.VISIBLE);
        }

    }

    private void setClickListeners() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A synthetic back key press goes through onKeyDown, so the arrow takes the same
                // path as the hardware back key.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });
        //验证手机号
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isNetworkAvailable(mContext)) {
                    AppUtil.showNetworkUnavailable(mContext);
                    return;
                }
                Intent intent = new Intent(mContext, PhoneRegisterActivity.class);
                // Passes the current number, which is null or empty when none is bound; a changed
                // number returns under request 106.
                intent.putExtra("intent_phonenum", phoneNumber);
                startActivityForResult(intent, 106);
            }
        });
        //设置 修改 真密码
        realPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isNetworkAvailable(mContext)) {
                    AppUtil.showNetworkUnavailable(mContext);
                    return;
                }

                // Type 3 opens the calculator screen for changing the real password; no result is
                // expected.
                Intent intent = new Intent(mContext, CalcActivity.class);

                intent.putExtra("intent_type", 3);//修改 真密码
                startActivity(intent);
            }
        });
        //设置 修改 假密码
        fakePwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isNetworkAvailable(mContext)) {
                    AppUtil.showNetworkUnavailable(mContext);
                    return;
                }
                Intent intent = new Intent(mContext, CalcActivity.class);
                //	已经设置过账户
                if (hasFakeAccount) {
                    intent.putExtra("intent_type", 4);//修改假帐号或者密码
                    startActivity(intent);
                } else {
                    intent.putExtra("intent_type", 2);//创建假帐号
                    startActivityForResult(intent, 105);
                }
            }
        });

        captureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning capture off needs no check and takes effect at once.
                if (captureEnabled) {
                    captureEnabled = false;
                    mPreferences.edit().putBoolean("intent_is_capture", captureEnabled).commit();
                    refreshCaptureIcon();
                } else {
                    // From Android M on, the camera permission is requested at runtime; granting
                    // turns capture on and denial stores it off.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Acp.getInstance(MySafeActivity.this.mContext).request((new AcpOptions.Builder()).setPermissions(new String[]{"android.permission.CAMERA"}).setDeniedMessage(MySafeActivity.this.mContext.getString(R.string.denied_msg_camera)).setRationalMessage(MySafeActivity.this.mContext.getString(R.string.ration_msg_camera)).build(), new AcpListener() {
                            @Override
                            public void onGranted() {
                                captureEnabled = true;
                                mPreferences.edit().putBoolean("intent_is_capture", captureEnabled).commit();
                                refreshCaptureIcon();
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                captureEnabled = false;
                                mPreferences.edit().putBoolean("intent_is_capture", captureEnabled).commit();
                                refreshCaptureIcon();

                            }
                        });
                    } else {
                        // Below M, opening and releasing the camera tests that it is usable; a
                        // RuntimeException leaves capture off.
                        try {
                            Camera camera = Camera.open();
                            camera.release();
                            captureEnabled = true;
                        } catch (RuntimeException e) {
                            captureEnabled = false;
                        }
                        mPreferences.edit().putBoolean("intent_is_capture", captureEnabled).commit();
                        refreshCaptureIcon();
                    }
                }
            }
        });
        //摇一摇计算
        shakeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the stored shake switch, commits it and redraws the icon.
                shakeEnabled = !shakeEnabled;
                mPreferences.edit().putBoolean("shake_to_calc", shakeEnabled).commit();
                refreshShakeIcon();
                onResume();
            }
        });

        captureRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen with recorded intrusion captures; it is reachable whether
                // capture is on or off.
                Intent intent = new Intent(mContext, CameraRecActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the on or off drawable to match captureEnabled; it is called after every change to
     * that field.
     */
    private void refreshCaptureIcon() {
        if (captureEnabled) {
            captureIcon.setImageResource(R.drawable.ico_turn_on);
        } else {
            captureIcon.setImageResource(R.drawable.ico_turn_off);
        }
    }

    /**
     * 摇一摇计算
     */
    private void refreshShakeIcon() {
        if (shakeEnabled) {
            shakeIcon.setImageResource(R.drawable.ico_turn_on);
        } else {
            shakeIcon.setImageResource(R.drawable.ico_turn_off);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results change nothing on this screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 106:
                    if (data != null) {
                        String number = data.getStringExtra("intent_phonenum");
                        // An empty returned number keeps whatever was displayed and stored before.
                        if (!TextUtils.isEmpty(number)) {
                            phoneNumber = number;
                            // Uses the same three-plus-four masking as bindViews, and also clears
                            // the unbound-phone tip.
                            phoneNumberText.setText(phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(phoneNumber.length() - 4));
                            phoneLabel.setText(R.string.change_phonenum);
                            phoneNumberText.setVisibility(View.VISIBLE);
                            accountSafeTip.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 105:
                    // After creation succeeds, later taps on the fake-password row take the edit
                    // path with type 4.
                    hasFakeAccount = true;
                    fakePwdLabel.setText(R.string.edit_fake_pwd);
                    break;
            }
        }
    }
}
