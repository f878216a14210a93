/*
 * Lets a user either log in with a phone number and an SMS code (when "intent_type" is 2) or bind
 * or change the account's phone number (any other value). Text watchers put spaces into the phone
 * field as the user types. They enable the get-code button only for 11 digits while the countdown
 * is idle, and the submit button only when both fields hold text. Each button click copies the
 * field values into the phone and code fields before calling requestSmsCode, loginByCode or
 * bindPhone. Each of those posts timestamped, token-signed parameters and reads the JSON "code"
 * reply the same way: positive is success, -999 means the reply could not be parsed, anything else
 * shows "des". Both the toolbar arrow and the hardware back key go through onKeyDown, which asks
 * for confirmation when either field has input.
 */
package com.calrivio.safepic.u;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.util.AppUtil;
import com.calrivio.safepic.util.CodeCountdown;
import com.calrivio.safepic.util.CodecUtils;
import com.calrivio.safepic.util.HttpCallback;
import com.calrivio.safepic.util.HttpUtils;
import com.calrivio.safepic.util.TokenUtil;
import com.calrivio.safepic.uuid.DeviceIdUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PhoneRegisterActivity extends BaseActivityForPrivacy {
    /**
     * Read in onCreate from the "intent_type" extra with default 0; only the value 2 selects
     * login, and every other value takes the bind/change path.
     */
    private int intentType; // 0：用户注册or修改手机号码；2：登录;

    private EditText phoneEditText;
    private EditText codeEditText;
    private Button submitButton;
    private Button getCodeButton;
    private TextView forgetPwdText;

    /**
     * Holds the number with spaces removed, captured on each button click; the request methods
     * read this field, so it must be set before they run.
     */
    private String phone = "";
    private String code = "";

    /**
     * Sent to the server as "otype" when requesting a code; derived from intentType in initViews.
     */
    private int smsType; // 0 注册（绑定）;1 登录
    /**
     * Null when the caller passes no "intent_phonenum" extra; TextUtils.isEmpty treats that like
     * an empty string, which selects the bind title.
     */
    private String oldPhone = "";
    private ProgressDialog progressDialog = null;
    /**
     * Taken from CodeCountdown.getInstance() instead of being constructed here; this activity
     * attaches its listener in initListeners and detaches it in onDestroy.
     */
    private CodeCountdown countdown;
    private static long countdownSeconds = 30; // 验证码重发时间,单位为秒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phonenum);
        setToolBar();

        // intentType must be read before initViews, which picks the title, button text and smsType
        // from it.
        intentType = getIntent().getIntExtra("intent_type", 0); // 默认0,2登录
        oldPhone = getIntent().getStringExtra("intent_phonenum");

        // initViews must run before initListeners, because the listeners dereference the views and
        // the countdown that initViews assigns.
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops later countdown callbacks from updating this destroyed
        // activity's button.
        countdown.setListener(null);
    }
    @Override
    public void forPrivacy(){
        // In login mode the base class's privacy handling is skipped; the other modes defer to it.
        if(intentType == 2){
            return;
        }
        super.forPrivacy();
    }
    private void initViews() {
        toolbar_iv_left.setVisibility(View.VISIBLE);

        countdown = CodeCountdown.getInstance();
        phoneEditText = (EditText) findViewById(R.id.et_phonenum);
        codeEditText = (EditText) findViewById(R.id.et_code);
        submitButton = (Button) findViewById(R.id.btn_change_phonenum);
        getCodeButton = (Button) findViewById(R.id.btn_get_code);
        forgetPwdText = (TextView) findViewById(R.id.tv_forget_pwd);

        // Both buttons start disabled; only the text watchers and countdown callbacks enable them.
        getCodeButton.setEnabled(false);
        submitButton.setEnabled(false);
        if (intentType == 2) { // 手机号码登录
            toolbar_title.setText(R.string.phone_login);
            submitButton.setText(R.string.login);
            forgetPwdText.setVisibility(View.VISIBLE);
            smsType = 1;
        } else { // 修改手机号码 或者 绑定
            smsType = 0;
            // A non-empty old number means the user is changing a phone number; otherwise one is
            // being bound for the first time.
            if (!TextUtils.isEmpty(oldPhone)) {
                toolbar_title.setText(R.string.change_phonenum);
            } else {
                toolbar_title.setText(R.string.bind_phonenum);
            }
            submitButton.setText(R.string.confirm);
            forgetPwdText.setVisibility(View.GONE);
        }
    }



    private void initListeners() {
        codeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @SuppressWarnings("unused")
            @Override
            public void afterTextChanged(Editable s) {
                String codeStr = s.toString();
                // Unlike the phone watcher, this only checks that the phone field is non-empty,
                // not that it holds 11 digits.
                if (!TextUtils.isEmpty(codeStr)
                        && !TextUtils.isEmpty(phoneEditText.getText()
                        .toString())) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A count of 1 means one character was typed. Example: typing the fourth digit of
                // "1381" gives length 4, rewritten as "138 1" with the cursor at 5; the eighth
                // digit gives "138 12345" (length 9), rewritten as "138 1234 5". The result is a
                // 3-4-4 layout of 13 characters. The setText call re-enters this method with count
                // equal to the new length (5 or 10), so neither branch fires again.
                if (count == 1) {
                    if (s.length() == 4) {
                        phoneEditText.setText(s.subSequence(0, 3) + " "
                                + s.charAt(3));
                        // 控制光标在最后
                        phoneEditText.setSelection(5);
                    }
                    if (s.length() == 9) {
                        phoneEditText.setText(s.subSequence(0, 8) + " "
                                + s.charAt(8));
                        // 控制光标在最后
                        phoneEditText.setSelection(10);
                    }
                } else if (count == 0) {
                    if (s.length() == 4) {
                        phoneEditText.setText(s.subSequence(0, s.length() - 1));
                        // 控制光标在最后
                        phoneEditText.setSelection(3);
                    }
                    if (s.length() == 9) {
                        phoneEditText.setText(s.subSequence(0, s.length() - 1));
                        // 控制光标在最后
                        phoneEditText.setSelection(8);
                    }
                }
            }

            @SuppressWarnings("unused")
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are stripped so the 11-digit check counts digits only; a fully formatted
                // 13-character entry passes.
                String phoneStr = s.toString().replace(" ", "").trim();
                if (!TextUtils.isEmpty(phoneStr) && phoneStr.length() == 11) {
                    // While the countdown is running, the get-code button stays disabled even when
                    // the number is complete; onFinish enables it again.
                    if (countdown.isFinished()) {
                        getCodeButton.setEnabled(true);
                    } else {
                        getCodeButton.setEnabled(false);
                    }
                } else {
                    getCodeButton.setEnabled(false);
                }

                if (!TextUtils.isEmpty(phoneStr) && phoneStr.length() == 11
                        && !TextUtils.isEmpty(codeEditText.getText().toString())) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrow builds a back-key press so it shares the same confirm-or-finish logic
                // as the hardware back key.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces inserted by the formatter are removed before the number is stored; the
                // trim check also rejects input made only of whitespace.
                PhoneRegisterActivity.this.phone = phoneEditText.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(PhoneRegisterActivity.this.phone.trim())) {
                    AppUtil.showToast(mContext,R.string.input_phonenum);
                    return;
                }
                requestSmsCode(); // 获取验证码
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneRegisterActivity.this.phone = phoneEditText.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(PhoneRegisterActivity.this.phone.trim())) {
                    AppUtil.showToast(mContext,R.string.input_phonenum);
                    return;
                }
                // The code is stored untrimmed; trim is used only for the emptiness check.
                PhoneRegisterActivity.this.code = codeEditText.getText().toString();
                if (TextUtils.isEmpty(PhoneRegisterActivity.this.code.trim())) {
                    AppUtil.showToast(mContext,R.string.input_code);
                    return;
                }
                if (intentType == 2) { // 手机登录
                    loginByCode();
                } else {
                    bindPhone(); // 绑定或者修改手机
                }
            }
        });

        forgetPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a web page in WebViewActivity with the encoded device id, the current
                // timestamp and a token built from both, all added as query parameters.
                long time = new Date().getTime();
                String IMEI = CodecUtils.encode(DeviceIdUtil
                        .getDeviceId());
                String token = TokenUtil.createToken(time + "", IMEI);
                StringBuilder sb = new StringBuilder();
                sb.append("https://app.example/safe.html").append("?IMEI=")
                        .append(IMEI).append("&").append("timestamp=")
                        .append(time).append("&").append("token=").append(token);
                Intent it = new Intent(mContext, WebViewActivity.class);
                it.putExtra("intent_url", sb.toString());
                startActivity(it);
            }
        });

        countdown.setListener(new CodeCountdown.CountdownListener() {

            @Override
            public void onTick(final long millisUntilFinished) {
                // runOnUiThread makes sure the button updates happen on the UI thread, whichever
                // thread the countdown calls from.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The remaining value is appended exactly as received, followed by a
                        // double-quote character. The button is disabled again on every tick.
                        getCodeButton
                                .setText(getResources().getString(
                                        R.string.send_again)
                                        + millisUntilFinished + "\"");
                        getCodeButton.setEnabled(false);
                    }
                });
            }

            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The label is reset and the button enabled without checking whether the
                        // phone field still holds 11 digits.
                        getCodeButton.setText(getResources().getString(
                                R.string.get_code));
                        getCodeButton.setEnabled(true);
                    }
                });
            }
        });

    }

    /**
     * Requests an SMS code for the stored phone; the token is built from the timestamp and the
     * phone number.
     */
    private void requestSmsCode() {
        // 获取验证码
        long time = new Date().getTime();
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", "" + time);
        params.put("phone", phone);
        params.put("otype", smsType + "");
        params.put("token", TokenUtil.createToken("" + time, phone));
        HttpUtils.post(mContext, "XMSetMobileCode.ashx", params,
                new HttpCallback() {
                    @Override
                    public void onResult(String responseStr) {
                        // -999 is a sentinel that survives only if parsing throws, for example on
                        // a null or non-JSON reply. A reply with no "code" key gets the default of
                        // 1 and counts as success: "{}" starts the countdown. {"code":0,"des":"x"}
                        // shows "x", and code 0 with an empty "des" shows nothing.
                        int resultCode = -999;
                        String des = "";
                        try {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(responseStr);
                                resultCode = jsonObject.optInt("code", 1);
                                des = jsonObject.optString("des");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            if (resultCode > 0) {
                                // On success the button is disabled and a countdownSeconds-long
                                // countdown starts; onTick keeps the button disabled until
                                // onFinish.
                                getCodeButton.setEnabled(false);
                                countdown
                                        .start(countdownSeconds);
                            } else if (resultCode == -999) { // 连接服务器失败
                                AppUtil.showToast(mContext,
                                        R.string.connct_error);
                            } else if (!TextUtils.isEmpty(des)) {
                                showMessageDialog(des);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Binds the stored phone and code to the current user. Unlike the other requests, the token
     * here is built from the timestamp and mUserId rather than the phone.
     */
    private void bindPhone(){
        //绑定手机号码
        long time = new Date().getTime();
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", "" + time);
        params.put("userid", mUserId);
        params.put("phone", phone);
        params.put("code", code);
        params.put("token", TokenUtil.createToken("" + time, mUserId));
        HttpUtils.post(mContext, "XMBindMobile.ashx", params,
                new HttpCallback() {
                    @Override
                    public void onResult(String responseStr) {
                        int resultCode = -999;
                        String des = "";
                        try {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(responseStr);
                                resultCode = jsonObject.optInt("code", 1);
                                des = jsonObject.optString("des");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // On success the new number goes back to the caller under
                            // "intent_phonenum", the same key onCreate reads as the old number.
                            if (resultCode > 0) {
                                Intent intent = new Intent();
                                intent.putExtra("intent_phonenum", phone);
                                PhoneRegisterActivity.this.setResult(
                                        RESULT_OK, intent);
                                finish();
                            } else if (resultCode == -999) {
                                AppUtil.showToast(mContext,
                                        R.string.connct_error);
                            } else if (!TextUtils.isEmpty(des)) {
                                showMessageDialog(des);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Verifies the code for login. Along with phone and code, it sends the encoded device id, user
     * id, build brand and model, SDK level and app version name. The token covers the timestamp,
     * phone and encoded device id, and "clientid" is always "2".
     */
    private void loginByCode() {
        long time = new Date().getTime();
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", "" + time);
        params.put("phone", phone);
        params.put("code", code);
        String IMEI = CodecUtils.encode(DeviceIdUtil.getDeviceId());
        params.put("imei", IMEI);
        params.put("userid", mUserId);
        params.put("token", TokenUtil.createToken(time + "", phone, IMEI));
        params.put("clientid", "2");
        params.put("clientbrand", Build.BRAND);
        params.put("clientmodel", Build.MODEL);
        params.put("os", Build.VERSION.SDK_INT + "");
        params.put("versionid", AppUtil.getVersionName(mContext));
        HttpUtils.post(mContext, "XMVailCode.ashx", params,
                new HttpCallback() {
                    @Override
                    public void onResult(String responseStr) {
                        int resultCode = -999;
                        String des = "";
                        try {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(responseStr);
                                resultCode = jsonObject.optInt("code", 1);
                                des = jsonObject.optString("des");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Successful login opens CalcActivity with intent_type 1 and closes
                            // this screen.
                            if (resultCode > 0) {
                                //login success
                                Intent it = new Intent(mContext,
                                        CalcActivity.class);
                                it.putExtra("intent_type", 1);
                                startActivity(it);
                                finish();
                            } else if (resultCode == -999) {
                                // Reached only when the reply could not be parsed, which is
                                // reported as a connection error.
                                AppUtil.showToast(mContext, R.string.connct_error);
                            } else if (!TextUtils.isEmpty(des)) {
                                showMessageDialog(des);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Only the first back event is handled here (repeat count 0); held-key repeats and other
        // keys fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Both fields empty after trimming means there is nothing to lose, so the screen
            // closes without asking.
            if (phoneEditText.getText().toString().trim().equals("")
                    && codeEditText.getText().toString().trim().equals("")) {
                // 若手机号码或者验证码其中一者有输入则提示；否则直接退出
                finish();
            } else {
                showCancelDialog();
            }
            // The keyboard is hidden on both paths, whether the screen finishes or the dialog
            // opens.
            AppUtil.hideKeyboard(this);
            // Returning true consumes the event, so the default back handling never also finishes
            // the activity.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Shows a server message with one confirm button that only dismisses the dialog.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder builder = AppUtil.createDialogBuilder(mContext);
        builder.setMessage(message).setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Confirming dismisses the dialog and closes the screen; cancelling only dismisses it and
     * leaves the typed input in place.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = AppUtil.createDialogBuilder(mContext);
        builder.setMessage(R.string.dialog_register_cancel)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        builder.create().show();
    }
}
