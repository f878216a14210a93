/*
 * Lists the folders of one media type, pictures or videos, chosen by the "intent_type" extra. The
 * list first shows rows from the local LitePal table and is then replaced by the server list that
 * loadFolders fetches. Adding, renaming, deleting and changing a cover each send a signed HTTP
 * request and, on a positive code, call loadFolders again. That call merges the server rows into
 * the local table, refreshes the adapter and saves the remembered default folder in preferences.
 * The fields selectedFolder, selectedFolderId and folderName carry the user's choice from the row
 * menu or the name dialog into those request methods.
 */
package com.calrivio.safepic.u;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.calrivio.safepic.R;
import com.calrivio.safepic.adapter.FolderAdapter;
import com.calrivio.safepic.adapter.base.ItemActionHost;
import com.calrivio.safepic.allv.popup.FolderMenuPopup;
import com.calrivio.safepic.b.FolderInfo;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.util.AppUtil;
import com.calrivio.safepic.util.HttpCallback;
import com.calrivio.safepic.util.HttpUtils;
import com.calrivio.safepic.util.TextUtil;
import com.calrivio.safepic.util.TokenUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 私密空间文件夹界面
 */
public class FolderActivity extends BaseActivityForPrivacy {

    private ListView listView;
    private FolderAdapter adapter;
    private int picType = 0;//0:图片 1：视频
    /**
     * Holds the local query result at start, then is reassigned by each successful loadFolders
     * response before being handed to the adapter.
     */
    private List<FolderInfo> folderList;
    /**
     * Inflated banner header that sits at list position 0, so every list position is one more than
     * its adapter index.
     */
    private View headerView;
    private ImageView advImage;

    /**
     * Public static so code outside this instance can mark a type stale. onResume reloads only
     * when the flag matches this screen's picType, and clears it first so one mark causes one
     * reload.
     */
    public static boolean picDirty = false;
    public static boolean videoDirty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initView creates listView and adapter, which setListeners and the
        // adapter.setData call below both need.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_folder);

        picType = getIntent().getIntExtra("intent_type", 0);
        setToolBar();//设置toolbar
        initView();
        setListeners();

        // Local rows are shown at once so the list has content while loadFolders waits on the
        // network. picType is passed as a string, for example "0" for pictures.
        folderList = DataSupport.where("pictype = ?", "" + picType).find(FolderInfo.class);
        adapter.setData(folderList);
        loadFolders();

        // Built once here and used only by uploadCover.
        uploadManager = new UploadManager(AppUtil.uploadConfiguration().build());

        // The stored upload token is picked by picType and decoded through TokenUtil. For any
        // picType other than 0 or 1 it stays null.
        if (picType == 0) {
            uploadToken = TokenUtil.decode(mPreferences.getString(AppConfig.KEY_UP_TOKEN_PIC, ""));
        } else if (picType == 1) {
            uploadToken = TokenUtil.decode(mPreferences.getString(AppConfig.KEY_UP_TOKEN_VIDEO, ""));
        }
        //加载广告
        if (mUserVip == 0) {
            // Only users whose mUserVip is 0 get the banner request.
            loadBanner();
        }
        //首次使用提示
        if(mPreferences.getBoolean(AppConfig.PREF_FIRST_START,true)){
            // The preference defaults to true, so a missing key counts as a first start. It is
            // written false right after the dialog is shown, so the tip appears once. Action 1
            // makes its button notify MainTabActivity.
            showPromptDialog(mContext.getString(R.string.fist_start_tip_title),mContext.getString(R.string.fist_start_tip_content),mContext.getString(R.string.fist_start_tip_buttontext),1);
            mPreferences.edit().putBoolean(AppConfig.PREF_FIRST_START,false).commit();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // A dirty flag for the other media type is left untouched, so a picture screen never
        // consumes videoDirty.
        if (picType == 0 && picDirty) {
            picDirty = false;
            loadFolders();
        } else if (picType == 1 && videoDirty) {
            videoDirty = false;
            loadFolders();
        }
    }

    // ******************************************************************************
    // * 				         自定义方法 [[
    // ******************************************************************************

    /**
     * 初始化控件
     */
    private void initView() {

        // The right toolbar icon becomes the add-folder button, wired in setListeners.
        toolbar_iv_right.setImageResource(R.drawable.ico_folder);
        toolbar_iv_right.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.lv_folder);

        headerView = LayoutInflater.from(mContext).inflate(R.layout.view_folder_adv, null);
        advImage = (ImageView) headerView.findViewById(R.id.iv_adv);
        // The header is added before setAdapter, which older Android versions require.
        listView.addHeaderView(headerView);
        // folderList is still unset at this point; onCreate supplies the rows through setData once
        // the local query has run.
        adapter = new FolderAdapter(mContext, folderList);
        listView.setAdapter(adapter);

        if (picType == 0) {
            toolbar_title.setText(R.string.tab_pic);
        } else if (picType == 1) {
            toolbar_title.setText(R.string.tab_video);
        }

    }

    /**
     * 设置控件事件监听
     */
    private void setListeners() {
        toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false opens the dialog in add mode, with an empty field and the add title.
                showFolderDialog(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 第一项是广告头部
                int i = position - 1;
                // A tap on the banner gives i = -1 and is ignored; position 3, for example, opens
                // adapter item 2.
                if (i >= 0) {
                    FolderInfo folderInfo = adapter.getData().get(i);
                    Intent it = new Intent();
                    it.setClass(mContext, PicDetailActivity.class);
                    it.putExtra("intent_title", folderInfo.getFolderName());
                    it.putExtra("intent_folderid", folderInfo.getFolderID());
                    it.putExtra("intent_type", picType);
                    // Request 101. onActivityResult reloads the folders when the detail screen
                    // returns RESULT_OK.
                    startActivityForResult(it, 101);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int i = position - 1;
                if (i >= 0) {
                    selectedFolder = adapter.getData().get(i);
                    selectedFolderId = selectedFolder.getFolderID();
                    // Selection is stored before the menu opens, because menuClickListener and the
                    // request methods read these fields later. The popup is built on
                    // MainTabActivity's instance with the folder's default flag.
                    folderMenu = new FolderMenuPopup(MainTabActivity.getInstance(), selectedFolder.getIsDefault(), menuClickListener);
                    folderMenu.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
        // Handles the ll_down button inside a row. Here position is already the adapter index, so
        // no header offset is subtracted, unlike the list listeners above.
        adapter.addViewClickListener(R.id.ll_down, new ItemActionHost.ItemActionListener() {
            @Override
            public void onItemAction(View parent, View view, Integer position, Object data) {
                selectedFolder = adapter.getData().get(position);
                selectedFolderId = selectedFolder.getFolderID();
                folderMenu = new FolderMenuPopup(MainTabActivity.getInstance(), selectedFolder.getIsDefault(), menuClickListener);
                folderMenu.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        // Assigned last in setListeners. The popups read this field only when a row is pressed, by
        // which time it is set.
        menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderMenu != null) {
                    // The menu is dismissed before any action so it does not stay over the dialog
                    // or picker it opens.
                    folderMenu.dismiss();
                }
                switch (v.getId()) {
                    case R.id.ll_edit_foldername:
                        // Seeds folderName with the current name so the rename dialog opens
                        // pre-filled.
                        folderName = selectedFolder.getFolderName();
                        showFolderDialog(true);
                        break;
                    case R.id.ll_folder_pic:
                        // Storage read permission is requested through Acp before the picker
                        // opens. On denial nothing further happens.
                        Acp.getInstance(mContext).request(new AcpOptions.Builder().setPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}).
                                setDeniedMessage(mContext.getString(R.string.denied_msg_storage)).setRationalMessage(mContext.getString(R.string.ration_msg_storage)).
                                build(), new AcpListener() {
                            @Override
                            public void onGranted() {
                                //跳转到图片列表界面
                                Intent intent = new Intent(mContext, PicGridActivity.class);
                                // Request 103 starts the cover chain: pick, then crop (107), then
                                // upload.
                                startActivityForResult(intent, 103);
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }
                        });

                        break;
                    case R.id.ll_folder_delete:
                        // Deletes the folder whose id was stored when the menu opened.
                        deleteFolder();
                        break;
                }
            }
        };
    }

    /**
     * 显示添加或者编辑文件夹名称对话框
     */
    private void showFolderDialog(final boolean edit) {
        // One dialog serves both adding and renaming. edit picks the title, the pre-filled text
        // and the request that confirm sends.
        AlertDialog.Builder builder = AppUtil.createDialogBuilder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_custom_dlg, null);
        builder.setView(view);
        builder.setCancelable(false);
        final TextView title = (TextView) view.findViewById(R.id.tv_title);
        final EditText inputView = (EditText) view.findViewById(R.id.et);
        final TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        final TextView confirmView = (TextView) view.findViewById(R.id.tv_confirm);

        // Confirm starts disabled and grey. The watcher below enables it only when the trimmed
        // text is non-empty, so "   " keeps it disabled.
        confirmView.setEnabled(false);
        confirmView.setTextColor(getResources().getColor(R.color.text_color_gray));
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    confirmView.setEnabled(false);
                    confirmView.setTextColor(getResources().getColor(R.color.text_color_gray));
                } else {
                    confirmView.setEnabled(true);
                    confirmView.setTextColor(getResources().getColor(R.color.main_text_color));
                }
            }
        });

        if (edit) {
            inputView.setText(folderName);
            // Puts the cursor after the pre-filled name so typing appends to it.
            inputView.setSelection(inputView.length());
            title.setText(R.string.update_folder);
            inputView.setHint(R.string.add_folder_hint);
        } else {
            title.setText(R.string.add_folder);
            inputView.setHint(R.string.add_folder_hint);
        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editDialog is assigned further down, before show, so it is set by the time this
                // click runs.
                editDialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored untrimmed into the shared field that addFolder and editFolder read, so "
                // a " is sent with its spaces.
                folderName = inputView.getText().toString();
                if (TextUtils.isEmpty(folderName)) {
                    AppUtil.showToast(mContext, R.string.please_input_folder_name);
                } else {
                    // The dialog closes before the request is sent. The result then arrives as a
                    // toast or reload.
                    editDialog.dismiss();
                    if (edit) {
                        editFolder("foldername");
                    } else {
                        addFolder();
                    }
                }
            }
        });
        // Kept in a field so the cancel and confirm listeners above can dismiss it.
        editDialog = builder.create();
        editDialog.show();
        // Opens the soft keyboard on the input so the user can type at once.
        AppUtil.showKeyboard(inputView);
    }

    private AlertDialog editDialog;
    /**
     * Shared between the name dialog and the add or rename request.
     */
    private String folderName;
    /**
     * Server-side folder id of the row chosen from the menu, sent by deleteFolder and editFolder.
     */
    private int selectedFolderId;
    private FolderInfo selectedFolder;

    /**
     * 加载文件夹列表
     */
    private void loadFolders() {
        long timeStamp = new Date().getTime();
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("timestamp", "" + timeStamp);
        paramMap.put("userid", mUserId);
        paramMap.put("type", "" + picType);
        paramMap.put("token", TokenUtil.createToken("" + timeStamp, mUserId));
        HttpUtils.request(mContext, "AXMGetFolderList.ashx", paramMap, new HttpCallback() {
            @Override
            public void onResult(String content) {
                try {
                    // -999 stays only when the body is not valid JSON. A JSON body without "code"
                    // yields 1 and so counts as success.
                    int code = -999;
                    String ext = "";
                    String ext1 = "";
                    String ext2 = "";
                    try {
                        JSONObject json = new JSONObject(content);
                        code = json.optInt("code", 1);
                        json.optString("des");
                        ext = json.optString("ext");
                        ext1 = json.optString("ext1");
                        ext2 = json.optString("ext2");
                        // fastjson parses the "result" array into FolderInfo objects and replaces
                        // folderList.
                        folderList = JSON.parseArray(json.optString("result"), FolderInfo.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code > 0) {
                        // The server's optional prompt (ext1 title, ext body, ext2 button text) is
                        // shown only for pictures, only when ext is non-empty, and once per
                        // activity instance. Action 0 makes its button open MemberCenterActivity
                        // with buy type 2.
                        if (!TextUtils.isEmpty(ext) && picType == 0 && serverPromptPending) {
                            serverPromptPending = false;
                            showPromptDialog(ext1, ext, ext2, 0);
                        }

                        // Server rows are matched to local rows by folderid. A match keeps its
                        // local ID and is overwritten with the server values; a new row gets this
                        // picType and is saved. This loop only inserts or updates; local rows are
                        // removed only in deleteFolder.
                        for (FolderInfo folderInfo : folderList) {
                            FolderInfo localFolderInfo = DataSupport.where("folderid = ?", "" + folderInfo.getFolderID()).findFirst(FolderInfo.class);
                            if (localFolderInfo != null) {
                                folderInfo.setID(localFolderInfo.getID());
                                folderInfo.update(localFolderInfo.getID());
                            } else {
                                folderInfo.setPicType(picType);
                                folderInfo.save();
                            }
                        }
                        adapter.setData(folderList);
                        // One-shot flag set by addFolder, cleared here so later reloads keep the
                        // scroll position.
                        if (scrollToBottom) {
                            scrollToBottom = false;
                            listView.setSelection(adapter.getCount() - 1);
                        }
                        // Runs after setData because saveDefaultFolder reads the adapter's rows.
                        saveDefaultFolder();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts true and is cleared the first time the server prompt is shown.
     */
    private boolean serverPromptPending = true;

    /**
     * 添加文件夹
     */
    private void addFolder() {
        // The new name goes through TextUtil.encode. Like the other requests, it carries
        // timestamp, user id, type and token.
        long timeStamp = new Date().getTime();
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("timestamp", "" + timeStamp);
        paramMap.put("userid", mUserId);
        paramMap.put("type", "" + picType);
        paramMap.put("foldername", TextUtil.encode(folderName));
        paramMap.put("token", TokenUtil.createToken("" + timeStamp, mUserId));
        HttpUtils.request(mContext, "XMAddFolder.ashx", paramMap, new HttpCallback() {
            @Override
            public void onResult(String content) {
                try {
                    int code = -999;
                    String des = "";
                    try {
                        JSONObject json = new JSONObject(content);
                        code = json.optInt("code", 1);
                        des = json.optString("des");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // On success the list jumps to its end after the reload. On -999 a connection
                    // toast is shown.
                    if (code > 0) {
                        scrollToBottom = true;
                        loadFolders();
                    } else if (code == -999) {
                        AppUtil.showToast(mContext, R.string.connct_error);
                    }
                    // Any "des" text from the server is shown as a toast on success or failure.
                    if (!TextUtils.isEmpty(des)) {
                        AppUtil.showToast(mContext, des);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Set by addFolder and consumed once in loadFolders.
     */
    private boolean scrollToBottom = false;

    /**
     * 删除文件夹
     */
    private void deleteFolder() {
        // Sends selectedFolderId, the server id stored when the row menu opened.
        long timeStamp = new Date().getTime();
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("timestamp", "" + timeStamp);
        paramMap.put("userid", mUserId);
        paramMap.put("type", "" + picType);
        paramMap.put("folderid", "" + selectedFolderId);
        paramMap.put("token", TokenUtil.createToken("" + timeStamp, mUserId));
        HttpUtils.request(mContext, "XMDelFolder.ashx", paramMap, new HttpCallback() {
            @Override
            public void onResult(String content) {
                try {
                    int code = -999;
                    String des = "";
                    try {
                        JSONObject json = new JSONObject(content);
                        code = json.optInt("code", 1);
                        des = json.optString("des");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code > 0) {
                        // Removes the local row by its LitePal ID from selectedFolder, not by the
                        // server folder id, before reloading.
                        DataSupport.delete(FolderInfo.class, selectedFolder.getID());
                        loadFolders();
                    } else if (code == -999) {
                        AppUtil.showToast(mContext, R.string.connct_error);
                    } else if (!TextUtils.isEmpty(des)) {
                        // Unlike add and edit, a server refusal here is shown in a dialog that
                        // must be confirmed, and "des" is not shown on success.
                        showMessageDialog(des);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 提示对话框
     */
    private void showMessageDialog(String message) {
        // Plain message dialog with a single confirm button that only dismisses it.
        AlertDialog.Builder builder = AppUtil.createDialogBuilder(mContext);
        builder.setMessage(message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Not cancelable, so only the confirm button or the close icon ends it. Action 1 notifies
     * MainTabActivity if one exists; any other action opens MemberCenterActivity with buy type 2.
     */
    private void showPromptDialog(String title, String content, String buttonText, final int action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialog_translucent);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_prompt_dlg, null);
        builder.setView(view);
        builder.setCancelable(false);
        final TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        final TextView contentView = (TextView) view.findViewById(R.id.tv_content);
        final TextView confirmView = (TextView) view.findViewById(R.id.tv_confirm1);
        final ImageView closeView = (ImageView) view.findViewById(R.id.iv_close);
        LinearLayout panel = (LinearLayout) view.findViewById(R.id.ll_prompt_panel);
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        // The panel takes two thirds of the screen height and three quarters of the width. A
        // 1080×1920 screen gives 1280 px by 810 px.
        params.height = AppUtil.getScreenHeight(mContext) * 2 / 3;
        params.width = AppUtil.getScreenWidth(mContext) * 3 / 4;

        titleView.setText(title);
        contentView.setText(content);
        confirmView.setText(buttonText);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
                if (action == 1) {
                    if (MainTabActivity.getInstance() != null) {
                        MainTabActivity.getInstance().onFirstStartTipConfirmed();
                    }
                } else {
                    Intent intent = new Intent(mContext, MemberCenterActivity.class);
                    intent.putExtra("intent_buy_type", 2);
                    startActivity(intent);
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon only dismisses, skipping the action that confirm would run.
                promptDialog.dismiss();
            }
        });
        promptDialog = builder.create();
        promptDialog.show();

    }

    /**
     * Kept in a field so both buttons of the prompt can dismiss it.
     */
    private AlertDialog promptDialog;

    /**
     * 编辑文件夹
     */
    private void editFolder(String key) {
        // key picks what is changed: "foldername" sends the encoded folderName as value1, "pic"
        // sends uploadedPicKey. Any other key sends no value1.
        long timeStamp = new Date().getTime();
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("timestamp", "" + timeStamp);
        paramMap.put("userid", mUserId);
        paramMap.put("type", "" + picType);
        paramMap.put("folderid", "" + selectedFolderId);
        paramMap.put("key", key);
        if (key == "foldername") {
            paramMap.put("value1", TextUtil.encode(folderName));
        } else if (key == "pic") {
            paramMap.put("value1", uploadedPicKey);
        }
        paramMap.put("token", TokenUtil.createToken("" + timeStamp, mUserId));
        HttpUtils.request(mContext, "XMEditFolder.ashx", paramMap, new HttpCallback() {
            @Override
            public void onResult(String content) {
                try {
                    int code = -999;
                    String des = "";
                    try {
                        JSONObject json = new JSONObject(content);
                        code = json.optInt("code", 1);
                        des = json.optString("des");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reloads on success so the new name or cover appears. Any "des" text is then
                    // shown as a toast.
                    if (code > 0) {
                        loadFolders();
                    } else if (code == -999) {
                        AppUtil.showToast(mContext, R.string.connct_error);
                    }
                    if (!TextUtils.isEmpty(des)) {
                        AppUtil.showToast(mContext, des);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private View.OnClickListener menuClickListener;
    private FolderMenuPopup folderMenu;
    /**
     * Path of the cropped image returned by request 107 and uploaded by uploadCover.
     */
    private String localPicPath;
    private UploadManager uploadManager;
    private String uploadToken;
    private ProgressDialog progressDialog = null;
    /**
     * Storage key of the last successful cover upload, read by editFolder("pic").
     */
    private String uploadedPicKey;

    /**
     * 上传文件夹封面
     */
    private void uploadCover() {
        // Shows a progress dialog and uploads the cropped file to Qiniu under a key from
        // AppUtil.generateKey, with the token chosen in onCreate. The null argument is the upload
        // options.
        progressDialog = AppUtil.showProgressDialog(mContext, getResources().getString(R.string.upload_folder_pic), false);
        String key = AppUtil.generateKey();
        uploadManager.put(localPicPath, key, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // The progress dialog is dismissed whether the upload succeeded or not.
                AppUtil.dismissDialog(progressDialog);
                if (info.isOK()) {
                    // Only after a successful upload is the key sent to the server and the local
                    // cropped file deleted. On failure the file is kept and nothing else happens.
                    uploadedPicKey = key;
                    editFolder("pic");
                    new File(localPicPath).delete();
                }
            }
        }, null);
    }

    /**
     * 获取广告banner
     */
    private void loadBanner() {
        // Asks for the banner matching this picType, signed like the other requests.
        long timeStamp = new Date().getTime();
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("timestamp", "" + timeStamp);
        paramMap.put("userid", mUserId);
        paramMap.put("type", "" + picType);
        paramMap.put("token", TokenUtil.createToken("" + timeStamp, mUserId));
        HttpUtils.request(mContext, "XMGetBanner.ashx", paramMap, new HttpCallback() {
            @Override
            public void onResult(String content) {
                try {
                    int code = -999;
                    String adv = "";
                    String url = "";
                    try {
                        JSONObject json = new JSONObject(content);
                        code = json.optInt("code", 1);
                        // A response without a "result" object throws here. The outer catch
                        // absorbs that and the banner stays empty.
                        adv = json.optJSONObject("result").optString("Pic");
                        url = json.optJSONObject("result").optString("Url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code > 0) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) advImage.getLayoutParams();
                        // The banner height is one sixth of the screen width, for example 180 px
                        // on a 1080 px wide screen.
                        params.height = AppUtil.getScreenWidth(mContext) / 6;
                        advImage.setLayoutParams(params);
                        Glide.with(mContext).load(adv).asBitmap().centerCrop().dontAnimate().into(advImage);
                        // Copied into a final local so the click listener can read it.
                        final String clickUrl = url;
                        advImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, WebViewActivity.class);
                                intent.putExtra("intent_url", clickUrl);
                                startActivity(intent);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 同步本地默认目录
     */
    private void saveDefaultFolder() {
        // Keeps the remembered upload folder per type in preferences (pic_ or video_ keys).
        int local_id = 0;
        String local_name = "";
        if (picType == 0) {
            local_id = mPreferences.getInt("pic_folderid", 0);
        } else if (picType == 1) {
            local_id = mPreferences.getInt("video_folderid", 0);
        }
        boolean hasLocalFolder = false;
        String defaultFolder = "";
        int defaultFolderID = 0;
        // If the remembered id is still in the list, its current name is kept and the loop stops.
        // Otherwise the last row with isDefault == 1 is used. If neither exists, id 0 and an empty
        // name are stored. Example: stored id 9 no longer listed and row 3 marked default gives 3
        // and row 3's name.
        for (FolderInfo folder : adapter.getData()) {
            if (folder.getFolderID() == local_id) {
                hasLocalFolder = true;
                local_name = folder.getFolderName();
                break;
            } else if (folder.getIsDefault() == 1) {
                defaultFolder = folder.getFolderName();
                defaultFolderID = folder.getFolderID();
            }
        }
        if (!hasLocalFolder) {
            local_name = defaultFolder;
            local_id = defaultFolderID;
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        if (picType == 0) {
            editor.putInt("pic_folderid", local_id);
            editor.putString("pic_foldername", local_name);
        } else if (picType == 1) {
            editor.putInt("video_folderid", local_id);
            editor.putString("video_foldername", local_name);
        }
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, so a cancelled picker or crop ends the cover
        // chain.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // 101: returning from a folder's detail screen reloads the list.
                    loadFolders();
                    break;
                case 103:
                    if (data != null && data.getExtras() != null) {
                        String imagePath = data.getExtras().getString("intent_image");
                        // 103: the picked image path is passed to the crop screen, whose result
                        // comes back as 107.
                        Intent intent = new Intent(mContext, PicFilterCropActivity.class);
                        intent.putExtra("intent_path", imagePath);
                        startActivityForResult(intent, 107);
                    }
                    break;
                case 107:
                    if (data != null && data.getExtras() != null) {
                        // 107: the cropped image path is stored and uploaded as the selected
                        // folder's cover.
                        localPicPath = data.getExtras().getString("intent_path");
                        uploadCover();
                    }
                    break;
            }
        }
    }

    // ]] 自定义方法
    // ******************************************************************************

}
