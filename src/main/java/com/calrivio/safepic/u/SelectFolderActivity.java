/*
 * Lets the user pick a folder of a given type from the server's list and returns the choice to the
 * caller as an activity result. onCreate reads the type, sets up the list with no data and
 * requests the folders, and the response fills the adapter. A toolbar icon opens a name dialog
 * whose confirm posts a new folder and, on success, requests the list again. Both requests are
 * signed with a token built from the current timestamp and the user id, and both handle the
 * response in the same way.
 */
package com.calrivio.safepic.u;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calrivio.safepic.R;
import com.calrivio.safepic.adapter.FolderAdapter;
import com.calrivio.safepic.b.FolderInfo;
import com.calrivio.safepic.util.AppUtil;
import com.calrivio.safepic.util.HttpCallback;
import com.calrivio.safepic.util.HttpUtils;
import com.calrivio.safepic.util.TextUtil;
import com.calrivio.safepic.util.TokenUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择文件夹
 */
public class SelectFolderActivity extends BaseActivityForPrivacy {
    private ListView folderList;
    private FolderAdapter folderAdapter;
    private String newFolderName;
    private List<FolderInfo> folders;
    private AlertDialog dialog;

    /**
     * Read from intent_type with default 0, and sent as the type field on both the list request
     * and the add request.
     */
    private int folderType = 0;     //文件夹类型
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_folder);
        // The type must be read before loadFolders runs, because that request sends it.
        folderType = getIntent().getIntExtra("intent_type", 0);
        setToolBar();
        initViews();
        //绑定事件
        bindListeners();
        //加载文件夹列表
        loadFolders();
    }

    /**
     * 初始化
     */
    private void initViews() {
        // The toolbar views come from the base activity. The left one closes the screen, and the
        // right one shows the folder icon and opens the add dialog.
        toolbar_tv_left.setVisibility(View.VISIBLE);
        toolbar_iv_right.setImageResource(R.drawable.ico_folder);
        toolbar_iv_right.setVisibility(View.VISIBLE);
        folderList = (ListView) findViewById(R.id.lv_folder);

        // folders is still unset here, so the adapter starts empty; loadFolders fills it later
        // through setList.
        folderAdapter = new FolderAdapter(mContext, folders);
        folderList.setAdapter(folderAdapter);

        toolbar_title.setText(R.string.choose_folder);
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        //上边关闭按钮
        toolbar_tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Simulates a first back press, so closing goes through onKeyDown just like the
                // hardware key.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });
        //上边添加文件夹
        toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddFolderDialog();
            }
        });
        //文件夹列表点击事件
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item is read from the adapter's own list, so the position matches what is on
                // screen. The chosen folder's id and name go back with RESULT_OK under
                // intent_folderid and intent_foldername.
                FolderInfo folderInfo = folderAdapter.getList().get(position);
                Intent intent = new Intent();
                intent.putExtra("intent_folderid", folderInfo.getFolderID());
                intent.putExtra("intent_foldername", folderInfo.getFolderName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 添加文件夹提示对话框
     */
    private void showAddFolderDialog() {
        AlertDialog.Builder builder = AppUtil.createDialogBuilder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_custom_dlg, null);
        builder.setView(view);
        // Not cancelable, so only cancel or confirm can close the dialog.
        builder.setCancelable(false);

        final TextView title = (TextView) view.findViewById(R.id.tv_title);
        final EditText inputText = (EditText) view.findViewById(R.id.et);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        final TextView confirm = (TextView) view.findViewById(R.id.tv_confirm);
        //默认不让点击
        confirm.setEnabled(false);
        confirm.setTextColor(getResources().getColor(R.color.text_color_gray));
        //设定输入框输入事件，判断输入框内容
        inputText.addTextChangedListener(new TextWatcher() {
            //输入前
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            //输入中
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            //输入后
            @Override
            public void afterTextChanged(Editable editable) {
                //输入框内容为空时，设置按钮不可点击，按钮颜色改变
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    confirm.setEnabled(false);
                    confirm.setTextColor(getResources().getColor(R.color.text_color_gray));
                } else {
                    confirm.setEnabled(true);
                    confirm.setTextColor(getResources().getColor(R.color.main_text_color));
                }
            }
        });

        title.setText(R.string.add_folder);
        inputText.setHint(R.string.add_folder_hint);
        //取消按钮事件
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        //底部确定按钮事件
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is taken untrimmed, and the dialog closes right away without waiting
                // for the server's reply.
                newFolderName = inputText.getText().toString();
                addFolder();
                dialog.dismiss();
            }
        });
        //生成创建对话框并显示
        dialog = builder.create();
        dialog.show();
        //弹出软键盘
        AppUtil.showKeyboard(inputText);
    }

    /**
     * 加载文件夹列表
     */
    private void loadFolders() {
        // Signs the request with the current millisecond timestamp and a TokenUtil token built
        // from that timestamp and the user id. The type field limits which folders come back.
        long timestamp = new Date().getTime();  //时间戳
        Map<String, String> folderRequestMap = new HashMap<>();
        folderRequestMap.put("timestamp", timestamp + "");  //时间戳
        folderRequestMap.put("userid", mUserId);      //用户id
        folderRequestMap.put("type", folderType + "");          //文件夹类型
        folderRequestMap.put("token", TokenUtil.createToken(timestamp + "", mUserId));  //用户token
        //发送请求
        HttpUtils.request(mContext, "AXMGetFolderList.ashx", folderRequestMap, new HttpCallback() {
            @Override
            public void onResult(String response) {
                try {
                    // code starts at -999 and only changes if the body parses as JSON, so -999
                    // later means an unreadable response. A missing code field defaults to 1 and
                    // counts as success. For example, {"result":[...]} shows the list,
                    // {"code":0,"des":"x"} shows the toast x, and a body that is not JSON shows
                    // the connection-error toast.
                    int code = -999;
                    String error = "";
                    try {
                        JSONObject jb = new JSONObject(response);
                        code = jb.optInt("code", 1);
                        error = jb.optString("des");
                        // The result field is a JSON array string that fastjson parses into
                        // FolderInfo objects. If the body is not valid JSON, folders keeps its
                        // earlier value.
                        folders = JSON.parseArray(jb.optString("result"), FolderInfo.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code > 0) {
                        //成功设置界面显示
                        folderAdapter.setList(folders);
                    } else {
                        if (code == -999) {
                            //连接错误
                            AppUtil.showToast(mContext, R.string.connct_error);
                        } else {
                            // A failure with an empty des field shows nothing at all.
                            if (!TextUtils.isEmpty(error)) {
                                //服务端返回错误提示
                                AppUtil.showToast(mContext, error);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 添加文件夹请求
     */
    private void addFolder() {
        // Signed in the same way as loadFolders, and the typed folder name is passed through
        // TextUtil.encode before it is sent.
        long timestamp = new Date().getTime();  //时间戳
        Map<String, String> folderRequestMap = new HashMap<>();
        folderRequestMap.put("timestamp", timestamp + "");  //时间戳
        folderRequestMap.put("userid", mUserId);      //用户id
        folderRequestMap.put("type", folderType + "");          //文件夹类型
        folderRequestMap.put("foldername", TextUtil.encode(newFolderName));  //自己输入的文件夹名称
        folderRequestMap.put("token", TokenUtil.createToken(timestamp + "", mUserId));  //用户token
        //发送请求
        HttpUtils.request(mContext, "XMAddFolder.ashx", folderRequestMap, new HttpCallback() {
            @Override
            public void onResult(String response) {
                try {
                    int code = -999;
                    String error = "";
                    try {
                        JSONObject jb = new JSONObject(response);
                        // Parsed like the list reply: -999 means an unreadable body and a missing
                        // code counts as success. The result field is not read here.
                        code = jb.optInt("code", 1);
                        error = jb.optString("des");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success only starts a fresh loadFolders, so the new folder appears once that
                    // second request returns.
                    if (code > 0) {
                        //添加成功后，重新加载列表
                        loadFolders();
                    } else {
                        if (code == -999) {
                            //连接错误
                            AppUtil.showToast(mContext, R.string.connct_error);
                        } else {
                            if (!TextUtils.isEmpty(error)) {
                                //服务端返回错误提示
                                AppUtil.showToast(mContext, error);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
