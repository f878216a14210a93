/*
 * Lets the user choose which of nine launcher entries is enabled; each entry is an activity class
 * name with a label and an icon. loadLauncherOptions fills the list and looks for the entry whose
 * class matches the saved "launcher_classname"; that index becomes both the original and the
 * selected one. Tapping a row moves the selection and enables Save only when the new row differs
 * from the original. Save disables StartActivity and every listed entry, enables the chosen one,
 * stores its class name and shows a dialog that closes the screen.
 */
package com.calrivio.safepic.u;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.adapter.AppNameAdapter;
import com.calrivio.safepic.b.ChangeAppInfo;
import com.calrivio.safepic.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class EditAppnameActivity extends BaseActivityForPrivacy {

	private ListView listView;
	private AppNameAdapter adapter;
	private List<ChangeAppInfo> appInfos = new ArrayList<ChangeAppInfo>();

	/**
	 * Index of the entry that was saved as the launcher when the screen opened, or -1 when the
	 * saved name matches no entry, including the empty default.
	 */
	private int originalIndex = -1;
	/**
	 * Row currently picked. Save is enabled only while this differs from originalIndex, so it is a
	 * valid index whenever Save can be pressed.
	 */
	private int selectedIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_appname);
		setToolBar();
		initViews();
		setListeners();
		loadLauncherOptions();

		// Records that this screen has been opened.
		mPreferences.edit().putBoolean("change_app_click", true)
				.commit();
	}

	private void initViews() {
		toolbar_title.setText(R.string.change_appname);
		toolbar_iv_left.setVisibility(View.VISIBLE);
		toolbar_tv_right.setText(R.string.save);
		// Save starts disabled; only a row tap that changes the selection enables it.
		toolbar_tv_right.setEnabled(false);
		toolbar_tv_right.setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.lv_change_appname);
		// The adapter is built over appInfos before loadLauncherOptions fills the list.
		adapter = new AppNameAdapter(mContext, appInfos);
		listView.setAdapter(adapter);
	}

	private void loadLauncherOptions() {
		appInfos.add(new ChangeAppInfo("com.calrivio.safepic.u.LuncherActivity",
				getResources().getString(R.string.app_name1),
				R.mipmap.ic_launcher));
		appInfos.add(new ChangeAppInfo(
				"com.calrivio.safepic.u.LuncherActivity2", getResources()
						.getString(R.string.app_name2),
				R.mipmap.ic_launcher2));
		appInfos.add(new ChangeAppInfo("com.calrivio.safepic.u.LuncherActivity3",
				getResources().getString(R.string.app_name3),
				R.mipmap.ic_launcher3));
		appInfos.add(new ChangeAppInfo(
				"com.calrivio.safepic.u.LuncherActivity4", getResources()
						.getString(R.string.app_name4),
				R.mipmap.ic_launcher4));
		appInfos.add(new ChangeAppInfo("com.calrivio.safepic.u.LuncherActivity5",
				getResources().getString(R.string.app_name5),
				R.mipmap.ic_launcher5));
		appInfos.add(new ChangeAppInfo(
				"com.calrivio.safepic.u.LuncherActivity6", getResources()
						.getString(R.string.app_name6),
				R.mipmap.ic_launcher6));
		appInfos.add(new ChangeAppInfo("com.calrivio.safepic.u.LuncherActivity7",
				getResources().getString(R.string.app_name7),
				R.mipmap.ic_launcher7));
		appInfos.add(new ChangeAppInfo("com.calrivio.safepic.u.LuncherActivity8",
				getResources().getString(R.string.app_name2),
				R.mipmap.ic_launcher8));
		appInfos.add(new ChangeAppInfo("com.calrivio.safepic.u.LuncherActivity9",
				getResources().getString(R.string.app_name2),
				R.mipmap.ic_launcher9));

		String launcherClassName = mPreferences.getString(
				"launcher_classname", "");

		// The scan stops at the first match; with no match, originalIndex stays -1 and the adapter
		// receives -1 as the selected position.
		for (int index = 0; index < appInfos.size(); index++) {
			if (appInfos.get(index).getActivityClassName()
					.equals(launcherClassName)) {
				originalIndex = index;
				break;
			}
		}

		selectedIndex = originalIndex;
		adapter.setSelectedPosition(selectedIndex);
	}

	private void setListeners() {
		toolbar_iv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				KeyEvent e = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, e);
			}
		});

		toolbar_tv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// disable every launcher alias, then enable only the chosen one
				AppUtil.disableComponent(
						mContext,
						new ComponentName(mContext,
								"com.calrivio.safepic.u.StartActivity"));
				for (ChangeAppInfo info : appInfos) {
					AppUtil.disableComponent(mContext, new ComponentName(
							mContext, info.getActivityClassName()));
				}
				// The chosen class name is stored so that the next visit starts with it as the
				// original.
				mPreferences
						.edit()
						.putString("launcher_classname",
								appInfos.get(selectedIndex)
										.getActivityClassName()).commit();
				AppUtil.enableComponent(mContext,new ComponentName(mContext,
						appInfos.get(selectedIndex).getActivityClassName()));
				showRestartDialog();
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				selectedIndex = index;
				adapter.setSelectedPosition(selectedIndex);

				// Tapping the original row again disables Save, because saving would change
				// nothing.
				if (selectedIndex == originalIndex) {
					toolbar_tv_right.setEnabled(false);
				} else {
					toolbar_tv_right.setEnabled(true);
				}
			}
		});
	}

	/**
	 * The dialog cannot be cancelled, so confirm is the only way out, and it finishes the
	 * activity.
	 */
	private void showRestartDialog() {
		AlertDialog.Builder builder = AppUtil.createDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_change_appname)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						}).setCancelable(false);
		builder.create().show();
	}

}
