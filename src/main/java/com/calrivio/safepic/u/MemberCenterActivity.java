/*
 * Runs the VIP purchase screen. loadVipItems fetches the plan list and the extra settings into the
 * adapter. The user picks a plan row and then a payment method in a popup. createOrder then asks
 * the server for an order and hands it to the Alipay or WeChat helper, and on success queryVipStat
 * refreshes the locally stored Available value. selectedIndex, payType, wxPayFlag and
 * vipBuyExtInfo are shared state: the list and server callbacks write them, and the pay flow reads
 * them. Every request signs the current millisecond timestamp together with the user id through
 * TokenUtil.
 */
package com.calrivio.safepic.u;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.calrivio.safepic.R;
import com.calrivio.safepic.a.VipBuyAdapter;
import com.calrivio.safepic.allv.a.PayPopupWindow;
import com.calrivio.safepic.b.PayInfo;
import com.calrivio.safepic.b.UserInfo;
import com.calrivio.safepic.b.VipBuyExtInfo;
import com.calrivio.safepic.b.VipBuyInfo;
import com.calrivio.safepic.c.a.AlipayHelper;
import com.calrivio.safepic.c.b.WxPayHelper;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.util.AppUtil;
import com.calrivio.safepic.util.HttpCallback;
import com.calrivio.safepic.util.HttpUtils;
import com.calrivio.safepic.util.TokenUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 会员中心
 */

public class MemberCenterActivity extends BaseActivityForPrivacy {

    private ListView vipListView;
    private View headerView, footerView;
    private ImageView vipPicView;
    private TextView payButton;

    private List<VipBuyInfo> vipBuyInfos;
    private VipBuyAdapter adapter;
    private PayPopupWindow payPopup;

    private VipBuyExtInfo vipBuyExtInfo;
    /**
     * Adapter index with no header offset, so 0 is the first plan. The server's default sets it
     * first, then row taps change it, and createOrder reads it.
     */
    private int selectedIndex;                      //选中项
    /**
     * 1 means Alipay and 2 means WeChat, as set by the popup rows. The value is sent to the server
     * as paytype and also picks the payment helper.
     */
    private int payType = 1;                        //支付类型
    /**
     * Only picks the pay button label: 1 and 2 have their own strings, and any other value keeps
     * the layout's default text.
     */
    private int buyType;
    /**
     * Stays 0 until the plan list has loaded and ext.WXPay is read. It is passed to the payment
     * popup.
     */
    private int wxPayFlag = 0;                      //微信支付状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
        setToolBar();
        // Falls back to 1, the open-membership label, when the caller sends no intent_buy_type
        // extra.
        buyType = getIntent().getIntExtra("intent_buy_type",
                1);
        initViews();
        setListeners();
        loadVipItems();
    }

    /**
     * 初始化 view
     */
    private void initViews() {
        toolbar_title.setText(R.string.vip_center);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        vipListView = (ListView) findViewById(R.id.lv_vipcenter);
        // Inflated with a null parent, so the cast on the following lines relies on iv_vip_pic's
        // parent inside the header layout being a LinearLayout.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.view_vipcenter_header, null);
        vipPicView = (ImageView) headerView.findViewById(R.id.iv_vip_pic);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vipPicView.getLayoutParams();
        // Makes the banner two thirds of the screen width in height, e.g. a 1080 px wide screen
        // gives a 720 px tall picture.
        params.height = AppUtil.getScreenWidth(mContext) * 2 / 3;
        vipPicView.setLayoutParams(params);
        footerView = LayoutInflater.from(mContext).inflate(R.layout.view_vipcenter_footer, null);
        payButton = (TextView) footerView.findViewById(R.id.tv_pay);
        // vipBuyInfos is still null here; the real rows arrive later through adapter.setData in
        // loadVipItems.
        adapter = new VipBuyAdapter(mContext, vipBuyInfos);
        // Header and footer are added as non-selectable before setAdapter, so the header takes
        // list position 0 and the footer holds the pay button below the plans.
        vipListView.addHeaderView(headerView, null, false);
        vipListView.addFooterView(footerView, null, false);
        vipListView.setAdapter(adapter);
        if (buyType == 1) {  //开通会员
            payButton.setText(R.string.fast_open);
        } else if (buyType == 2) {  //续费会员
            payButton.setText(R.string.fast_renew);
        }
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a synthetic back key through onKeyDown so the toolbar arrow behaves
                // exactly like the hardware back key.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });
        vipPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, WebViewActivity.class);
                it.putExtra("intent_url", "http://app.example/safes.html");
                startActivity(it);
            }
        });
        vipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header row, e.g. tapping the first plan gives position 1 and index
                // 0. The guard ignores position 0.
                selectedIndex = position - 1;
                if (selectedIndex >= 0)
                    adapter.setSelectedIndex(selectedIndex);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, so it always receives the latest wxPayFlag
                // loaded from the server.
                payPopup = new PayPopupWindow(mContext, wxPayFlag,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The popup is closed for any click. Only the two payment rows set
                                // payType and start an order.
                                if (payPopup != null) {
                                    payPopup.dismiss();
                                }
                                switch (v.getId()) {
                                    case R.id.ll_alipay:  //选择支付宝支付
                                        payType = 1;
                                        createOrder();
                                        break;
                                    case R.id.ll_wxpay:  //选择微信支付
                                        payType = 2;
                                        createOrder();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                payPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    /**
     * 加载会员中心显示项信息
     */
    private void loadVipItems() {
        long timestamp = new Date().getTime();
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", timestamp + "");
        params.put("userid", mUserId);
        // The token is derived from the same timestamp string sent in the request, so the server
        // can check both together.
        params.put("token", TokenUtil.createToken(timestamp + "", mUserId));
        HttpUtils.request(mContext, "XMGetVipItem.ashx",
                params, new HttpCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            int resultCode = -999;
                            String des = "";
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A reply without a code counts as success (1). The -999 sentinel
                                // survives only when result is not valid JSON and parsing throws
                                // first.
                                resultCode = jsonObject.optInt("code", 1);
                                des = jsonObject.optString("des");
                                vipBuyExtInfo = JSON.parseObject(jsonObject.optString("ext"), VipBuyExtInfo.class);
                                vipBuyInfos = JSON.parseArray(jsonObject.optString("result"), VipBuyInfo.class);
                                // The outer catch absorbs any runtime failure from parsing or the
                                // UI updates, so this callback never throws.
                                wxPayFlag = vipBuyExtInfo.getWXPay();  //获取微信支付状态
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (resultCode > 0) {
                                payButton.setVisibility(View.VISIBLE);
                                adapter.setData(vipBuyInfos);
                                // defaultID is used directly as a 0-based index into the returned
                                // plan list.
                                selectedIndex = vipBuyExtInfo.getDefaultID();
                                adapter.setSelectedIndex(selectedIndex);
                                // Des3 holds the banner image URL. When it is empty the banner is
                                // hidden, so a missing image leaves no blank space.
                                if (!TextUtils.isEmpty(vipBuyExtInfo.getDes3())) {
                                    vipPicView.setVisibility(View.VISIBLE);
                                    Glide.with(mContext).load(vipBuyExtInfo.getDes3())
                                            .asBitmap().centerCrop().dontAnimate().into(vipPicView);
                                } else {
                                    vipPicView.setVisibility(View.GONE);
                                }
                            } else if (resultCode == -999) {
                                AppUtil.showToast(mContext, R.string.connct_error);
                            } else if (!TextUtils.isEmpty(des)) {
                                AppUtil.showToast(mContext, des);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 新建订单
     */
    private void createOrder() {
        // Reads the plan at selectedIndex from the adapter's current data, so the plan list must
        // have loaded first.
        final VipBuyInfo buyInfo = adapter.getData().get(selectedIndex);
        final long timestamp = new Date().getTime();
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", timestamp + "");
        params.put("userid", mUserId);
        params.put("itemid", buyInfo.getVipID());
        params.put("paytype", payType + "");
        params.put("token", TokenUtil.createToken(timestamp + "", mUserId));
        HttpUtils.request(mContext, "XMAddVipOrder.ashx",
                params, new HttpCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            int resultCode = -999;
                            String des = "";
                            PayInfo payInfo = null;
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                resultCode = jsonObject.optInt("code", 1);
                                des = jsonObject.optString("des");
                                payInfo = JSON.parseObject
                                        (jsonObject.optString("result"),
                                                PayInfo.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The server's MoneyToken must equal createToken of this request's
                            // timestamp and the returned price. On a mismatch the code forces
                            // -999, so no payment starts and the connection-error toast is shown
                            // instead.
                            if (!TokenUtil.createToken(timestamp + "",
                                    payInfo.getPrice()).equals(payInfo.getMoneyToken())) {
                                resultCode = -999;
                            }
                            if (resultCode > 0) {
                                String orderId = payInfo.getOrderID();
                                String privateKey = payInfo.getPrivateKey();
                                String partner = payInfo.getPartner();
                                String seller = payInfo.getSeller();
                                String partnerWX = payInfo.getWXPartner();  //微信支付PartnerId
                                String keyWX = payInfo.getWXKey();          //微信支付key
                                // commit writes synchronously, so the WeChat id is stored before
                                // either payment helper starts.
                                mPreferences.edit().putString(AppConfig.PREF_WX_ID,
                                        payInfo.getWXID()).commit();        //保存微信 ID
                                if (payType == 1) {
                                    AlipayHelper alipayHelper = new AlipayHelper(MemberCenterActivity.this,
                                            privateKey, partner, seller,
                                            buyInfo.getVipTitle(),
                                            orderId, payInfo.getPrice());
                                    alipayHelper.pay();
                                    alipayHelper.setPayCallback(new AlipayHelper.PayCallback() {
                                        @Override
                                        public void onPaySuccess() {
                                            // Both success paths do the same four steps: refresh
                                            // the VIP status, reset PREF_PAY_STATE to 0, show a
                                            // toast, and return RESULT_OK to the caller.
                                            queryVipStat();
                                            mPreferences.edit().putInt(AppConfig.PREF_PAY_STATE,
                                                    0).commit();
                                            AppUtil.showToast(mContext, R.string.pay_success);
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    });
                                } else if (payType == 2) {
                                    // An unparseable price falls back to 0.0, so the amount sent
                                    // to WeChat is then built from zero.
                                    double price = 0.0;
                                    try {
                                        price = Double.parseDouble(payInfo.getPrice());
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    // The amount is given in hundredths of the price, e.g. "12.50"
                                    // gives 1250.0 before AppUtil.formatAmount formats it.
                                    WxPayHelper wxPayHelper = new WxPayHelper(MemberCenterActivity.this,
                                            partnerWX, keyWX, buyInfo.getVipTitle(),
                                            orderId, AppUtil.formatAmount(price * 100), true);
                                    // The callback is registered on the WxPayHelper class itself,
                                    // and this happens before pay() is called.
                                    WxPayHelper.setPayCallback(new WxPayHelper.PayCallback() {
                                        @Override
                                        public void onPaySuccess() {
                                            queryVipStat();
                                            mPreferences.edit().putInt(AppConfig.PREF_PAY_STATE,
                                                    0).commit();
                                            AppUtil.showToast(MemberCenterActivity.this,
                                                    getResources().getString(R.string.wx_pay_success));
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    });
                                    wxPayHelper.pay();
                                }
                            } else if (resultCode == -999) {
                                AppUtil.showToast(mContext, R.string.connct_error);
                            } else if (!TextUtils.isEmpty(des)) {
                                AppUtil.showToast(mContext, des);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 查询VIP状态
     */
    private void queryVipStat() {
        // Same timestamp plus user-id token scheme as the other requests.
        long timestamp = new Date().getTime();
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", timestamp + "");
        params.put("userid", mUserId);
        params.put("token", TokenUtil.createToken(timestamp + "", mUserId));
        HttpUtils.request(mContext, "XMGetVipStat.ashx",
                params, new HttpCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            int resultCode = -999;
                            long available = 0;
                            String availableToken = "";
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                resultCode = jsonObject.optInt("code", 1);
                                jsonObject.optString("des");
                                available = jsonObject.optJSONObject("result").
                                        optLong("Available");
                                availableToken = jsonObject.optJSONObject("result").
                                        optString("AvailableToken");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (resultCode > 0) {
                                // The local value is written only when AvailableToken equals
                                // createToken(userid, Available); note the argument order differs
                                // from the request tokens. On a mismatch the stored record stays
                                // unchanged, with no message shown.
                                if (TokenUtil.createToken(mUserId, available + "").equals(availableToken)) {
                                    // Updates the first UserInfo row stored through LitePal,
                                    // addressed by its own ID.
                                    UserInfo userInfo = DataSupport.findFirst(UserInfo.class);
                                    userInfo.setAvailable(available);
                                    userInfo.update(userInfo.getID());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
