/*
 * Shows the transfer list for uploads and downloads, which are stored as LoadInfoForDB rows
 * through LitePal. Rows whose status is not 6 fill the upper list, and rows with status 6 fill the
 * lower list, newest first; each list's panel is hidden when its query returns no rows. User
 * actions write the new row status to the database, then start UploadService or DownloadService,
 * with or without an "intent_load_pause" extra, and refresh the adapters. The services report back
 * through local broadcasts on the "com.calrivio.safepic.load" action, and ProgressReceiver turns
 * each one into fresh queries. allPaused, selectedPosition, selectedLoad and spaceType are shared
 * by the listeners, dialogs and receiver, so a dialog callback reads whatever the most recent tap
 * stored.
 */
package com.calrivio.safepic.u;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.adapter.LoadListAdapter;
import com.calrivio.safepic.adapter.base.ItemActionHost;
import com.calrivio.safepic.allv.popup.ActionPopupWindow;
import com.calrivio.safepic.allv.jcvideoplayer.JCVideoPlayer;
import com.calrivio.safepic.b.LoadInfoForDB;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.server.DownloadService;
import com.calrivio.safepic.server.UploadService;
import com.calrivio.safepic.util.AppUtil;

import java.io.File;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * BaseActivityForPrivacy supplies mContext, mPreferences, toolbar_title and setToolBar, which are
 * used here without being declared.
 */
public class UpAndDownActivity extends BaseActivityForPrivacy {

	// 为true时，onResume中重新加载已完成列表
	public static boolean needRefresh;

	private ScrollView transmitScroll;
	private TextView pauseText;
	private TextView clearText;
	private TextView spaceNotEnoughText;
	private TextView loadingCountText;
	private TextView completeCountText;
	private View separateView;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so list refreshes from the services
	 * arrive for the whole life of the activity, including while it is paused.
	 */
	private BroadcastReceiver progressReceiver;
	private ListView loadListView;
	private ListView completeListView;
	private LinearLayout loadingPanel;
	private LinearLayout completePanel;
	/**
	 * Two instances of the same adapter class: loadAdapter gets a click listener on each row's
	 * pause panel, while completeAdapter gets none.
	 */
	private LoadListAdapter loadAdapter;
	private LoadListAdapter completeAdapter;

	/**
	 * Reassigned on every reload in the receiver and handed to loadAdapter through setData; the
	 * listeners read rows through loadAdapter.getData() instead.
	 */
	private List<LoadInfoForDB> loadList;
	private List<LoadInfoForDB> completeList;
	private boolean allPaused;// 正在执行或排队的任务是否全部被暂停

	private int selectedPosition;// 用于记录长按或者删除时操作的position
	private LoadInfoForDB selectedLoad;// the row of the last item action, for resumeItem
	/**
	 * A value of 1 shows the space banner and makes taps on non-running uploads open the space
	 * dialog. It is read from preferences in onResume and replaced by the receiver when a
	 * broadcast carries "intent_space_type".
	 */
	private int spaceType;
	
	/**
	 * Kept in a field because the confirm and close views inside the dialog's own layout have to
	 * dismiss it.
	 */
	private AlertDialog promptDialog;
	
	/**
	 * Rebuilt on every long click of the unfinished list; the field is only used to dismiss it
	 * when one of its items is tapped.
	 */
	private ActionPopupWindow actionPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transmit);
		setToolBar();
		progressReceiver = new ProgressReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calrivio.safepic.load");
		// LocalBroadcastManager delivers only broadcasts sent within this process; the filter
		// holds the single action that ProgressReceiver checks again.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(progressReceiver, filter);
		// initViews must run before bindListeners, which attaches listeners to the views and to
		// the loadAdapter that initViews creates.
		initViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set from outside this class. Only the completed list is reloaded here; the unfinished
		// list is kept current by the receiver instead. Clearing the flag makes the next resume
		// skip the query.
		if(needRefresh) {
			completeList=getCompletedLoads();
			completeAdapter.setData(completeList);
			// 若没有已下载任务，隐藏“已完成panel”
			if(completeList.size()>0) {
				completePanel.setVisibility(View.VISIBLE);
				completeCountText.setText(getResources().getString(
						R.string.complete_with_count, completeList.size()));
			}
			else {
				completePanel.setVisibility(View.GONE);
			}
			needRefresh=false;
		}

		// -1 is the default when the key was never stored, and any value other than 1 hides the
		// banner. The banner also needs at least one unfinished upload: for example, spaceType 1
		// with only downloads pending still hides it.
		spaceType = mPreferences.getInt(AppConfig.KEY_SPACE_TYPE, -1);
		// 空间不足且有未完成的上传任务时，显示提供扩容的提示框
		if (spaceType == 1 && getUnfinishedUploads().size() > 0) {
			spaceNotEnoughText.setVisibility(View.VISIBLE);
			separateView.setVisibility(View.GONE);
		} else {
			spaceNotEnoughText.setVisibility(View.GONE);
			separateView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; without it the manager would keep holding this
		// receiver and, through it, the activity.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(progressReceiver);
	}

	private void initViews() {
		toolbar_title.setText(R.string.transmission_list);
		
		transmitScroll = (ScrollView) findViewById(R.id.sv_transmit);
		loadingPanel = (LinearLayout) findViewById(R.id.ll_loading_panel);
		completePanel = (LinearLayout) findViewById(R.id.ll_complete_panel);
		completeCountText=(TextView) findViewById(R.id.tv_complete_with_count);
		loadingCountText=(TextView) findViewById(R.id.tv_loading_with_count);
		pauseText = (TextView) findViewById(R.id.tv_loading_pause);
		clearText = (TextView) findViewById(R.id.tv_complete_clear);
		spaceNotEnoughText = (TextView) findViewById(R.id.tv_upload_space_no_enough);
		separateView=findViewById(R.id.view_separate);
		loadListView = (ListView) findViewById(R.id.lv_load);
		completeListView=(ListView) findViewById(R.id.lv_complete);

		// Both queries run once here; later changes arrive through onResume, the receiver or the
		// user actions below.
		loadList=getUnfinishedLoads();
		completeList = getCompletedLoads();

		loadAdapter = new LoadListAdapter(mContext, loadList);
		completeAdapter = new LoadListAdapter(mContext, completeList);

		loadListView.setAdapter(loadAdapter);
		completeListView.setAdapter(completeAdapter);

		// 若加载中任务数量为0，隐藏“正在加载panel”
		if(loadList.size()>0) {
			loadingPanel.setVisibility(View.VISIBLE);
			loadingCountText.setText(getResources().getString(R.string.loading_with_count,loadList.size()));
			// Must follow the adapter creation above, because refreshPauseState reads the rows
			// from loadAdapter rather than from loadList. It is skipped when the list is empty,
			// which leaves the pause label as the layout sets it.
			refreshPauseState();
		}
		else loadingPanel.setVisibility(View.GONE);
		// 若没有已下载任务，隐藏“已完成panel”
		if(completeList.size()>0) {
			completePanel.setVisibility(View.VISIBLE);
			completeCountText.setText(getResources().getString(R.string.complete_with_count, completeList.size()));
		}
		else {
			completePanel.setVisibility(View.GONE);
		}
	}
	
	// loadtype为1表示上传任务，这里取未完成的上传任务
	private List<LoadInfoForDB> getUnfinishedUploads() {
		// Matches uploads in any status except 6, so paused, waiting and failed uploads all keep
		// the space banner visible in onResume.
		return DataSupport
				.where("loadtype = ? and status <> ?", "1", "6")
				.find(LoadInfoForDB.class);
	}
	
	// status为6即完成状态，这里意思是status不为6
	private List<LoadInfoForDB> getUnfinishedLoads() {
		// Returns uploads and downloads together, in the database's default order.
		return DataSupport.where("status <> ?", "6").find(
				LoadInfoForDB.class);
	}

	private List<LoadInfoForDB> getCompletedLoads() {
		// Ordering by id descending puts the most recently inserted completed row first.
		return DataSupport.order("id desc")
				.where("status = ?", "6").find(LoadInfoForDB.class);
	}

	/**
	 * allPaused starts true and becomes false at the first row that is loading or waiting. For
	 * example, rows [PAUSE, FAILED] give true and the label load_continue, while rows [FAILED,
	 * WAITTING] give false and the label pause. An empty list also gives true.
	 */
	private void refreshPauseState() {
		allPaused = true;
		for (LoadInfoForDB loadInfo : loadAdapter.getData()) {
			if (loadInfo.getStatus() == LoadInfoForDB.STATUS_LOADING
					|| loadInfo.getStatus()==LoadInfoForDB.STATUS_WAITTING) {
				allPaused = false;
				break;
			}
		}
		if (allPaused) {
			pauseText.setText(R.string.load_continue);
		} else {
			pauseText.setText(R.string.pause);
		}
	}
	
	private void bindListeners() {
		// Only asks for confirmation; the completed rows are deleted in the dialog's positive
		// button.
		clearText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showClearAllDialog();
			}
		});
		// Returning true consumes the long click, so no item click follows it on the same row.
		completeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				// selectedPosition is shared by both lists; the dialog and the popup take their row
				// at the long click, so a reload before the delete does not change it.
				selectedPosition = position;
				// showDeleteDialog reads the row at selectedPosition from completeAdapter at once,
				// so the stored position only has to be correct at this moment.
				showDeleteDialog();
				return true;
			}
		});
		// A long press opens a bottom popup that offers deleting this row or clearing the whole
		// unfinished list.
		loadListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				selectedPosition = position;
				// The row is taken at the long click, since a progress broadcast may reload the list
				// before the menu item is tapped.
				final LoadInfoForDB longClickedLoad = loadAdapter.getData().get(position);
				
				// 初化长按菜单
				actionPopup=new ActionPopupWindow(MainTabActivity.getInstance(), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The popup is dismissed before acting so it does not stay on screen while
						// rows are deleted and the lists rebuilt.
						if(actionPopup!=null) actionPopup.dismiss();
						
						switch (v.getId()) {
						case R.id.ll_delete_row:
							// A row that is transferring first has its service told to pause with
							// extra 1; rows in any other status are deleted without contacting a
							// service.
							if (longClickedLoad.getStatus() == LoadInfoForDB.STATUS_LOADING) {
								if (longClickedLoad.getLoadType() == LoadInfoForDB.LOADTYPE_UPLOAD) {
									Intent uploadIntent = new Intent(mContext,UploadService.class);
									uploadIntent.putExtra("intent_load_pause", 1);
									startService(uploadIntent);
								} else if (longClickedLoad.getLoadType() == LoadInfoForDB.LOADTYPE_DOWN) {
									Intent downloadIntent = new Intent(mContext,DownloadService.class);
									downloadIntent.putExtra("intent_load_pause", 1);
									startService(downloadIntent);
								}
							}
							// The database row is removed by id. The file is deleted only when the
							// row says its local path must go; a row with that flag false keeps
							// its file on disk.
							DataSupport.delete(LoadInfoForDB.class,
									longClickedLoad.getId());
							if (longClickedLoad.isMustDelLocalPath()) {
								new File(longClickedLoad.getFilePath()).delete();
							}
							// The list is read again, since a reload may have replaced the rows
							// the long click saw.
							loadAdapter.setData(getUnfinishedLoads());

							// 若加载中任务数量为1，删除后任务数量会变成0，则隐藏“正在加载panel”
							if(loadAdapter.getCount()>0) {
								// The count comes from the freshly queried adapter data, so a
								// deletion that happened elsewhere in the meantime is reflected
								// too.
								loadingPanel.setVisibility(View.VISIBLE);
								loadingCountText.setText(getResources().getString(
										R.string.loading_with_count, loadAdapter.getCount()));
							}
							else {
								// With no rows left there is no unfinished upload, so the space
								// banner is hidden and the separator shown, the same pair of
								// states onResume sets when no upload is pending.
								loadingPanel.setVisibility(View.GONE);
								spaceNotEnoughText.setVisibility(View.GONE);
								separateView.setVisibility(View.VISIBLE);
							}
							
							// MainTabActivity.getInstance() is checked for null, so the badge
							// count is pushed only when an instance exists.
							if(MainTabActivity.getInstance()!=null) {
								MainTabActivity.getInstance().updateLoadCount(loadAdapter.getCount());
							}
							break;
						case R.id.ll_clear:
							// Value 2 is sent to both services here and by the pause-all button,
							// while single-row actions send 1.
							Intent uploadIntent = new Intent(mContext,UploadService.class);
							uploadIntent.putExtra("intent_load_pause", 2);
							startService(uploadIntent);
							Intent downloadIntent = new Intent(mContext,DownloadService.class);
							downloadIntent.putExtra("intent_load_pause", 2);
							startService(downloadIntent);
							
							// Deletes by id each row currently held by the adapter rather than
							// querying again, so rows inserted after the last reload are not
							// touched by this loop.
							for(LoadInfoForDB loadInfo : loadAdapter.getData()) {
								DataSupport.delete(LoadInfoForDB.class,
										loadInfo.getId());
								if (loadInfo.isMustDelLocalPath()) {
									new File(loadInfo.getFilePath()).delete();
								}
							}
							
							// The adapter is emptied with null instead of a fresh query; the count
							// check below uses whatever getCount reports afterwards.
							loadAdapter.setData(null);
							
							// 清空后若没有加载中任务，则隐藏“正在加载panel”
							if(loadAdapter.getCount()>0) {
								loadingPanel.setVisibility(View.VISIBLE);
								loadingCountText.setText(getResources().getString(
										R.string.loading_with_count, loadAdapter.getCount()));
							}
							else {
								loadingPanel.setVisibility(View.GONE);
								spaceNotEnoughText.setVisibility(View.GONE);
								separateView.setVisibility(View.VISIBLE);
							}
							
							if(MainTabActivity.getInstance()!=null) {
								MainTabActivity.getInstance().updateLoadCount(loadAdapter.getCount());
							}
						}
					}
				});
				// The popup is built on the instance from MainTabActivity.getInstance() but
				// anchored to the long-pressed row's view, at the bottom centre.
				actionPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return true;
			}
		});
		loadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LoadInfoForDB loadInfo=loadAdapter.getData().get(position);
				// 空间不足时，若该项为上传任务且不处于上传中状态，弹出扩容提示
				if (spaceType == 1 && loadInfo.getLoadType()==LoadInfoForDB.LOADTYPE_UPLOAD && !(loadInfo.getStatus() ==LoadInfoForDB.STATUS_LOADING)) {
					// When space is short, tapping a paused, waiting or failed upload shows the
					// space dialog instead of opening the file; a running upload still opens.
					showSpaceNotEnoughDialog();
				} else {
					// picType 0, 1 and 2 choose the image viewer, the video player and the sound
					// activity; any other value does nothing.
					if (loadInfo.getPicType() == 0) {// 点击图片时跳转到查看图片的activity
						Intent intent = new Intent(mContext,GesPicPagerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArray("intent_images", new String[] { loadInfo.getFilePath()});
						bundle.putInt("intent_folderid", loadInfo.getFolderID());
						// Folder and file ids are passed only from this list; the completed list
						// opens the image viewer with the path alone.
						bundle.putIntArray("intent_fileids", new int[]{loadInfo.getFileID()});
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (loadInfo.getPicType() == 1) {
						String playPath=loadInfo.getFilePath();
						if(playPath!=null&&new File(playPath).exists()) {
							playPath="file://"+playPath;
						}
						else {
							if (!AppUtil.isNetworkAvailable(mContext)) {
								AppUtil.showNetworkUnavailable(mContext);
								return;
							}
						}
						// The same string goes in as both of the first two arguments.
						JCVideoPlayer.playFullscreen(mContext,playPath,playPath,loadInfo.getFileName());
					} else if (loadInfo.getPicType() == 2) {
						Intent intent=new Intent(mContext,RecordSoundActivity.class);
						intent.putExtra("intent_path", loadInfo.getFilePath());
						// Record type 1 is passed from both lists.
						intent.putExtra("intent_record_type", 1);
						startActivity(intent);
					}
				}
			}
		});
		completeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LoadInfoForDB loadInfo=completeAdapter.getData().get(position);
				
				if (loadInfo.getPicType() == 0) {// 点击图片时跳转到查看图片的activity
					Intent intent = new Intent(mContext,GesPicPagerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArray("intent_images", new String[] { loadInfo.getFilePath()});
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (loadInfo.getPicType() == 1) {
					JCVideoPlayer.playFullscreen(mContext,"file://"+loadInfo.getFilePath(),"file://"+loadInfo.getFilePath(),loadInfo.getFileName());
				} else if (loadInfo.getPicType() == 2) {
					Intent intent=new Intent(mContext,RecordSoundActivity.class);
					intent.putExtra("intent_path", loadInfo.getFilePath());
					intent.putExtra("intent_record_type", 1);
					startActivity(intent);
				}
			}
		});

		pauseText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// allPaused holds the value from the last refreshPauseState or button press. When
				// it is false the tap pauses every loading or waiting row; otherwise the tap
				// resumes.
				if (!allPaused) {
					allPaused = true;
					Intent uploadIntent = new Intent(mContext,
							UploadService.class);
					Intent downloadIntent = new Intent(mContext,
							DownloadService.class);
					pauseText.setText(R.string.load_continue);
					uploadIntent.putExtra("intent_load_pause", 2);
					downloadIntent.putExtra("intent_load_pause", 2);
					// Each matching row is written to the database before the services are
					// started, and its upload speed is set to an empty string.
					for (LoadInfoForDB loadInfo : loadAdapter.getData()) {
						// 将所有正在执行或排队的任务改为暂停(状态3)，并刷新显示
						if (loadInfo.getStatus() == LoadInfoForDB.STATUS_LOADING) {
							loadInfo.setStatus(LoadInfoForDB.STATUS_PAUSE);
							loadInfo.setUploadSpeed("");
							loadInfo.update(loadInfo.getId());
						} else if(loadInfo.getStatus()==LoadInfoForDB.STATUS_WAITTING){
							loadInfo.setStatus(LoadInfoForDB.STATUS_PAUSE);
							loadInfo.setUploadSpeed("");
							loadInfo.update(loadInfo.getId());
						}
					}
					// Both services are started even when the list holds rows of only one type.
					mContext.startService(uploadIntent);
					mContext.startService(downloadIntent);
					// Redraws from the same row objects that were just changed in memory; no new
					// query is made.
					loadAdapter.notifyDataSetChanged();
				} else {// 网络不可用时弹出提示并返回
					// Resuming needs a connection, whereas pausing above does not check for one.
					if (!AppUtil.isNetworkAvailable(mContext)) {
						AppUtil.showNetworkUnavailable(mContext);
						return;
					}
					// 非wifi环境且未确认过时，先弹出确认框
					if(!AppUtil.isWifiConnected(mContext)&&!AppConfig.mobileUploadAllowed) {
						// The dialog resumes only when confirmed; the confirmation sets
						// AppConfig.mobileUploadAllowed, which skips the dialog on later resumes
						// while it stays set.
						showNoWifiUploadDialog();
					}
					else {
						resumeAllLoads();
					}
				}
			}

		});

		// For taps on the view with id fl_pause_panel inside a row, the action argument carries
		// that row's position.
		loadAdapter.addViewClickListener(R.id.fl_pause_panel,
				new ItemActionHost.ItemActionListener() {

					@Override
					public void onItemAction(View groupView, View childView,
							Integer action, Object extra) {
						
						// The adapter passes the tapped row's position as the action; the row is
						// kept in selectedLoad because resumeItem may run later, from the dialog,
						// after a progress broadcast has reloaded the list.
						selectedPosition=action;
						LoadInfoForDB loadInfo=loadAdapter.getData().get(selectedPosition);
						selectedLoad=loadInfo;
						
						// 在加载中时和进入队列时，单击为暂停
						if(loadInfo.getStatus()==LoadInfoForDB.STATUS_LOADING||loadInfo.getStatus()==LoadInfoForDB.STATUS_WAITTING) {
							// 执行暂停的操作
							Intent intent = new Intent();
							if (loadInfo.getLoadType() == LoadInfoForDB.LOADTYPE_UPLOAD) {
								intent.setClass(mContext,
										UploadService.class);
							} else if (loadInfo.getLoadType() == LoadInfoForDB.LOADTYPE_DOWN) {
								intent.setClass(mContext,
										DownloadService.class);
							}
							// The row is changed in memory first, and the service is started only
							// when update reports at least one row written.
							loadInfo.setStatus(LoadInfoForDB.STATUS_PAUSE);
							loadInfo.setUploadSpeed("");
							intent.putExtra("intent_load_pause", 1);
							if (loadInfo.update(loadInfo.getId()) > 0) {
								startService(intent);
								loadAdapter.notifyDataSetChanged();
								refreshPauseState();
							}
						}
						else if(loadInfo.getStatus()==LoadInfoForDB.STATUS_PAUSE||loadInfo.getStatus()==LoadInfoForDB.STATUS_FAILED){
							// Resuming requires a network and, off Wi-Fi, the same one-time
							// confirmation as the pause-all button.
							if (!AppUtil.isNetworkAvailable(mContext)) {
								AppUtil.showNetworkUnavailable(mContext);
								return;
							}
							// 非wifi环境且未确认过时，先弹出确认框
							if(!AppUtil.isWifiConnected(mContext)&&!AppConfig.mobileUploadAllowed) {
								showNoWifiResumeDialog();
							}
							else {
								resumeItem();
							}
						}
					}
				});
		spaceNotEnoughText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						MemberCenterActivity.class);
				// Buy type 1 is sent here, whereas the space dialog's confirm button opens the
				// same activity without it.
				intent.putExtra("intent_buy_type", 1);
				startActivity(intent);
			}
		});

	}

	private void showNoWifiUploadDialog() {
		AlertDialog.Builder builder = AppUtil
				.createDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_upload_no_wifi)
				.setPositiveButton(R.string.continue_upload,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// The flag is a static field, so this confirmation also covers
								// showNoWifiResumeDialog.
								AppConfig.mobileUploadAllowed=true;
								resumeAllLoads();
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

	/**
	 * 恢复所有状态为3(暂停)或4的任务
	 */
	private void resumeAllLoads() {
		// Only paused and failed rows become waiting; rows already loading or waiting are left as
		// they are. The services are then started without the pause extra.
		allPaused = false;
		Intent uploadIntent = new Intent(mContext, UploadService.class);
		Intent downloadIntent = new Intent(mContext, DownloadService.class);
		pauseText.setText(R.string.pause);
		// For example, rows [PAUSE, FAILED, LOADING] become [WAITTING, WAITTING, LOADING], and
		// each changed row is written by id.
		for (LoadInfoForDB loadInfo : loadAdapter.getData()) {
			if (loadInfo.getStatus() == LoadInfoForDB.STATUS_PAUSE
					|| loadInfo.getStatus() == LoadInfoForDB.STATUS_FAILED) {
				loadInfo.setStatus(LoadInfoForDB.STATUS_WAITTING);
				loadInfo.update(loadInfo.getId());
			}
		}
		mContext.startService(uploadIntent);
		mContext.startService(downloadIntent);
		loadAdapter.notifyDataSetChanged();
	}

	private void showNoWifiResumeDialog() {
		AlertDialog.Builder builder = AppUtil
				.createDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_upload_no_wifi)
				.setPositiveButton(R.string.continue_upload,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								AppConfig.mobileUploadAllowed=true;
								resumeItem();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							// Cancelling leaves the row paused or failed and the flag unset.
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	/**
	 * 将选中的任务恢复到队列中
	 */
	private void resumeItem() {
		// Uses the row stored by the last item action, which may be read after the no-wifi
		// dialog is confirmed.
		LoadInfoForDB loadInfo = selectedLoad;
		// The target service follows the row's load type, and no pause extra is added, unlike the
		// pause path.
		Intent intent = new Intent();
		
		if (loadInfo.getLoadType() == LoadInfoForDB.LOADTYPE_UPLOAD) {
			intent.setClass(mContext, UploadService.class);
		} else if (loadInfo.getLoadType() == LoadInfoForDB.LOADTYPE_DOWN) {
			intent.setClass(mContext, DownloadService.class);
		}

		// Only the status changes, to waiting; the speed text is not cleared, unlike when pausing.
		loadInfo.setStatus(LoadInfoForDB.STATUS_WAITTING);
		if (loadInfo.update(loadInfo.getId()) > 0) {
			startService(intent);
			loadAdapter.notifyDataSetChanged();
			// Recomputes the pause-all label. For example, resuming the paused row in [PAUSE,
			// FAILED] turns the label from load_continue to pause.
			refreshPauseState();
		}

	}
	
	private void showClearAllDialog() {
		AlertDialog.Builder builder = AppUtil
				.createDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_clear_all)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Deletes every status 6 row in the database, not only the rows
								// the adapter shows.
								DataSupport.deleteAll(LoadInfoForDB.class,
										" status = ?", "6");
								completeAdapter.setData(null);
								// 因为没有完成的任务了，所以隐藏“已完成panel”
								completePanel.setVisibility(View.GONE);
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

	private void showDeleteDialog() {
		// Taken when the dialog opens, since a finished transfer reloads the list.
		final LoadInfoForDB loadInfo = completeAdapter.getData().get(selectedPosition);
		AlertDialog.Builder builder = AppUtil
				.createDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_delete)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Deletes by the id taken when the dialog opened, then queries
								// again so the list and its count match the database.
								DataSupport.delete(LoadInfoForDB.class,
										loadInfo.getId());
								completeAdapter.setData(getCompletedLoads());
								// 若已完成任务数量为1，删除后已完成任务数量会变成0，则隐藏“已完成panel”
								if(completeAdapter.getCount()>0) {
									completePanel.setVisibility(View.VISIBLE);
									completeCountText.setText(getResources().getString(
											R.string.complete_with_count, completeAdapter.getCount()));
								}
								else {
									completePanel.setVisibility(View.GONE);
								}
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
	
	/**
	 * 显示空间不足的提示框
	 */
	private void showSpaceNotEnoughDialog() {
		// Built with a custom layout and style instead of AppUtil.createDialogBuilder, unlike
		// the other dialogs.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				R.style.dialog_translucent);
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_prompt_dlg,
				null);
		builder.setView(view);
		// The dialog is not cancelable, so back presses and outside taps do nothing; only the
		// close icon or the confirm text dismisses it.
		builder.setCancelable(false);
		TextView titleText = (TextView) view.findViewById(R.id.tv_title);
		TextView contentText = (TextView) view.findViewById(R.id.tv_content);
		TextView confirmText = (TextView) view.findViewById(R.id.tv_confirm1);
		ImageView closeIcon = (ImageView) view.findViewById(R.id.iv_close);
		// Sizes the inner panel from the screen. For example, a 1920 by 1080 screen gives a height
		// of 1920*2/3 = 1280 and a width of 1080*3/4 = 810; integer division drops any remainder.
		ViewGroup.LayoutParams params=((LinearLayout)view.findViewById(R.id.ll_prompt_panel)).getLayoutParams();
		params.height=AppUtil.getScreenHeight(mContext)*2/3;
		params.width=AppUtil.getScreenWidth(mContext)*3/4;
		titleText.setText(R.string.space_not_enough_tip_title);
		contentText.setText(R.string.space_not_enough_tip_content);
		confirmText.setText(R.string.space_not_enough_tip_buttontext);

		confirmText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// promptDialog is assigned before show below, so it is already set by the time
				// either view can be tapped.
				promptDialog.dismiss();
				Intent intent = new Intent(mContext,
						MemberCenterActivity.class);
				startActivity(intent);
			}
		});
		closeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				promptDialog.dismiss();
			}
		});
		promptDialog = builder.create();
		promptDialog.show();
	}

	/**
	 * 进度广播接收者(刷新界面)
	 * 
	 */
	private class ProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the filter registers only this one.
			if (intent.getAction().equals("com.calrivio.safepic.load")) {
				// A broadcast without the extra counts as 1, so it reloads the unfinished list
				// without scrolling.
				int action = intent.getIntExtra("intent_broadcast", 1);
				if (action == 1||action==0) {// 0或1表示刷新加载中列表，0时还会滚动到顶部
					if (action == 0) {
						// Posted to the scroll view's queue, so the scroll to the top runs after
						// this handler returns instead of inside it.
						transmitScroll.post(new Runnable() {
							
							@Override
							public void run() {
								transmitScroll.fullScroll(View.FOCUS_UP);
								
							}
						});
					}
					// Only the unfinished list is queried here; completed rows change only on
					// action 2, on onResume with needRefresh, or through the user's deletes.
					loadList=getUnfinishedLoads();
					loadAdapter.setData(loadList);
					if(loadList.size()>0) {
						loadingPanel.setVisibility(View.VISIBLE);
						loadingCountText.setText(getResources().getString(
								R.string.loading_with_count, loadList.size()));
						refreshPauseState();
					}
					else {
						loadingPanel.setVisibility(View.GONE);
					}
					
					// spaceType不为-1时，说明空间情况有变化，需要刷新界面
					if(intent.getIntExtra("intent_space_type", -1)!=-1) {
						// Values 0 and 1 set the banner; any other value is stored in spaceType
						// but leaves the views as they are.
						spaceType = intent.getIntExtra("intent_space_type", -1);
						if(spaceType==0) {
							spaceNotEnoughText.setVisibility(View.GONE);
							separateView.setVisibility(View.VISIBLE);
						}
						else if(spaceType==1) {
							spaceNotEnoughText.setVisibility(View.VISIBLE);
							separateView.setVisibility(View.GONE);
						}
					}
					
					if(MainTabActivity.getInstance()!=null) {
						MainTabActivity.getInstance().updateLoadCount(loadList.size());
					}
				} else if (action == 2) {// 重新设置加载中和已完成的数据
					// Action 2 reloads both lists and both panels; actions other than 0, 1 and 2
					// are ignored.
					loadList=getUnfinishedLoads();
					loadAdapter.setData(loadList);
					completeList=getCompletedLoads();
					completeAdapter.setData(completeList);
					
					// 若加载中任务数量为0，隐藏“正在加载panel”
					if(loadList.size()>0) {
						loadingPanel.setVisibility(View.VISIBLE);
						loadingCountText.setText(getResources().getString(
								R.string.loading_with_count, loadList.size()));
						refreshPauseState();
					}
					else loadingPanel.setVisibility(View.GONE);
					// 若没有已下载任务，隐藏“已完成panel”
					if(completeList.size()>0) {
						completePanel.setVisibility(View.VISIBLE);
						completeCountText.setText(getResources().getString(
								R.string.complete_with_count, completeList.size()));
					}
					else {
						completePanel.setVisibility(View.GONE);
					}
					
					if(MainTabActivity.getInstance()!=null) {
						MainTabActivity.getInstance().updateLoadCount(loadList.size());
					}
				}
			}
		}
	}

}
