/*
 * Asks the backend's version endpoint for the latest release and compares its number with the
 * installed versionCode. checkUpdate posts a timestamp and its token, and the asynchronous
 * callback parses the reply into a VersionInfo. A newer version opens a dialog whose confirm
 * button views DownUrl through an ACTION_VIEW intent. Failures and "already latest" are reported
 * by toast only when showLatest is set.
 */
package com.calrivio.safepic.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.calrivio.safepic.R;
import com.calrivio.safepic.b.VersionInfo;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the backend for the latest version (XMGetVersion). A newer one is offered for download
 * (its DownUrl in the browser); otherwise, when showLatest, the person is told this is the latest.
 */
public class UpdateChecker {
	/**
	 * When false, a failed reply or an up-to-date result shows nothing; only a newer version ever
	 * produces UI.
	 */
	private boolean showLatest;
	/**
	 * Used for the request, the package lookup, the toasts, the dialog and starting the download
	 * intent.
	 */
	private Context context;

	public UpdateChecker(boolean showLatest, Context context) {
		this.showLatest = showLatest;
		this.context = context;
	}

	public void checkUpdate() {
		long timestamp = new Date().getTime();
		Map<String, String> params = new HashMap<String, String>();
		params.put("phonetype", "1");
		params.put("timestamp", timestamp + "");
		// The token is the MD5 of the timestamp string alone, the same value sent as the timestamp
		// parameter.
		params.put("token", TokenUtil.createToken(timestamp + ""));
		HttpUtils.post(context, "XMGetVersion.ashx", params, new HttpCallback() {
			@Override
			public void onResult(String response) {
				VersionInfo version = null;
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject result = jsonObject.optJSONObject("result");
					// A non-positive code or a missing result object leaves version null, which is
					// handled the same way as a parse failure.
					if (jsonObject.optInt("code") > 0 && result != null) {
						version = new VersionInfo();
						version.setVersionNum(result.optInt("VersionNum"));
						version.setVersionName(result.optString("VersionName"));
						version.setDownUrl(result.optString("DownUrl"));
						version.setPhoneType(result.optInt("PhoneType"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (version == null) {
					if (showLatest) AppUtil.showToast(context, R.string.connct_error);
				} else if (version.getVersionNum() > getVersionCode()) {
					showUpdateDialog(version);
				} else if (showLatest) {
					AppUtil.showToast(context, R.string.update_none);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returning 0 makes any positive server VersionNum count as newer.
			return 0;
		}
	}

	private void showUpdateDialog(final VersionInfo version) {
		AlertDialog.Builder builder = AppUtil.createDialogBuilder(context);
		builder.setMessage(context.getString(R.string.update_new, version.getVersionName()))
				.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.getDownUrl()));
						// NEW_TASK lets the start succeed when context is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}
}
