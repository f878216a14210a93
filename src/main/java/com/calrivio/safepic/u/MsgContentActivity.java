/*
 * Shows a paged message board. loadMessages fills MsgBoardAdapter page by page from
 * pull-to-refresh and load-more. The pen icon opens a ReplyDialog whose text addMessage posts and
 * then inserts at the top of the list. When the server reports admin mode, a long-press offers to
 * delete a post through deleteMessage. pageNum is shared by the refresh and load-more callbacks
 * and the response handler, which rolls it back when a later page fails. adminMode is learned from
 * the ext field of the list response and gates the long-press.
 */
package com.calrivio.safepic.u;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.request.base.Request;
import com.calrivio.safepic.R;
import com.calrivio.safepic.a.MsgBoardAdapter;
import com.calrivio.safepic.allv.a.ReplyDialog;
import com.calrivio.safepic.allv.xlist.XListViewByAutoLoad;
import com.calrivio.safepic.b.MsgBoardInfo;
import com.calrivio.safepic.util.AppUtil;
import com.calrivio.safepic.util.HttpCallback;
import com.calrivio.safepic.util.HttpUtils;
import com.calrivio.safepic.util.TokenUtil;
import com.calrivio.safepic.uuid.DeviceIdUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 留言板
 */

public class MsgContentActivity extends BaseActivityForPrivacy implements XListViewByAutoLoad.XListViewListener {

    private XListViewByAutoLoad listView;

    private List<MsgBoardInfo> messages;
    private MsgBoardAdapter adapter;

    /**
     * Page requested next: 0 means a full refresh that replaces the rows, and higher values append
     * a page.
     */
    private int pageNum = 0;
    /**
     * Stays 0 until a list response carries a non-zero ext. Only 1 enables deletion.
     */
    private int adminMode = 0;
    /**
     * Adapter index of the message chosen for deletion, already shifted by one from the list
     * position.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgboard);
        setToolBar();
        initViews();
        setListeners();
        loadMessages();
    }

    /**
     * 初始化 views
     */
    private void initViews() {
        toolbar_title.setText(R.string.msg_board);
        toolbar_iv_right.setImageResource(R.drawable.ico_pen);
        toolbar_iv_right.setVisibility(View.VISIBLE);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        listView = (XListViewByAutoLoad) findViewById(R.id.lv_msgboard);
        listView.setXListViewListener(this);
        // Load-more stays off until a page has loaded successfully, so onLoadMore cannot fire
        // before page 0 exists.
        listView.setPullLoadEnable(false);
        // messages is still null here; rows are set later by loadMessages.
        adapter = new MsgBoardAdapter(mContext, messages);
        listView.setAdapter(adapter);
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });
        toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplyDialog dialog = new ReplyDialog();
                dialog.setup(mContext, "", new ReplyDialog.ReplyCallback() {
                    @Override
                    public void onReply(String content) {
                        addMessage(content);
                    }
                });
                dialog.showDialog(getSupportFragmentManager(), "reply");
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The long-press is always consumed by returning true. Only in admin mode, and
                // only for positions above 0, does it open the delete dialog.
                if (adminMode == 1) {
                    if (position > 0) {
                        // List position 0 is not a message, so position 1 maps to adapter index 0.
                        selectedPosition = position - 1;
                        showDeleteDialog();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onRefresh() {
        // Disables load-more while refreshing and restarts from page 0, so the response replaces
        // the rows instead of appending.
        listView.setPullLoadEnable(false);
        pageNum = 0;
        loadMessages();
    }

    @Override
    public void onLoadMore() {
        // Advances the page before the request. The failure branch of loadMessages undoes this
        // increment.
        pageNum++;
        loadMessages();
    }

    /**
     * 加载留言信息
     */
    private void loadMessages() {
        long timestamp = new Date().getTime();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", mUserId);
        params.put("timestamp", timestamp + "");
        params.put("token", TokenUtil.createToken(timestamp + "", mUserId));
        params.put("pagenum", pageNum + "");
        HttpUtils.request(mContext, "XMGetMessageList.ashx", params,
                new HttpCallback() {
                    @Override
                    public void onStart(Request request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onResult(String result) {
                        int resultCode = -999;
                        String des = "";
                        try {
                            JSONObject resultObject = new JSONObject(result);
                            resultCode = resultObject.optInt("code", 1);
                            des = resultObject.optString("des");
                            // Once adminMode becomes non-zero it is never re-read, so later
                            // responses cannot switch admin mode off.
                            if (adminMode == 0) {
                                adminMode = resultObject.optInt("ext");
                            }
                            if (resultCode > 0) {
                                // messages is replaced only on success, so a failed page never
                                // appends the previous page's rows a second time.
                                messages = JSON.parseArray(resultObject.optString("result"),
                                        MsgBoardInfo.class);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (resultCode > 0) {
                                // Page 0 replaces the data and ends the refresh animation. Later
                                // pages append and end the load-more animation.
                                if (pageNum == 0) {
                                    adapter.setData(messages);
                                    listView.stopRefresh();
                                } else {
                                    adapter.addData(messages);
                                    listView.stopLoadMore();
                                }
                                // Re-enables load-more after any successful page. A later failure
                                // turns it off again.
                                listView.setPullLoadEnable(true);
                            } else {
                                // Both toasts can appear: the server's des text, and the
                                // connection error when the reply was not JSON.
                                if (!TextUtils.isEmpty(des)) {
                                    AppUtil.showToast(mContext, des);
                                }
                                if (resultCode == -999) {
                                    AppUtil.showToast(mContext, R.string.connct_error);
                                }
                                listView.setPullLoadEnable(false);
                                // A failed later page steps pageNum back, so the next load-more
                                // asks for the same page again.
                                if (pageNum > 0) {
                                    pageNum--;
                                } else if (resultCode == 0) {
                                    adapter.setData(null);
                                }
                                // Both indicators are stopped because the failure may come from
                                // either gesture.
                                listView.stopRefresh();
                                listView.stopLoadMore();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 发表留言
     */
    private void addMessage(String content) {
        long timestamp = new Date().getTime();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", mUserId);
        params.put("timestamp", timestamp + "");
        params.put("token", TokenUtil.createToken(timestamp + "", mUserId));
        // The dialog's text is sent as is, together with the client and device fields below.
        params.put("content", content);
        params.put("clientid", "2");
        params.put("clientModel", Build.MODEL);
        params.put("clientBrand", Build.MANUFACTURER);
        params.put("imei", DeviceIdUtil.getDeviceId());
        HttpUtils.request(mContext, "XMAddMessage.ashx", params,
                new HttpCallback() {
                    @Override
                    public void onStart(Request request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onResult(String result) {
                        int resultCode = -999;
                        String des = "";
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            resultCode = jsonObject.optInt("code", 1);
                            des = jsonObject.optString("des");
                            if (resultCode > 0) {
                                MsgBoardInfo msgBoardInfo = JSON.parseObject(
                                        jsonObject.optString("result"),
                                        MsgBoardInfo.class);
                                // The new post returned by the server goes in at index 0, so it
                                // appears at the top without reloading the page.
                                adapter.addItem(0, msgBoardInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Unlike deleteMessage, des is shown only on failure, along with the
                        // connection error for -999.
                        if (resultCode <= 0) {
                            if (!TextUtils.isEmpty(des)) {
                                AppUtil.showToast(mContext, des);
                            }
                            if (resultCode == -999) {
                                AppUtil.showToast(mContext, R.string.connct_error);
                            }
                        }
                    }
                });
    }

    /**
     * 显示删除留言对话框
     */
    private void showDeleteDialog() {
        // The dialog only confirms the delete; the target is whatever selectedPosition held when
        // the dialog was opened.
        AlertDialog.Builder builder = AppUtil.createDialogBuilder(mContext);
        builder.setMessage(R.string.dialog_delete)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteMessage();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 删除留言(管理员模式下)
     */
    private void deleteMessage() {
        long timestamp = new Date().getTime();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", mUserId);
        params.put("timestamp", timestamp + "");
        params.put("token", TokenUtil.createToken(timestamp + "", mUserId));
        // The message is captured before the request, so a different long-press made while the
        // request runs does not change its target.
        MsgBoardInfo msgBoardInfo = adapter.getData().get(selectedPosition);
        params.put("recid", msgBoardInfo.getRecID() + "");
        HttpUtils.request(mContext, "XMDelMsgAdmin.ashx", params,
                new HttpCallback() {
                    @Override
                    public void onResult(String result) {
                        int resultCode = -999;
                        String des = "";
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            resultCode = jsonObject.optInt("code", 1);
                            des = jsonObject.optString("des");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (resultCode > 0) {
                            // Removes by the captured object rather than by selectedPosition, so a
                            // post inserted at index 0 by addMessage meanwhile does not shift
                            // which row is removed.
                            adapter.getData().remove(msgBoardInfo);
                            adapter.notifyDataSetChanged();
                        }
                        // The server's des is shown whether or not the delete succeeded.
                        if (!TextUtils.isEmpty(des)) {
                            AppUtil.showToast(mContext, des);
                        }
                        if (resultCode == -999) {
                            AppUtil.showToast(mContext, R.string.connct_error);
                        }
                    }
                });
    }
}
