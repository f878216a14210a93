/*
 * Builds the settings screen. onCreate reads the delete-after-upload flag and a share message,
 * binds the row views, then wires each row to a dialog, a child activity or a system intent. Sound
 * and skin rows start child screens with request codes 108 and 109, and onActivityResult refreshes
 * only the matching tip when the result is RESULT_OK. Clearing the cache first asks for storage
 * read permission, then runs clearAllCache on a worker thread and returns to the UI thread to
 * close the loading dialog. Logout blanks the stored session values and relaunches the app's
 * launch activity.
 */
package com.calrivio.safepic.u;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okserver.OkDownload;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.calrivio.safepic.R;
import com.calrivio.safepic.b.LoadInfoForDB;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.util.AppUtil;
import com.calrivio.safepic.util.FileUtils;
import com.calrivio.safepic.util.UpdateChecker;

import java.io.File;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivityForPrivacy {

	private RelativeLayout changeAppnameLayout;
	private RelativeLayout soundLayout;
	private RelativeLayout skinLayout;
	private RelativeLayout clearCacheLayout;
	private RelativeLayout uploadDelPicLayout;

	private RelativeLayout updateLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout agreementLayout;
	private RelativeLayout praiseLayout;
	private RelativeLayout shareLayout;
	private RelativeLayout logoutLayout;

	private TextView soundTipText;
	private TextView skinTipText;
	private TextView currentVersionText;
	private TextView cacheSizeText;

	private Dialog progressDialog;
	private ImageView uploadDelPicImage;
	private ImageView changeAppnameTipImage;

	/**
	 * Mirrors the is_del_pic preference. Every change writes the preference with commit and then
	 * calls updateDelPicSwitch, so the icon stays in step with the stored value.
	 */
	private boolean isDelPic;

	/**
	 * Text sent by the share row, built once in onCreate from the ShareSubject and ShareUrl
	 * extras.
	 */
	private String shareText;
	private String shareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		setToolBar();

		// Read before initViews and updateDelPicSwitch because the switch icon is drawn from this
		// field. It defaults to off when nothing is stored.
		isDelPic = mPreferences.getBoolean("is_del_pic", false);

		shareText = getIntent().getStringExtra("ShareSubject");
		shareUrl = getIntent().getStringExtra("ShareUrl");
		// When ShareSubject is missing or empty, the fixed fallback text is used and ShareUrl is
		// ignored. Otherwise the two are joined by two spaces, so subject A and url B give "A  B".
		if (!TextUtils.isEmpty(shareText)) {
			shareText = shareText + "  " + shareUrl;
		} else {
			shareText = "小明私密相册 - 伪装成计算器的私人云盘";
		}

		// initViews must run before updateDelPicSwitch, setListeners and the tip updates, because
		// all of them use the views it looks up.
		initViews();

		updateDelPicSwitch();

		setListeners();

		updateSoundTip();
		updateSkinTip();
	}

	private void initViews() {

		toolbar_title.setText(R.string.setting);
		toolbar_iv_left.setVisibility(View.VISIBLE);

		changeAppnameLayout = (RelativeLayout) findViewById(R.id.rl_change_appname);
		soundLayout = (RelativeLayout) findViewById(R.id.rl_sound);
		skinLayout = (RelativeLayout) findViewById(R.id.rl_skin);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		uploadDelPicLayout = (RelativeLayout) findViewById(R.id.rl_upload_del_pic);
		updateLayout = (RelativeLayout) findViewById(R.id.rl_update);
		aboutLayout = (RelativeLayout) findViewById(R.id.rl_abount);
		agreementLayout = (RelativeLayout) findViewById(R.id.rl_agreement);
		praiseLayout = (RelativeLayout) findViewById(R.id.rl_praise);
		shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
		logoutLayout = (RelativeLayout) findViewById(R.id.rl_logout);

		soundTipText = (TextView) findViewById(R.id.tv_sound_tip);
		skinTipText = (TextView) findViewById(R.id.tv_skin_tip);
		currentVersionText = (TextView) findViewById(R.id.tv_current_version);
		cacheSizeText = (TextView) findViewById(R.id.tv_cache);
		uploadDelPicImage = (ImageView) findViewById(R.id.iv_upload_del_pic);
		changeAppnameTipImage = (ImageView) findViewById(R.id.iv_change_appname_tip);

		// The version name is shown with a leading V.
		currentVersionText.setText("V" + AppUtil.getVersionName(mContext));

		// 更新缓存大小
		updateCacheSize();

		// The tip icon stays visible until change_app_click is true. Tapping the row hides it only
		// for this screen, since that listener writes no preference.
		if (!mPreferences.getBoolean("change_app_click", false)) {
			changeAppnameTipImage.setVisibility(View.VISIBLE);
		} else {
			changeAppnameTipImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新上传删除源文件的开关
	 */
	private void updateDelPicSwitch() {
		// The icon follows the isDelPic field, not the preference, so callers must update the
		// field before calling this.
		if (isDelPic) {
			uploadDelPicImage.setImageResource(R.drawable.ico_turn_on);
		} else {
			uploadDelPicImage.setImageResource(R.drawable.ico_turn_off);
		}
	}

	/**
	 * 更新声音的铃声
	 */
	private void updateSoundTip() {
		// Maps a stored soundType of 0 to 7 onto a string resource wrapped in parentheses,
		// defaulting to 1 when unset; for example, 0 shows the sound_none string as "(…)". Any
		// other value leaves the previous text unchanged.
		int soundType = mPreferences.getInt("soundType", 1);
		if (soundType == 0) {
			soundTipText.setText("(" + getResources().getString(R.string.sound_none) + ")");
		} else if (soundType == 1) {
			soundTipText.setText("(" + getResources().getString(R.string.sound1) + ")");
		} else if (soundType == 2) {
			soundTipText.setText("(" + getResources().getString(R.string.sound2) + ")");
		} else if (soundType == 3) {
			soundTipText.setText("(" + getResources().getString(R.string.sound3) + ")");
		} else if (soundType == 4) {
			soundTipText.setText("(" + getResources().getString(R.string.sound4) + ")");
		} else if (soundType == 5) {
			soundTipText.setText("(" + getResources().getString(R.string.dingding) + ")");
		} else if (soundType == 6) {
			soundTipText.setText("(" + getResources().getString(R.string.tata) + ")");
		} else if (soundType == 7) {
			soundTipText.setText("(" + getResources().getString(R.string.piano) + ")");
		}
	}

	/**
	 * 更新皮肤颜色提示
	 */
	private void updateSkinTip() {
		// The tip's background is the stored skinSelectColor, falling back to btn_operation_color
		// when none is stored.
		skinTipText.setBackgroundColor(mPreferences.getInt("skinSelectColor",
				getResources().getColor(R.color.btn_operation_color)));
	}

	private void setListeners() {
		toolbar_iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toolbar back icon is routed through onKeyDown with a synthetic back key, so
				// it gets the same handling as the hardware back key.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});


		changeAppnameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EditAppnameActivity.class);
				startActivity(intent);
				changeAppnameTipImage.setVisibility(View.GONE);
			}
		});

		soundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChooseSoundActivity.class);
				// onActivityResult matches request code 108 to refresh the sound tip.
				startActivityForResult(intent, 108);

			}
		});

		skinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChooseSkinActivity.class);
				// onActivityResult matches request code 109 to refresh the skin tip.
				startActivityForResult(intent, 109);
			}
		});

		updateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new UpdateChecker(true, mContext).checkUpdate();
			}
		});

		clearCacheLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showClearCacheDialog();
			}
		});

		uploadDelPicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning the option on goes through a confirmation dialog that sets the flag.
				// Turning it off needs no confirmation and is saved at once.
				if (!isDelPic) {
					showUploadDelPicDialog();
				} else {
					isDelPic = false;
					mPreferences.edit().putBoolean("is_del_pic", isDelPic).commit();
					updateDelPicSwitch();
				}
			}
		});

		aboutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("intent_url", "http://app.example/our.html");
				startActivity(intent);
			}
		});

		agreementLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("intent_url", "http://app.example/rule.html");
				startActivity(intent);
			}
		});

		praiseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Opens the store entry for this package. If no app can handle the market URI,
					// the exception is caught and only logged, so the tap does nothing.
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
					goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(goMarket);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		shareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends a plain-text intent wrapped in a chooser. The subject is the share string
				// resource and the body is shareText from onCreate.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share));
				intent.putExtra(Intent.EXTRA_TEXT, shareText);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));
			}
		});

		updateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new UpdateChecker(true, mContext).checkUpdate();
			}
		});

		logoutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLogoutDialog();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shows a confirmation first, then the storage permission request. Deletion and the database
	 * cleanup happen only in onGranted; a denial leaves everything as it was.
	 */
	private void showClearCacheDialog() {
		AlertDialog.Builder builder = AppUtil.createDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_clear_cache);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 申请读取存储权限，授权后在子线程中清理缓存
				Acp.getInstance(mContext).request(new AcpOptions.Builder()
						.setPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"})
						.setDeniedMessage(mContext.getString(R.string.denied_msg_storage))
						.setRationalMessage(mContext.getString(R.string.ration_msg_storage)).build(),
						new AcpListener() {
					@Override
					public void onGranted() {
						// The loading dialog is kept in a field so that the UI-thread runnable can
						// dismiss it after the worker finishes.
						progressDialog = AppUtil.showLoadingDialog(mContext);
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Runs off the UI thread because it deletes whole directory trees
								// and touches the database and download managers.
								clearAllCache();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AppUtil.dismissDialog(progressDialog);
										AppUtil.showToast(SettingActivity.this, R.string.clear_complete);
										// The size label is blanked rather than recomputed after
										// clearing.
										cacheSizeText.setText("");
									}
								});
							}
						}).start();
					}

					@Override
					public void onDenied(List<String> list) {
					}
				});

			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(false);
		builder.create().show();
	}

	private void showUploadDelPicDialog() {
		AlertDialog.Builder builder = AppUtil.createDialogBuilder(mContext);
		builder.setMessage(R.string.upload_del_pic_tip);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The flag is set only on confirm; cancel leaves it off.
				isDelPic = true;
				mPreferences.edit().putBoolean("is_del_pic", isDelPic).commit();
				updateDelPicSwitch();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(false);
		builder.create().show();
	}

	private void showLogoutDialog() {
		AlertDialog.Builder builder = AppUtil.createDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_logout);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Session, token and account are overwritten with empty strings rather than
				// removed. StartActivity treats an empty token as logged out and stays on its own
				// screen.
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString(AppConfig.KEY_LOGIN_SESSION, "");
				editor.putString(AppConfig.KEY_USER_TOKEN, "");
				editor.putString(AppConfig.KEY_LOGIN_ACCOUNT, "");
				editor.commit();

				// Closes the main tab activity through its static instance when one exists, so
				// that screen does not remain behind the relaunched one.
				if (MainTabActivity.getInstance() != null) {
					MainTabActivity.getInstance().finish();
				}

				// This activity finishes, then the package's launch intent is started with
				// FLAG_ACTIVITY_CLEAR_TOP to return to the app's entry activity.
				finish();
				Intent intent = getPackageManager()
						.getLaunchIntentForPackage(getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(false);
		builder.create().show();
	}

	/**
	 * * 清除本应用内部缓存(/data/data/com.xxx.xxx/cache) *
	 * 清除本应用内部文件(/data/data/com.xxx.xxx/files)
	 */
	private void clearAllCache() {
		// Clears the internal cache and files directories first, then the external cache and files
		// directories; the external ones are cleared only while storage is mounted.
		clearCacheDir(mContext);
		clearFilesDir(mContext);
		clearExternalCacheDir(mContext);
		clearExternalFilesDir(mContext);

		// 删除数据库中 status 为 6 的记录
		DataSupport.deleteAll(LoadInfoForDB.class, " status = ?", "6");

        // Clears the OkGo download records and removes all OkDownload tasks, then sets the static
        // UpAndDownActivity.needRefresh flag to true.
        DownloadManager.getInstance().clear();
        OkDownload.getInstance().removeAll();
        UpAndDownActivity.needRefresh = true;
	}

	/**
	 * Each clear helper uses its context argument to locate the directory but passes the mContext
	 * field to AppUtil.deleteFiles.
	 */
	public void clearCacheDir(Context context) {
		AppUtil.deleteFiles(context.getCacheDir(), mContext);
	}

	public void clearFilesDir(Context context) {
		AppUtil.deleteFiles(context.getFilesDir(), mContext);
	}

	public void clearExternalCacheDir(Context context) {
		// The external directories are touched only when the storage state equals MEDIA_MOUNTED.
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			AppUtil.deleteFiles(context.getExternalCacheDir(), mContext);
		}
	}

	public void clearExternalFilesDir(Context context) {
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			AppUtil.deleteFiles(context.getExternalFilesDir(null), mContext);
		}
	}

	/**
	 * Sums the folder sizes of the same four directories that clearAllCache deletes, so the label
	 * matches what clearing removes. External directories count only when storage is mounted.
	 */
	private void updateCacheSize() {
		File dataDir = mContext.getFilesDir();
		File cacheDir = mContext.getCacheDir();

		long dataSize = 0;
		dataSize = FileUtils.getFolderSize(dataDir);
		dataSize += FileUtils.getFolderSize(cacheDir);

		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			dataSize += FileUtils.getFolderSize(mContext.getExternalCacheDir());

			dataSize += FileUtils.getFolderSize(mContext.getExternalFilesDir(null));
		}
		// A total of zero shows an empty label instead of a formatted zero.
		if (dataSize > 0) {
			cacheSizeText.setText(AppUtil.formatSize(dataSize));
		} else {
			cacheSizeText.setText("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as the user backing out, leave the tips unchanged.
		switch (requestCode) {
		case 108:
			if (resultCode == Activity.RESULT_OK) {
				updateSoundTip();
			}
			break;
		case 109:
			if (resultCode == Activity.RESULT_OK) {
				updateSkinTip();
			}
			break;

		default:
			break;
		}
	}
}
