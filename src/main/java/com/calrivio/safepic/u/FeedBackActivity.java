/*
 * Collects feedback text and an optional contact and posts them, with the user id, a timestamp and
 * a token, to "XMAddUserAdvice.ashx". It then reports the server's reply. Submit is enabled only
 * while the content box is not empty. A positive code with a message opens a dialog that cannot be
 * cancelled and closes the screen; a negative code shows a toast.
 */
package com.calrivio.safepic.u;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.calrivio.safepic.R;
import com.calrivio.safepic.util.AppUtil;
import com.calrivio.safepic.util.HttpCallback;
import com.calrivio.safepic.util.HttpUtils;
import com.calrivio.safepic.util.TextUtil;
import com.calrivio.safepic.util.TokenUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivityForPrivacy {

	private EditText contentInput, contactInput;

	/**
	 * Copies of the two inputs, taken when Submit is pressed; submitFeedback reads these rather
	 * than the fields.
	 */
	private String content = "", contact = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		setToolBar();

		initViews();
		setListeners();
	}

	private void initViews() {
		toolbar_iv_left.setVisibility(View.VISIBLE);
		toolbar_tv_right.setText(R.string.submit);
		toolbar_tv_right.setEnabled(false);
		toolbar_tv_right.setVisibility(View.VISIBLE);

		contentInput = (EditText) findViewById(R.id.et_content);
		contactInput = (EditText) findViewById(R.id.et_contact);

		toolbar_title.setText(R.string.advice);
		contentInput.setHint(R.string.advice_hint);
	}

	private void setListeners() {

		contentInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Only the content box is watched, so an empty contact never disables Submit.
				if (!TextUtils.isEmpty(arg0.toString())) {
					toolbar_tv_right.setEnabled(true);
				} else {
					toolbar_tv_right.setEnabled(false);
				}
			}
		});

		toolbar_tv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				content = contentInput.getText().toString();
				contact = contactInput.getText().toString();
				submitFeedback();
			}
		});

		toolbar_iv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				KeyEvent e = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, e);
			}
		});
	}

	private void submitFeedback() {

		// Milliseconds since the epoch. The same reading is sent as the timestamp and passed to
		// createToken, so both come from one value.
		long timestamp = new Date().getTime();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", mUserId + "");

		params.put("timestamp", timestamp + "");
		params.put("content", TextUtil.encode(content));
		params.put("phone", TextUtil.encode(contact));
		params.put("token", TokenUtil.createToken(timestamp + "", mUserId));

		HttpUtils.post(mContext, "XMAddUserAdvice.ashx", params,new HttpCallback() {

			@Override
			public void onResult(String response) {
				// -999 marks a response that could not be parsed
				int errCode = -999;
				String msg = "";
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A reply with no "code" field counts as 1, which is treated as success.
					errCode = jsonObject.optInt("code", 1);

					msg = jsonObject.optString("des");
					// A positive code with an empty des shows nothing, and the screen stays open.
					if (errCode > 0 && !TextUtils.isEmpty(msg)) {
						showResultDialog(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Worked cases: a reply that cannot be parsed leaves -999 and shows the
				// connection-error toast; {"code":-2,"des":"busy"} shows the toast "busy"; a
				// negative code with an empty des shows nothing; code 0 shows nothing.
				if (errCode < 0) {
					if (errCode == -999) {
						AppUtil.showToast(mContext, R.string.connct_error);
					} else if (!TextUtils.isEmpty(msg)) {
						AppUtil.showToast(mContext, msg);
					}
				}
			}
		});
	}

	private void showResultDialog(String msg) {
		AppUtil.dismissDialog(FeedBackActivity.this);
		AlertDialog.Builder builder = AppUtil.createDialogBuilder(mContext);
		builder.setMessage(msg)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The dialog cannot be cancelled, so confirm is the only way out,
								// and it also finishes the activity.
								dialog.dismiss();
								finish();
							}
						}).setCancelable(false);
		builder.create().show();
	}

}
