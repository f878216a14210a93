/*
 * Runs the entry screen. Once checkSignature passes, it stores the static instance, saves the
 * launching component's class name, initialises DeviceIdUtil and asks the server for upload
 * settings. If a user token is already stored, it goes straight to CalcActivity and finishes.
 * Otherwise the new-user tap and the login popup's three choices each start a different screen.
 * requestServerStamp runs in both cases, and its callback writes encrypted upload values into the
 * shared preferences.
 */
package com.calrivio.safepic.u;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.allv.popup.LoginPopupWindow;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.uuid.DeviceIdUtil;
import com.calrivio.safepic.util.CodecUtils;
import com.calrivio.safepic.util.HttpCallback;
import com.calrivio.safepic.util.HttpUtils;
import com.calrivio.safepic.util.SignatureVerifier;
import com.calrivio.safepic.util.TokenUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 启动创建新账号或者登录的页面
 */
public class StartActivity extends BaseActivity {

	private TextView newUserText;
	private TextView loginText;
	private LoginPopupWindow loginPopup;
	private String userToken;

	/**
	 * Set in onCreate only after the signature check and cleared in onDestroy. getInstance
	 * therefore returns null before creation, after destruction, or when the check failed.
	 */
	private static StartActivity instance ;

	public static StartActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		// A failed check finishes the activity before the instance, preferences or listeners are
		// set up.
		if (!SignatureVerifier.checkSignature(StartActivity.this, getPackageName())) {
			finish();
			return;
		}

		instance = StartActivity.this;

		userToken = mPreferences.getString(AppConfig.KEY_USER_TOKEN, "");

		// Stores the class name of the component that launched this activity under
		// launcher_classname.
		mPreferences.edit().putString("launcher_classname", getIntent().getComponent().getClassName()).commit();

		initViews();

		setListeners();

		// DeviceIdUtil is initialised here, before any tap can reach getDeviceId in the
		// forgotten-password branch.
		DeviceIdUtil.init(mContext);

		requestServerStamp();

		// A non-empty stored token skips this screen. Logout in SettingActivity blanks the token,
		// so the user lands here again.
		if (!TextUtils.isEmpty(userToken)) {
			startActivity(new Intent(mContext, CalcActivity.class));
			finish();
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null ;
	}

	private void initViews() {
		loginText = (TextView) findViewById(R.id.tv_login);
		newUserText = (TextView) findViewById(R.id.tv_new_user);
	}

	private void setListeners() {
		newUserText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CalcActivity.class);
				// intent_type tells the started screen which path was chosen: 0 is new user here,
				// 1 is device login and 2 is phone login.
				intent.putExtra("intent_type", 0);
				startActivity(intent);
			}
		});

		loginText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginPopup = new LoginPopupWindow(mContext, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The popup is dismissed before any choice is handled.
						if (loginPopup != null) {
							loginPopup.dismiss();
						}
						Intent intent = new Intent();
						switch (v.getId()) {
						case R.id.ll_phone_login:
							intent.setClass(mContext, PhoneRegisterActivity.class);
							intent.putExtra("intent_type", 2);
							startActivity(intent);
							break;
						case R.id.ll_device_login:
							intent.setClass(mContext, CalcActivity.class);
							intent.putExtra("intent_type", 1);
							startActivity(intent);
							break;
						case R.id.ll_forget_pwd:
							// The forgotten-password page gets the encoded device id, the current
							// time in milliseconds, and a token from TokenUtil.createToken with
							// the time first and the encoded id second.
							Long tsForgetPwd = new Date().getTime();
							String imeiForgetPwd = CodecUtils.encode(DeviceIdUtil.getDeviceId());
							String urlForgetPwd = "https://app.example/safe.html?IMEI="
									+ imeiForgetPwd + "&timestamp=" + tsForgetPwd + "&token="
									+ TokenUtil.createToken("" + tsForgetPwd, imeiForgetPwd);
							Intent webIntent = new Intent(mContext, WebViewActivity.class);
							webIntent.putExtra("intent_url", urlForgetPwd);
							startActivity(webIntent);
							break;
						default:
							break;
						}
					}
				});
				loginPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	/**
	 * 请求服务器时间戳
	 */
	private void requestServerStamp() {
		// 获取服务器时间戳
		Long stamp = new Date().getTime();
		// Sends the current time, a token from createToken with an empty first argument and the
		// time second, and type 1.
		Map<String, String> param = new HashMap<String, String>();
		param.put("timestamp", "" + stamp);
		param.put("token", TokenUtil.createToken("", "" + stamp));
		param.put("type", "1");
		HttpUtils.request("https://route.app.example/GetServerStamp.ashx", param, new HttpCallback() {
			@Override
			public void onResult(String response) {

				try {
					JSONObject jsonObject = new JSONObject(response);
					// A missing code defaults to 1, so only an explicit code of zero or below
					// skips saving. A missing result object throws, and any parse failure is only
					// logged, so nothing is stored.
					int code = jsonObject.optInt("code", 1);
					if (code > 0) {
						JSONObject obj = jsonObject.getJSONObject("result");

						// Missing fields fall back to fixed defaults before encryption, so both
						// keys are always written whenever the code is positive.
						String upTokenPic = obj.optString("UpTokenPic", "http://jsjcc3.app.example/");
						String upTokenVideo = obj.optString("UpTokenVideo", "http://jsjcc3.app.example/");

						SharedPreferences.Editor editor = mPreferences.edit();

						editor.putString(AppConfig.KEY_UP_TOKEN_PIC, TokenUtil.encrypt(upTokenPic));
						editor.putString(AppConfig.KEY_UP_TOKEN_VIDEO, TokenUtil.encrypt(upTokenVideo));

						editor.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
