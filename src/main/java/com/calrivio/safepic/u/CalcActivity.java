/*
 * Key taps build an expression string that is shown in the process line. "=" either runs the
 * password set-up steps chosen by intent_type or, in plain calculator mode, tries a login with a
 * digit-only entry and calculates it as well. Server replies arrive through HttpUtils callbacks,
 * and a successful login stores the account and replaces the open screens with a new
 * MainTabActivity. A failed plain-mode login may take a front-camera photo, which is saved in app
 * storage and recorded as a CaptureInfoDB row.
 */
package com.calrivio.safepic.u;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.b.CaptureInfoDB;
import com.calrivio.safepic.b.RecordInfo;
import com.calrivio.safepic.b.UserInfo;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.conf.MyApplication;
import com.calrivio.safepic.util.AppUtil;
import com.calrivio.safepic.util.CodecUtils;
import com.calrivio.safepic.util.HttpCallback;
import com.calrivio.safepic.util.HttpUtils;
import com.calrivio.safepic.util.TokenUtil;
import com.calrivio.safepic.uuid.DeviceIdUtil;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The calculator, and the lock in front of the vault: a password is typed as digits and sent with
 * "=". By intent_type: 0 new user, 1 device login, 2 create the fake account, 3 change the real
 * password, 4 change the fake account's password; without it, the real password opens the vault and
 * the fake one the decoy account.
 */
public class CalcActivity extends BaseActivity {
    private static final int[] DIGIT_KEYS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
    private static final int[] OPERATION_KEYS = {R.id.btn_add, R.id.btn_sub, R.id.btn_mul, R.id.btn_div, R.id.btn_equal};
    /**
     * Indexed by the soundType preference; index 0 stands for no sound, and types 3 and 4 use the
     * same file, with 4 played faster.
     */
    private static final int[] SOUNDS = {0, R.raw.tap, R.raw.touch, R.raw.one, R.raw.one, R.raw.dingding, R.raw.tata, R.raw.piano_0};

    /**
     * -1 when the intent carries no intent_type, else 0 to 4; showTip indexes with it plus one.
     */
    private int intentType;
    private TextView processView, resultView, tipView;
    private final StringBuilder input = new StringBuilder();
    private final List<String> records = new ArrayList<>();
    private ArrayAdapter<String> recordAdapter;
    /**
     * The first entry of a new password during set-up, kept until the second entry matches or
     * differs.
     */
    private String firstPassword;
    private SoundPool soundPool;
    private int soundId;
    private int soundType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc);
        intentType = getIntent().getIntExtra("intent_type", -1);
        processView = (TextView) findViewById(R.id.tv_process);
        resultView = (TextView) findViewById(R.id.tv_result);
        tipView = (TextView) findViewById(R.id.tv_tip);
        recordAdapter = new ArrayAdapter<>(this, R.layout.item_calc_record, records);
        ((ListView) findViewById(R.id.lv_record)).setAdapter(recordAdapter);
        showTip(R.string.calc_tip_none, R.string.calc_tip_new, R.string.calc_tip_device, R.string.calc_tip_fake, R.string.calc_tip_real, R.string.calc_tip_fake);

        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyFeedback();
                onKey(v.getId(), ((TextView) v).getText().toString());
            }
        };
        for (int id : DIGIT_KEYS) findViewById(id).setOnClickListener(keyListener);
        for (int id : OPERATION_KEYS) findViewById(id).setOnClickListener(keyListener);
        for (int id : new int[]{R.id.btn_dot, R.id.btn_clear, R.id.btn_del}) findViewById(id).setOnClickListener(keyListener);

        // The chosen skin colour paints the operation keys, "=" included.
        int skinColor = mPreferences.getInt("skinSelectColor", getResources().getColor(R.color.btn_operation_color));
        for (int id : OPERATION_KEYS) findViewById(id).setBackgroundColor(skinColor);
        soundType = mPreferences.getInt("soundType", 1);
        // Types outside 1 to 7 leave soundPool null, which silences keyFeedback.
        if (soundType > 0 && soundType < SOUNDS.length) {
            soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
            soundId = soundPool.load(this, SOUNDS[soundType], 1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyApplication.getInstance().cameBackFromBackground(); // the calculator is the lock itself
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundPool != null) soundPool.release();
    }

    private void showTip(int... tips) {
        // The six resources follow intent_type -1 to 4; e.g. intent_type 2 picks the fourth,
        // calc_tip_fake.
        tipView.setText(tips[intentType + 1]);
    }

    private void keyFeedback() {
        if (soundPool != null) soundPool.play(soundId, 1, 1, 0, 0, soundType == 4 ? 1.5f : 1f);
        if (mPreferences.getBoolean("is_vibrate", false)) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(30);
        }
    }

    private void onKey(int id, String text) {
        if (id == R.id.btn_clear) {
            input.setLength(0);
            resultView.setText("");
        } else if (id == R.id.btn_del) {
            // Delete on an empty input does nothing.
            if (input.length() > 0) input.setLength(input.length() - 1);
        } else if (id == R.id.btn_equal) {
            onEqual();
            return;
        } else if (id == R.id.btn_dot || isDigitKey(id)) {
            input.append(text);
        } else if (input.length() > 0 && "+-×÷".indexOf(input.charAt(input.length() - 1)) < 0) {
            input.append(text);
        }
        processView.setText(input);
    }

    private static boolean isDigitKey(int id) {
        for (int digit : DIGIT_KEYS) if (digit == id) return true;
        return false;
    }

    private void onEqual() {
        String typed = input.toString();
        if (typed.isEmpty()) return;
        // A password is four or more digits only; e.g. 1234 qualifies, while 12.5 and 123 do not.
        boolean isPassword = typed.matches("\\d{4,}");
        if (intentType >= 0) {
            // In set-up modes the entry is cleared at once and never calculated.
            input.setLength(0);
            processView.setText("");
            if (!isPassword) {
                AppUtil.showToast(mContext, R.string.calc_password_rule);
            } else if (firstPassword == null && intentType != 1) {
                firstPassword = typed;
                tipView.setText(R.string.calc_tip_again);
            } else if (intentType != 1 && !firstPassword.equals(typed)) {
                firstPassword = null;
                AppUtil.showToast(mContext, R.string.calc_password_differ);
                // A mismatch restarts the two-entry sequence from its first prompt.
                showTip(R.string.calc_tip_none, R.string.calc_tip_new, R.string.calc_tip_device, R.string.calc_tip_fake, R.string.calc_tip_real, R.string.calc_tip_fake);
            } else if (intentType == 0 || intentType == 1) {
                login(intentType == 0 ? "XMRegister.ashx" : "XMLogin.ashx", typed);
            } else {
                setPassword(typed);
            }
            return;
        }
        // Login is tried only when a token is saved, that is, when an account has signed in
        // before; the entry is still calculated, so the screen acts like a plain calculator either
        // way.
        if (isPassword && !TextUtils.isEmpty(mPreferences.getString(AppConfig.KEY_USER_TOKEN, ""))) {
            login("XMLogin.ashx", typed);
        }
        calculate(typed);
    }

    private void calculate(String expression) {
        // A trailing operator is dropped; e.g. "12+" is worked out as "12".
        if ("+-×÷".indexOf(expression.charAt(expression.length() - 1)) >= 0) {
            expression = expression.substring(0, expression.length() - 1);
        }
        RecordInfo record = new RecordInfo(mContext, expression, expression);
        String result = record.getCalcResult() + record.getCalcResultSuffix();
        records.add(0, record.getCalcProcess() + " = " + result);
        recordAdapter.notifyDataSetChanged();
        resultView.setText(result);
        input.setLength(0);
        // A result other than the error text is put back as plain digits so that the next keys
        // continue from it; BigDecimal's toPlainString turns a form like 1E+3 into 1000.
        if (!result.equals(getString(R.string.calc_error))) input.append(new BigDecimal(result).toPlainString());
        processView.setText(input);
    }

    /** Register (new user) or log in; the reply's account becomes the signed-in one. */
    private void login(String api, final String password) {
        long timestamp = new Date().getTime();
        String imei = CodecUtils.encode(DeviceIdUtil.getDeviceId());
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", timestamp + "");
        params.put("imei", imei);
        params.put("account", mPreferences.getString(AppConfig.KEY_LOGIN_ACCOUNT, ""));
        // The password is sent as a TokenUtil token, not as typed; the token field binds the
        // timestamp to the encoded device id.
        params.put("pwd", TokenUtil.createToken(password));
        params.put("token", TokenUtil.createToken(timestamp + "", imei));
        HttpUtils.post(mContext, api, params, new HttpCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("code") > 0) {
                        signIn(json.getJSONObject("result"), json.getJSONObject("ext"));
                        return;
                    }
                    // Server refusals and unreadable replies are shown only in set-up modes, so
                    // the plain calculator gives no sign that a login was tried.
                    if (intentType >= 0) AppUtil.showToast(mContext, json.optString("des"));
                } catch (Exception e) {
                    if (intentType >= 0) AppUtil.showToast(mContext, R.string.connct_error);
                }
                // Reached after any failed login or unreadable reply, because a successful one
                // returned above.
                if (intentType < 0 && mPreferences.getBoolean("intent_is_capture", false)) capture();
            }
        });
    }

    private void signIn(JSONObject result, JSONObject ext) {
        UserInfo user = com.alibaba.fastjson.JSON.parseObject(result.toString(), UserInfo.class);
        // Only one UserInfo row is kept: the previous account's row is deleted first.
        DataSupport.deleteAll(UserInfo.class);
        user.save();
        // Token and session both take the reply's Session; commit writes synchronously, so the
        // next screen reads the new values.
        mPreferences.edit().putString(AppConfig.KEY_USER_ID, user.getUserID())
                .putString(AppConfig.KEY_USER_TOKEN, ext.optString("Session"))
                .putString(AppConfig.KEY_LOGIN_SESSION, ext.optString("Session"))
                .putString(AppConfig.KEY_LOGIN_ACCOUNT, ext.optString("Account"))
                .putInt(AppConfig.USER_VIP_KEY, user.getUserVip()).commit();
        // An open MainTabActivity is finished first so that the new one starts with the new
        // account's preferences.
        if (MainTabActivity.getInstance() != null) MainTabActivity.getInstance().finish();
        startActivity(new Intent(mContext, MainTabActivity.class));
        if (StartActivity.getInstance() != null) StartActivity.getInstance().finish();
        finish();
    }

    /** 2 and 4 set the fake account's password, 3 the real one. */
    private void setPassword(String password) {
        long timestamp = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", timestamp + "");
        params.put("userid", mUserId);
        params.put("kind", intentType == 3 ? "1" : "2");
        params.put("pwd", TokenUtil.createToken(password));
        // The token binds the timestamp to the user id, as login does with the device id.
        params.put("token", TokenUtil.createToken(timestamp + "", mUserId));
        HttpUtils.post(mContext, "XMSetPassword.ashx", params, new HttpCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    AppUtil.showToast(mContext, json.optString("des"));
                    if (json.optInt("code") > 0) {
                        // Only creation of the fake account (2) reports RESULT_OK to the opening
                        // screen; a failure leaves this screen open for another try.
                        if (intentType == 2) setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    AppUtil.showToast(mContext, R.string.connct_error);
                }
            }
        });
    }

    /** A photo from the front camera of whoever typed a wrong password. */
    private void capture() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Only the first front camera is used; with none, nothing is taken.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) continue;
            final Camera camera = Camera.open(i);
            try {
                // The camera needs a running preview before takePicture; a SurfaceTexture that is
                // never shown serves as its target.
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.startPreview();
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera cam) {
                        saveCapture(data);
                        cam.release();
                    }
                });
            } catch (IOException | RuntimeException e) {
                // On any set-up failure the camera is freed at once; otherwise the picture
                // callback frees it after saving.
                camera.release();
            }
            return;
        }
    }

    private void saveCapture(byte[] data) {
        long time = new Date().getTime();
        // Photos go to a capture folder in app-private storage, each named by its capture time in
        // milliseconds.
        File dir = new File(getFilesDir(), "capture");
        dir.mkdirs();
        File file = new File(dir, time + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A null picture still leaves an empty file and a row.
            if (data != null) out.write(data);
        } catch (IOException e) {
            // A failed write adds no database row.
            return;
        }
        CaptureInfoDB row = new CaptureInfoDB();
        row.setPath(file.getAbsolutePath());
        row.setTime(time);
        row.setName(file.getName());
        row.save();
    }
}
