/*
 * Lists device images or videos from MediaStore in a grid, newest file first. In pick mode a tap
 * returns that file's path; in upload mode, chosen by "intent_is_upload", taps toggle selection
 * and the upload button queues the selected files for a chosen folder. The type is read from the
 * intent only in upload mode and otherwise stays 0. picInfos is filled by loadImages or
 * loadVideos, sorted, and handed to the adapter; a media broadcast receiver registered in onResume
 * and removed in onPause repeats that reload. The target folder id and name are stored in
 * preferences per type and updated from SelectFolderActivity through request code 104.
 */
package com.calrivio.safepic.u;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.adapter.PicGridAdapter;
import com.calrivio.safepic.b.LoadInfoForDB;
import com.calrivio.safepic.b.PicInfo;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.server.UploadService;
import com.calrivio.safepic.util.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.SaveCallback;

/**
 * 图片列表
 * 
 */
@SuppressLint({ "ShowToast", "NewApi" })
public class PicGridActivity extends BaseActivityForPrivacy {
	// 0 = pictures, 1 = videos
	private int type = 0;
	// 0 means no folder has been chosen; the upload click refuses to continue while it is 0.
	private int folderId;
	private String folderName;
	// Kept equal to the number of selected items by the item-click toggle, and reset to 0 when a
	// reload makes every item unselected.
	private int selectedCount;
	private GridView gridView;
	private PicGridAdapter adapter;
	private ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
	private LinearLayout folderPanel;
	private TextView folderText, uploadText;
	// Non-null only between onResume and onPause.
	private BroadcastReceiver mediaReceiver = null;
	private boolean uploadMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_image);
		setToolBar();
		// Outside upload mode the type is never read from the intent, so pick mode always shows
		// images.
		uploadMode = getIntent().getBooleanExtra("intent_is_upload", false);
		if (uploadMode) {
			type = getIntent().getIntExtra("intent_type", 0);
		}
		if (type == 0) {
			loadImages();
		} else if (type == 1) {
			loadVideos();
		}
		// Sorting happens before initViews, so the adapter is created with items already in order.
		Collections.sort(picInfos, new ModifiedTimeComparator());
		initViews();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media mount and scanner broadcasts carry file URIs; without a data scheme this filter
		// would match only intents without data and never fire.
		intentFilter.addDataScheme("file");
		mediaReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					if (type == 0) {
						loadImages();
					} else if (type == 1) {
						loadVideos();
					}
					Collections.sort(picInfos, new ModifiedTimeComparator());
					// Reloading clears and refills the same list, then passes it to the adapter
					// again.
					adapter.setItems(picInfos);
					// The reloaded items are all unselected.
					selectedCount = 0;
					updateUploadButton();
				} catch (Exception e) {
					e.printStackTrace();
					AppUtil.showToast(mContext, R.string.no_sdcard);
				}
			}
		};
		registerReceiver(mediaReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaReceiver != null) {
			// Setting the field to null after unregistering keeps a later onPause from
			// unregistering the same receiver again.
			unregisterReceiver(mediaReceiver);
			mediaReceiver = null;
		}
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		gridView = (GridView) findViewById(R.id.myGrid);
		adapter = new PicGridAdapter(this, picInfos, type);
		gridView.setAdapter(adapter);
		toolbar_iv_left.setVisibility(View.VISIBLE);
		folderPanel = (LinearLayout) findViewById(R.id.ll_folder_panel);
		folderText = (TextView) findViewById(R.id.tv_choose_folder);
		uploadText = (TextView) findViewById(R.id.tv_upload);
		if (uploadMode) {
			folderPanel.setVisibility(View.VISIBLE);
			if (type == 0) {
				toolbar_title.setText(R.string.choose_pic);
			} else if (type == 1) {
				toolbar_title.setText(R.string.choose_video);
			}
		} else {
			folderPanel.setVisibility(View.GONE);
			toolbar_title.setText(R.string.album);
		}
		refreshFolder();
		// With selectedCount still 0 this starts the upload button disabled with the plain label.
		updateUploadButton();
	}

	@SuppressWarnings("deprecation")
	private void updateUploadButton() {
		if (selectedCount > 0) {
			// For example, three selected items give the upload_with_count text formatted with 3,
			// and the button is enabled.
			uploadText.setText(getResources().getString(R.string.upload_with_count, selectedCount));
			uploadText.setEnabled(true);
		} else {
			uploadText.setText(R.string.upload);
			uploadText.setEnabled(false);
		}
	}

	private void refreshFolder() {
		if (type == 0) {
			// Images and videos keep separate folder keys; the defaults 0 and "" mean no folder
			// has been chosen yet.
			folderId = mPreferences.getInt("pic_folderid", 0);
			folderName = mPreferences.getString("pic_foldername", "");
		} else if (type == 1) {
			folderId = mPreferences.getInt("video_folderid", 0);
			folderName = mPreferences.getString("video_foldername", "");
		}
		if (!TextUtils.isEmpty(folderName)) {
			folderText.setText(getResources().getString(R.string.upload_to_with_str, folderName));
		} else {
			folderText.setText(R.string.upload_to);
		}
	}

	@SuppressWarnings("deprecation")
	private void setListeners() {
		toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				PicGridActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the adapter's list, which is the one uploadSelected later scans for
				// selected items.
				PicInfo picInfo = adapter.getItems().get(position);
				if (uploadMode) {
					// Each toggle moves the count by one, so selecting two items and clearing one
					// leaves selectedCount at 1.
					picInfo.setSelect(!picInfo.isSelect());
					adapter.updateItem(position, picInfo);
					if (picInfo.isSelect()) {
						selectedCount++;
					} else {
						selectedCount--;
					}
					updateUploadButton();
				} else {
					Intent intent = new Intent();
					// In pick mode the activity ends at once with the file path under
					// "intent_image".
					intent.putExtra("intent_image", picInfo.getLocalPath());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		folderText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SelectFolderActivity.class);
				intent.putExtra("intent_type", type);
				// Request code 104 is matched in onActivityResult, which saves the returned
				// folder.
				startActivityForResult(intent, 104);
			}
		});
		uploadText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: a folder is chosen, a network is available, then Wi-Fi or
				// earlier consent to mobile data; otherwise the Wi-Fi dialog asks.
				if (folderId == 0) {
					AppUtil.showToast(mContext, R.string.please_choose_folder);
				} else if (!AppUtil.isNetworkAvailable(mContext)) {
					AppUtil.showNetworkUnavailable(mContext);
				} else if (AppUtil.isWifiConnected(mContext) || AppConfig.mobileUploadAllowed) {
					uploadSelected();
				} else {
					showWifiDialog();
				}
			}
		});
	}

	// Builds one waiting upload row per selected item; when at least one exists, it saves them
	// asynchronously and finishes with RESULT_OK without waiting. The save callback then starts
	// UploadService and sends the "com.calrivio.safepic.load" local broadcast with
	// intent_broadcast 0. With nothing selected it does nothing and the activity stays open.
	private void uploadSelected() {
		ArrayList<LoadInfoForDB> dbItems = new ArrayList<LoadInfoForDB>();
		for (PicInfo pic : adapter.getItems()) {
			if (pic.isSelect()) {
				LoadInfoForDB dbItem = new LoadInfoForDB();
				dbItem.setFileName(pic.getFileName());
				dbItem.setFolderID(folderId);
				dbItem.setFilePath(pic.getLocalPath());
				dbItem.setLoadType(LoadInfoForDB.LOADTYPE_UPLOAD);
				dbItem.setPicType(type);
				dbItem.setStatus(LoadInfoForDB.STATUS_WAITTING);
				// A size of 0 from MediaStore falls back to the file's length on disk.
				if (pic.getSize() == 0) {
					dbItem.setSize(new File(pic.getLocalPath()).length());
				} else {
					dbItem.setSize(pic.getSize());
				}
				dbItem.setDuration(pic.getDuration());
				dbItem.setCreateTime(new Date().getTime());
				dbItems.add(dbItem);
			}
		}
		if (dbItems.size() > 0) {
			DataSupport.saveAllAsync(dbItems).listen(new SaveCallback() {
				@Override
				public void onFinish(boolean success) {
					startService(new Intent(mContext, UploadService.class));
					Intent loadIntent = new Intent("com.calrivio.safepic.load");
					loadIntent.putExtra("intent_broadcast", 0);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(loadIntent);
				}
			});
			setResult(RESULT_OK);
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	private void showWifiDialog() {
		AlertDialog.Builder builder = AppUtil.createDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_upload_no_wifi).setPositiveButton(R.string.continue_upload, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// AppConfig.mobileUploadAllowed is read through the class, so once it is set later
				// uploads skip this dialog.
				AppConfig.mobileUploadAllowed = true;
				uploadSelected();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the list and drops references only when a grid exists and the list holds items.
		int size = this.picInfos.size();
		if (gridView != null && picInfos != null && size > 0) {
			picInfos.clear();
			adapter.notifyDataSetChanged();
			gridView = null;
			picInfos = null;
		}
	}

	private void loadImages() {
		this.picInfos.clear();
		Cursor cursor = null;
		try {
			// A null projection returns every column; a null cursor or a failed query shows the
			// no-SD-card toast and leaves the list empty, since it was cleared above.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
			if (cursor == null) {
				AppUtil.showToast(mContext, R.string.no_sdcard);
				return;
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			AppUtil.showToast(mContext, R.string.no_sdcard);
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
					String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE));
					String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
					long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));
					// Rows whose path no longer exists or names a directory are skipped.
					if (new File(path).exists() && !new File(path).isDirectory()) {
						picInfos.add(new PicInfo(id, path, size, 0));
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void loadVideos() {
		this.picInfos.clear();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
			if (cursor == null) {
				AppUtil.showToast(mContext, R.string.no_sdcard);
				return;
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			AppUtil.showToast(mContext, R.string.no_sdcard);
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
					String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
					String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
					int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
					long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
					// Unlike loadImages, every row is kept along with its duration, with no
					// file-existence check.
					this.picInfos.add(new PicInfo(id, path, size, duration));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// Newest file first
	private class ModifiedTimeComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			return compareLastModified((PicInfo) o1, (PicInfo) o2);
		}

		/**
		 * Returns 1 when o1 is older, so newer files sort first; for example, times 100 and 200
		 * return 1 and put o1 after o2. A missing file reports lastModified 0 and sorts last.
		 */
		public int compareLastModified(PicInfo o1, PicInfo o2) {
			return (new File(o1.getLocalPath()).lastModified() < new File(o2.getLocalPath()).lastModified() ? 1 : (new File(o1.getLocalPath()).lastModified() == new File(o2.getLocalPath())
					.lastModified() ? 0 : -1));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; the chosen folder is committed under the keys for
		// the current type, then refreshFolder reads them back to update the label.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 104:
				if (data != null) {
					folderId = data.getIntExtra("intent_folderid", 0);
					folderName = data.getStringExtra("intent_foldername");
					SharedPreferences.Editor editor = mPreferences.edit();
					if (type == 0) {
						editor.putInt("pic_folderid", folderId);
						editor.putString("pic_foldername", folderName);
					} else if (type == 1) {
						editor.putInt("video_folderid", folderId);
						editor.putString("video_foldername", folderName);
					}
					editor.commit();
					refreshFolder();
				}
				break;
			}
		}
	}

}
