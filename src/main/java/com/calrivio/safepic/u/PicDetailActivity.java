/*
 * Shows one folder's pictures or videos in a grid and lets the user view, upload into, download,
 * move or delete them. onCreate reads the folder id, title and type from the intent, shows the
 * rows already stored in the LitePal database, then asks the server for the folder's list and
 * merges the reply back into the database and the grid. A select mode, toggled from the right
 * toolbar text, reveals an operation panel. In that mode selectMode, selectedCount, allSelected
 * and each FileInfo's select flag must stay in step, because the buttons, the select-all control
 * and the grid all read them. Move and delete fill selectedIds first, then call the server, and on
 * success update the local rows and reload page 0.
 */
package com.calrivio.safepic.u;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calrivio.safepic.R;
import com.calrivio.safepic.a.FileGridAdapter;
import com.calrivio.safepic.allv.a.DeletePopup;
import com.calrivio.safepic.allv.a.DownloadPopup;
import com.calrivio.safepic.allv.jcvideoplayer.JCVideoPlayer;
import com.calrivio.safepic.b.FileInfo;
import com.calrivio.safepic.b.LoadInfoForDB;
import com.calrivio.safepic.b.UserInfo;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.server.DownloadService;
import com.calrivio.safepic.util.AppUtil;
import com.calrivio.safepic.util.HttpCallback;
import com.calrivio.safepic.util.HttpUtils;
import com.calrivio.safepic.util.TokenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 照片详情界面
 */
public class PicDetailActivity extends BaseActivityForPrivacy {

    /**
     * Visible only in select mode; holds the select-all control and the download, move and delete
     * buttons that updateButtons enables or dims.
     */
    private LinearLayout operationPanel;
    private TextView selectAllView;
    private TextView loadButton;
    private TextView moveButton;
    private TextView deleteButton;
    private GridView gridView;
    private FileGridAdapter adapter;
    /**
     * Assigned by the local query in loadLocalFiles and replaced again by each parsed server reply
     * before being handed to the adapter.
     */
    private List<FileInfo> fileList;
    private String title;
    private int folderId;
    /**
     * Sent as "pagenum"; when it is 0 a server reply replaces the grid's data, otherwise it is
     * appended. Delete and move reset it to 0 before reloading.
     */
    private int pageNum = 0;
    private int type = 0; //0:图片 1：视频
    private boolean selectMode;
    private boolean allSelected;
    /**
     * Raised or lowered by one per item tap and recounted from zero by setAllItemsSelected.
     * updateButtons enables the actions only while it is above 0, and comparing it with
     * adapter.getCount() decides allSelected.
     */
    private int selectedCount=0;
    private DownloadPopup downloadPopup;
    private DeletePopup deletePopup;
    /**
     * Rebuilt from the selected items just before a move or delete and read again inside the
     * server callbacks, so those callbacks act on the ids that were sent.
     */
    private List<Integer> selectedIds=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before setToolBar, initViews and updateButtons because those read
        // title and type. Missing extras give folder 0 and type 0. The views must exist before
        // updateButtons and initListeners touch them. Local rows are shown at once, and the
        // network request refreshes them when it answers.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_pic_detail);
        title=getIntent().getStringExtra("intent_title");
        folderId=getIntent().getIntExtra("intent_folderid",0);
        type=getIntent().getIntExtra("intent_type",0);
        setToolBar();
        initViews();
        updateButtons();
        initListeners();
        loadLocalFiles();
        requestFileList();
    }

    private void initViews(){
        toolbar_tv_left.setVisibility(View.VISIBLE);
        toolbar_tv_right.setText(R.string.select);
        toolbar_iv_right1.setImageResource(R.drawable.ico_upload);
        toolbar_iv_right1.setVisibility(View.VISIBLE);
        operationPanel= (LinearLayout) findViewById(R.id.ll_operation_panel);
        selectAllView= (TextView) findViewById(R.id.tv_select_all);
        loadButton= (TextView) findViewById(R.id.tv_load);
        moveButton= (TextView) findViewById(R.id.tv_move);
        deleteButton= (TextView) findViewById(R.id.tv_delete);
        gridView= (GridView) findViewById(R.id.gv_pic_detail);
        // fileList is only assigned later, by loadLocalFiles, which passes the rows to the adapter
        // with setData.
        adapter=new FileGridAdapter(mContext, fileList, type);
        gridView.setAdapter(adapter);
    }

    private void initListeners(){
        toolbar_tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same toggle is triggered by code through performClick, to leave select mode
                // after a download and on the back key.
                selectMode=!selectMode;
                updateSelectMode();
            }
        });

        toolbar_iv_right1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploading needs storage read permission. On grant, the folder id and name go
                // into preferences under picture or video keys chosen by type, and the picker
                // starts with request code 103. A denial does nothing.
                com.mylhyl.acp.Acp.getInstance(mContext)
                        .request(new com.mylhyl.acp.AcpOptions.Builder()
                                        .setPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                                        .setDeniedMessage(mContext.getString(R.string.denied_msg_storage))
                                        .setRationalMessage(mContext.getString(R.string.ration_msg_storage))
                                        .build()
                                , new com.mylhyl.acp.AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        SharedPreferences.Editor editor= mPreferences.edit();
                                        if(type==0){
                                            editor.putInt("pic_folderid",folderId);
                                            editor.putString("pic_foldername",title);
                                        }else if(type==1) {
                                            editor.putInt("video_folderid",folderId);
                                            editor.putString("video_foldername",title);
                                        }
                                        // commit writes synchronously, so the values are stored
                                        // before the picker activity starts.
                                        editor.commit();
                                        Intent intent=new Intent(mContext,PicGridActivity.class);
                                        intent.putExtra("intent_is_upload",true);
                                        intent.putExtra("intent_type",type);
                                        startActivityForResult(intent,103);
                                    }
                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {

                                    }
                                });

            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileInfo fileInfo=adapter.getData().get(position);
                // In select mode a tap only flips that item's flag and adjusts the count. For
                // example, with 3 items, selecting the third makes the count 3, equal to
                // getCount(), so allSelected becomes true. Unselecting one gives 2 and false.
                if(selectMode){
                    fileInfo.setSelect(!fileInfo.isSelect());
                    adapter.updateItem(position,fileInfo);

                    if(fileInfo.isSelect()){
                        selectedCount++;
                    }else {
                        selectedCount--;
                    }
                    updateButtons();

                    if(selectedCount == adapter.getCount()){
                        allSelected=true;
                    }else {
                        allSelected=false;
                    }
                    updateSelectAllButton();

                }else {
                    // For pictures, every item's local path is passed with the tapped position, so
                    // the pager can page through the whole folder starting at that item.
                    if(type==0){
                        Intent intent=new Intent(mContext,GesPicPagerActivity.class);
                        Bundle bundle=new Bundle();
                        String[] images=new String[adapter.getData().size()];
                        for(int i=0;i<images.length;i++){
                            images[i]=adapter.getData().get(i).getSaveLocalName();
                        }
                        bundle.putStringArray("intent_images",images);
                        bundle.putInt("intent_position",position);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else if(type==1){
                        // Within the video type, items of type 0 play in the full-screen player
                        // and other items open RecordSoundActivity with record type 1.
                        if(fileInfo.getType()==0){
                            String url=fileInfo.getSaveLocalName();
                            if(url != null && new File(url).exists()){
                                url="file://"+url;
                            }else if(!AppUtil.isNetworkAvailable(mContext)){
                                AppUtil.showNetworkUnavailable(mContext);
                                return;
                            }
                            JCVideoPlayer.playFullscreen(mContext,url,fileInfo.getPicNew(),fileInfo.getLocalName());
                        }else {
                            Intent intent=new Intent(mContext,RecordSoundActivity.class);
                            intent.putExtra("intent_path",fileInfo.getSaveLocalName());
                            intent.putExtra("intent_record_type",1);
                            startActivity(intent);
                        }

                    }
                }
            }
        });

        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first because setAllItemsSelected copies it into every item
                // and recounts selectedCount. updateButtons then reads the new count.
                allSelected=!allSelected;
                updateSelectAllButton();
                setAllItemsSelected();
                updateButtons();
            }
        });

        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap. Its handler always dismisses it and acts only
                // on the album row, which needs a network. Downloading starts at once on Wi-Fi or
                // when mobile transfer is already allowed; otherwise the user is asked first.
                downloadPopup = new DownloadPopup(mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (downloadPopup != null) {
                            downloadPopup.dismiss();
                        }
                        switch (v.getId()) {
                            // 保存到相册
                            case R.id.ll_download_album:
                                if (!AppUtil.isNetworkAvailable(mContext)) {
                                    AppUtil.showNetworkUnavailable(mContext);
                                    return;
                                }
                                if (AppUtil.isWifiConnected(mContext)|| AppConfig.mobileUploadAllowed){
                                    startDownload();
                                }else {
                                    showNoWifiDialog();
                                }
                                break;

                            default:
                                break;
                        }
                    }
                });

                // 显示窗口
                downloadPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The move happens only after SelectFolderActivity returns a destination under
                // request code 104, and the picker is opened only when at least one item is
                // selected.
                StringBuffer stringBuffer=new StringBuffer();
                selectedIds.clear();
                for (FileInfo fileInfo:adapter.getData()){
                    if(fileInfo.isSelect()){
                        selectedIds.add(fileInfo.getFileID());
                    }
                }
                if(selectedIds.size()>0){
                    Intent intent=new Intent(mContext,SelectFolderActivity.class);
                    intent.putExtra("intent_type",type);
                    startActivityForResult(intent,104);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePopup = new DeletePopup(mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deletePopup != null) {
                            deletePopup.dismiss();
                        }
                        switch (v.getId()) {
                            // 删除
                            case R.id.ll_delete:
                                // The ids are collected when the delete row is tapped.
                                // deleteSelected runs only with a non-empty list, which the
                                // trimming of the trailing comma in that method requires.
                                selectedIds.clear();
                                for (FileInfo fileInfo:adapter.getData()){
                                    if(fileInfo.isSelect()){
                                        selectedIds.add(fileInfo.getFileID());
                                    }
                                }
                                if(selectedIds.size()>0){
                                    deleteSelected();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                // 显示窗口
                deletePopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    private void showNoWifiDialog() {
        // Asks before downloading over a mobile connection. Cancel only closes the dialog and
        // queues nothing.
        AlertDialog.Builder builder = AppUtil.createDialogBuilder(mContext);
        builder.setMessage(R.string.dialog_upload_no_wifi)
                .setPositiveButton(R.string.continue_upload, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Continuing sets the global mobileUploadAllowed flag, so later downloads
                        // skip this dialog (see the check in the album case).
                        AppConfig.mobileUploadAllowed = true;
                        startDownload();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    //开始下载
    private void startDownload(){
        // Queues one download row per selected item. The file path is the local file when it still
        // exists; otherwise it is the server name with "/320" removed. Items of type 1 get picType
        // 2, and others use the activity's type. The size is fileSize times 1024, so 250 becomes
        // 256000.
        List<LoadInfoForDB> loadinfoList = new ArrayList<LoadInfoForDB>();
        for (FileInfo fileInfo:adapter.getData()){
            if(fileInfo.isSelect()){
                LoadInfoForDB loadInfo = new LoadInfoForDB();
                loadInfo.setFolderID(folderId);
                loadInfo.setFileID(fileInfo.getFileID());
                loadInfo.setFileName(fileInfo.getLocalName());
                if(fileInfo.getSaveLocalName() != null&& new File(fileInfo.getSaveLocalName()).exists()){
                    loadInfo.setFilePath(fileInfo.getSaveLocalName());
                }else {
                    loadInfo.setFilePath(fileInfo.getFileNameNew().replace("/320",""));
                }
                loadInfo.setLoadType(LoadInfoForDB.LOADTYPE_DOWN);
                if(fileInfo.getType()==1){
                    loadInfo.setPicType(2);
                }else {
                    loadInfo.setPicType(type);
                }
                loadInfo.setStatus(LoadInfoForDB.STATUS_WAITTING);
                loadInfo.setDurationStr(fileInfo.getFileSec());
                loadInfo.setVideoPicPath(fileInfo.getPicNew());
                loadInfo.setSize(fileInfo.getFileSize()*1024L);
                loadInfo.setCreateTime(new Date().getTime());
                loadinfoList.add(loadInfo);
            }
        }

        if(loadinfoList.size()>0){
            // All rows are saved in one call before DownloadService starts, so the service finds
            // them waiting.
            DataSupport.saveAll(loadinfoList);
            startService(new Intent(mContext, DownloadService.class));
            // Only reachable from the select-mode panel, so this click leaves select mode, which
            // also clears every selection.
            toolbar_tv_right.performClick();
            AppUtil.showToast(mContext,R.string.has_add_transmit);
            //发送广播
            Intent intent = new Intent("com.calrivio.safepic.load");
            intent.putExtra("intent_broadcast",0);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Entering select mode swaps the label to cancel, shows the panel and hides the upload icon.
     * Leaving reverses that and unselects every item, so selectedCount is 0 when updateButtons
     * runs.
     */
    private void updateSelectMode(){
        if(selectMode){
            toolbar_tv_right.setText(R.string.cancel);
            toolbar_tv_right.getPaint().setFakeBoldText(true);
            operationPanel.setVisibility(View.VISIBLE);
            toolbar_iv_right1.setVisibility(View.GONE);
        }else {
            toolbar_tv_right.setText(R.string.select);
            toolbar_tv_right.getPaint().setFakeBoldText(false);
            operationPanel.setVisibility(View.GONE);
            toolbar_iv_right1.setVisibility(View.VISIBLE);
            allSelected=false;
            updateSelectAllButton();
            setAllItemsSelected();
        }
        updateButtons();
    }
    /**
     * The label and top icon follow allSelected. Bounds are set on each drawable because
     * setCompoundDrawables draws a drawable only within bounds already set.
     */
    private void updateSelectAllButton(){
        Drawable icon=null;
        if (allSelected) {
            selectAllView.setText(R.string.unselect_all);
            icon=mContext.getResources().getDrawable(R.drawable.ico_unall);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        }else {
            selectAllView.setText(R.string.select_all);
            icon=mContext.getResources().getDrawable(R.drawable.ico_all);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        }
        selectAllView.setCompoundDrawables(null, icon, null, null);
    }
    /**
     * After this loop selectedCount is either the full list size or 0, and setData makes the
     * adapter redraw every item's checked state.
     */
    private void setAllItemsSelected(){
        List<FileInfo> fileInfos=adapter.getData();
        selectedCount=0;
        for (FileInfo fileInfo:fileInfos) {
            fileInfo.setSelect(allSelected);
            if(allSelected)
                selectedCount++;
        }
        adapter.setData(fileInfos);
    }

    /**
     * In select mode the left toolbar text shows the selected count in a picture or video string;
     * outside it shows the folder title.
     */
    private void updateButtons(){
        if(selectMode){
            if(type==0){
                toolbar_tv_left.setText(getResources().getString(R.string.choose_pic_with_count, selectedCount));
            }else if(type==1){
                toolbar_tv_left.setText(getResources().getString(R.string.choose_video_with_count, selectedCount));
            }
        }else {
            toolbar_tv_left.setText(title);
        }

        // With nothing selected, all three actions are disabled, recoloured and half transparent,
        // so the popups and the folder picker cannot open.
        if(selectedCount<=0){
            loadButton.setEnabled(false);
            moveButton.setEnabled(false);
            deleteButton.setEnabled(false);
            loadButton.setTextColor(getResources().getColor(R.color.text_color_blue_05));
            moveButton.setTextColor(getResources().getColor(R.color.text_color_blue_05));
            deleteButton.setTextColor(getResources().getColor(R.color.text_color_blue_05));
            loadButton.setAlpha(0.5f);
            moveButton.setAlpha(0.5f);
            deleteButton.setAlpha(0.5f);

        }else {
            loadButton.setEnabled(true);
            moveButton.setEnabled(true);
            deleteButton.setEnabled(true);
            loadButton.setTextColor(getResources().getColor(R.color.text_color_blue));
            moveButton.setTextColor(getResources().getColor(R.color.text_color_blue));
            deleteButton.setTextColor(getResources().getColor(R.color.text_color_blue));
            loadButton.setAlpha(1f);
            moveButton.setAlpha(1f);
            deleteButton.setAlpha(1f);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled; cancelled pickers change nothing.
        if(resultCode== RESULT_OK){
            switch (requestCode){
                case 104:
                    if(data!=null){
                        int toFolder=data.getIntExtra("intent_folderid",0);
                        // A destination equal to the current folder, or a missing extra equal to
                        // it, skips the server call.
                        if(toFolder != folderId){
                            moveSelected(toFolder);
                        }

                    }
                    break;
                case 103:
                    // After an upload was chosen, this screen closes, the main tab refreshes when
                    // its instance exists, and a broadcast with value 1 is sent.
                    finish();
                    if(MainTabActivity.getInstance()!=null)
                        MainTabActivity.getInstance().refresh();

                    Intent intent = new Intent("com.calrivio.safepic.load");
                    intent.putExtra("intent_broadcast",1);
                    LocalBroadcastManager.getInstance(PicDetailActivity.this).sendBroadcast(intent);
                    break;
            }
        }
    }

    private void loadLocalFiles(){
        // Reads this folder's stored rows, highest fileid first. It also serves as the fallback
        // when the server reports a failure code.
        fileList= DataSupport.order("fileid desc").where("folderid = ?",folderId+"").find(FileInfo.class);
        adapter.setData(fileList);
    }

    private void requestFileList() {
        //当前的Unix时间戳（毫秒）
        long timestamp=new Date().getTime();
        // The token is built from the same timestamp and user id that are sent with it. Videos and
        // pictures use different endpoints.
        Map<String,String> params=new HashMap<>();
        params.put("timestamp",timestamp+"");
        params.put("userid",mUserId);
        params.put("pagenum",pageNum+"");
        params.put("ispage","1");
        params.put("folderid",folderId+"");
        params.put("token", TokenUtil.createToken(timestamp + "", mUserId));
        String url;
        if(type==1){
            url= "AXMGetVideoList.ashx";
        }else {
            url="AXMGetPicList.ashx";
        }

        HttpUtils.request(mContext, url, params, new HttpCallback() {

            @Override
            public void onResult(String s) {

                try {
                    // 获取JSON数据
                    JSONObject json = null;
                    // code starts at -999 so an unparseable reply fails the success check and
                    // falls back to local rows. A reply without "code" counts as 1 through the
                    // optInt default.
                    int code = -999;
                    String des;
                    try {
                        json = new JSONObject(s);
                        // 获取状态码
                        code = json.optInt("code", 1);
                        des = json.optString("des");
                        String resultStr = json.optString("result");
                        fileList= JSON.parseArray(resultStr, FileInfo.class);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    if (code>0) {

                        // Each server item first takes the server name with "/320" removed as its
                        // path. A stored row for the same folder and fileid whose local file still
                        // exists keeps its local path. Matching rows are updated under their
                        // stored ID; unknown items are saved with this folder's id.
                        for (FileInfo fileInfo:fileList){
                            FileInfo storedInfo=DataSupport.where("folderid = ? and fileid= ?",
                                    ""+folderId,""+fileInfo.getFileID()).findFirst(FileInfo.class);
                            fileInfo.setSaveLocalName(fileInfo.getFileNameNew().replace("/320",""));
                            if(storedInfo!=null){
                                if(storedInfo.getSaveLocalName()!=null&& new File(storedInfo.getSaveLocalName()).exists())
                                    fileInfo.setSaveLocalName(storedInfo.getSaveLocalName());
                                fileInfo.setID(storedInfo.getID());
                                fileInfo.update(storedInfo.getID());
                            }else {
                                fileInfo.setFolderID(folderId);
                                fileInfo.save();
                            }
                        }

                        // After replacing or appending, allSelected is recomputed against the new
                        // item count, because the list size may have changed while selectedCount
                        // did not.
                        if(pageNum ==0){
                            adapter.setData(fileList);
                        }else {
                            adapter.addData(fileList);
                        }
                        if(selectedCount == adapter.getCount()){
                            allSelected=true;
                        }else {
                            allSelected=false;
                        }
                        updateSelectAllButton();

                    } else{
                        loadLocalFiles();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after failures too: the select toggle is shown only when the grid has at
                // least one item.
                if(adapter.getCount()>0){
                    toolbar_tv_right.setVisibility(View.VISIBLE);
                }else {
                    toolbar_tv_right.setVisibility(View.GONE);
                }

            }
        });
    }

    private void deleteSelected() {
        //当前的Unix时间戳（毫秒）
        long timestamp=new Date().getTime();
        Map<String,String> params=new HashMap<>();
        StringBuffer stringBuffer=new StringBuffer();
        // The ids are joined with commas and the last comma is cut off, so [12, 7, 30] becomes
        // "12,7,30".
        for (int id:selectedIds){
            stringBuffer.append(id+",");
        }
        String ids=stringBuffer.substring(0,stringBuffer.length()-1);
        params.put("timestamp",timestamp+"");
        params.put("userid",mUserId);
        params.put("type",type+"");
        params.put("folderid",folderId+"");
        params.put("id",ids);
        params.put("token", TokenUtil.createToken(timestamp + "", mUserId));

        HttpUtils.request(mContext, "XMDelFile.ashx", params, new HttpCallback() {

            @Override
            public void onResult(String s) {

                try {
                    // 获取JSON数据
                    JSONObject json = null;
                    int code = -999;
                    String des="";
                    // These keep 0 and an empty string when the reply has no "result" object, and
                    // the check further down then leaves the stored user row unchanged.
                    long available=0;
                    String availableToken="";
                    try {
                        json = new JSONObject(s);
                        // 获取状态码
                        code = json.optInt("code", 1);
                        des = json.optString("des");
                        // Without a "result" object in the reply (an error reply has none),
                        // getJSONObject throws and code and des are handled as read.
                        available=json.getJSONObject("result")
                                .optLong("Available");
                        availableToken=json.getJSONObject("result")
                                .optString("AvailableToken");

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    if (code>0) {
                        // Only the stored rows whose fileid was sent are removed locally, and only
                        // after the server reports success.
                        for (int id:selectedIds){
                            DataSupport.deleteAll(FileInfo.class,"fileid = ?",""+id);
                        }

                        // Setting allSelected to true and then clicking select-all flips it to
                        // false. That clears every item's flag and resets selectedCount to 0
                        // before the page-0 reload.
                        allSelected=true;
                        selectAllView.performClick();
                        pageNum =0;
                        requestFileList();

                        // The stored available value is replaced only when a token made from the
                        // user id and the returned value equals AvailableToken. Note the argument
                        // order here is user id first, unlike the request token.
                        if(TokenUtil.createToken(mUserId,available+"").equals(availableToken)){
                            UserInfo userInfo=DataSupport.findFirst(UserInfo.class);
                            userInfo.setAvailable(available);
                            userInfo.update(userInfo.getID());
                        }

                        // Marks this activity's result as RESULT_OK so the starting screen
                        // receives an OK result code.
                        PicDetailActivity.this.setResult(RESULT_OK);

                    } else if (code==-999) {
                        AppUtil.showToast(mContext, R.string.connct_error);
                    }
                    if(!TextUtils.isEmpty(des)){
                        AppUtil.showToast(mContext,des);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * toFolderId is the destination; the field folderId is the source folder.
     */
    private void moveSelected(final int toFolderId) {
        //当前的Unix时间戳（毫秒）
        long timestamp=new Date().getTime();
        // The source folder goes in "idfrom" and the destination in "idto", with the same
        // comma-joined ids and timestamp token as a delete.
        Map<String,String> params=new HashMap<>();
        StringBuffer stringBuffer=new StringBuffer();
        for (int id:selectedIds){
            stringBuffer.append(id+",");
        }
        String ids=stringBuffer.substring(0,stringBuffer.length()-1);
        params.put("timestamp",timestamp+"");
        params.put("userid",mUserId);
        params.put("type",type+"");
        params.put("idfrom",this.folderId +"");
        params.put("idto",toFolderId+"");
        params.put("id",ids);
        params.put("token", TokenUtil.createToken(timestamp + "", mUserId));

        HttpUtils.request(mContext, "XMMoveFile.ashx", params, new HttpCallback() {

            @Override
            public void onResult(String s) {

                try {
                    // 获取JSON数据
                    JSONObject json = null;
                    int code = -999;
                    String des="";
                    try {
                        json = new JSONObject(s);
                        // 获取状态码
                        code = json.optInt("code", 1);
                        des = json.optString("des");

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    if (code>0) {
                        // Each moved row is rewritten through a fresh FileInfo carrying only the
                        // destination folder id. The page-0 reload then no longer finds those rows
                        // in this folder.
                        for (int id:selectedIds){
                            FileInfo fileInfo=new FileInfo();
                            fileInfo.setFolderID(toFolderId);
                            fileInfo.updateAll("fileid = ?",""+id);
                        }

                        // The same select-all click trick as after a delete clears every selection
                        // before reloading.
                        allSelected=true;
                        selectAllView.performClick();
                        pageNum =0;
                        requestFileList();
                        PicDetailActivity.this.setResult(RESULT_OK);

                    } else if (code==-999) {
                        AppUtil.showToast(mContext, R.string.connct_error);
                    }
                    if(!TextUtils.isEmpty(des)){
                        AppUtil.showToast(mContext,des);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, not auto-repeats, is consumed. In select mode it leaves
        // select mode instead of closing the screen. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(selectMode){
                toolbar_tv_right.performClick();
            }else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
