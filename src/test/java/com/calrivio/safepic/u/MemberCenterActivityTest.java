/*
 * Tests the VIP purchase screen against a backend with BoardEndpoints on fresh Accounts. Setup
 * stores the account's user id and saves a UserInfo whose available space is STORED_AVAILABLE, so
 * any other value afterwards shows the screen fetched and wrote the backend's VIP figure.
 * PayTask.setNextPaid decides whether the Alipay step reports paid and is reset after each test.
 * WeChat answers are fed straight to WXPayEntryActivity.onResp. board.orders and
 * board.vipStatQueries record what reached the backend.
 */
package com.calrivio.safepic.u;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.calrivio.safepic.R;
import com.calrivio.safepic.a.VipBuyAdapter;
import com.calrivio.safepic.b.UserInfo;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;
import backend.Backend;
import backend.BoardEndpoints;
import backend.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberCenterActivityTest {
    /**
     * Tests compare against this value; it stays in the table only while no VIP state query has
     * been answered.
     */
    private static final long STORED_AVAILABLE = 5;

    private Backend backend;
    private BoardEndpoints board;
    private Accounts.Account account;

    @Before
    public void startBackend() throws Exception {
        backend = Servers.start();
        Accounts accounts = new Accounts();
        // Board endpoints share these accounts, so the account created next is the one the backend
        // answers for.
        board = BoardEndpoints.register(backend, accounts);
        account = accounts.create("device", "1234");
        System.setProperty("safepic.host", backend.address());
        RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE).edit()
                .putString(AppConfig.KEY_USER_ID, account.userId).commit();
        UserInfo user = new UserInfo();
        user.setUserID(account.userId);
        user.setAvailable(STORED_AVAILABLE);
        // The saved row is the one DataSupport.findFirst reads in the assertions.
        user.save();
    }

    @After
    public void stopBackend() {
        // Reset so a paid answer set by one test cannot reach the next.
        PayTask.setNextPaid(false);
        backend.stop();
        System.clearProperty("safepic.host");
    }

    /** Opens the centre as MyInfoActivity does for a new member and waits for the items. */
    private MemberCenterActivity open() throws InterruptedException {
        Intent intent = new Intent().putExtra("intent_buy_type", 1);
        MemberCenterActivity screen = Robolectric.buildActivity(MemberCenterActivity.class, intent).setup().get();
        // Waits for the items from the backend before any test touches the list.
        Replies.waitFor(() -> adapter(screen).getCount() > 0);
        return screen;
    }

    private static VipBuyAdapter adapter(MemberCenterActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.lv_vipcenter);
        // The list has header views, so its adapter is a HeaderViewListAdapter and the
        // VipBuyAdapter must be unwrapped.
        return (VipBuyAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Presses the pay button and, in the popup, the row of the way to pay. */
    private static void pay(MemberCenterActivity screen, int way) {
        screen.findViewById(R.id.tv_pay).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // way is the popup row's id, R.id.ll_alipay or R.id.ll_wxpay.
        popup.getContentView().findViewById(way).performClick();
    }

    private static boolean selected(MemberCenterActivity screen, int index) {
        // A fresh row is built from the adapter, so the check reads the adapter's selection state,
        // not a recycled view.
        View row = adapter(screen).getView(index, null, (ListView) screen.findViewById(R.id.lv_vipcenter));
        return row.findViewById(R.id.iv_vip_selected).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsTheItemsWithTheDefaultSelected() throws Exception {
        MemberCenterActivity screen = open();
        assertEquals(3, adapter(screen).getCount());
        assertEquals("1 year", adapter(screen).getData().get(1).getVipTitle());
        // Index 1, the "1 year" item, is selected by default and index 0 is not.
        assertTrue(selected(screen, 1));
        assertFalse(selected(screen, 0));
        TextView payButton = (TextView) screen.findViewById(R.id.tv_pay);
        assertEquals(View.VISIBLE, payButton.getVisibility());
        assertEquals(screen.getString(R.string.fast_open), payButton.getText().toString());
    }

    @Test
    public void anOrderWithAWrongMoneyTokenIsRefused() throws Exception {
        // The order reply's MoneyToken is built by Servers.token from the request's timestamp and
        // "98", while its Price is "0.01", so token and price disagree.
        backend.on("XMAddVipOrder.ashx", (p, ex) -> Backend.reply(1, "", "{\"OrderID\":\"SP1\",\"Price\":\"0.01\","
                + "\"MoneyToken\":" + Backend.quote(Servers.token(p.get("timestamp"), "98")) + "}"));
        PayTask.setNextPaid(true); // were Alipay reached, it would pay
        MemberCenterActivity screen = open();
        pay(screen, R.id.ll_alipay);
        Replies.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(screen.getString(R.string.connct_error), ShadowToast.getTextOfLatestToast());
        // The wait gives a finish that would follow time to happen; the screen must still be open
        // afterwards.
        Replies.waitFor(() -> screen.isFinishing());
        assertFalse(screen.isFinishing());
        // No VIP state was queried, so the refused order granted nothing.
        assertEquals(0, board.vipStatQueries.get());
    }

    @Test
    public void payingStaysUnpaidAndGrantsNothing() throws Exception {
        MemberCenterActivity screen = open();
        // Without setNextPaid(true), the Alipay step reports unpaid and the screen shows pay_fail.
        pay(screen, R.id.ll_alipay);
        Replies.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());

        pay(screen, R.id.ll_wxpay);
        // Both conditions are needed: the second order must reach the backend, and its toast must
        // be the second one shown.
        Replies.waitFor(() -> board.orders.size() == 2 && ShadowToast.shownToastCount() == 2);
        assertEquals(screen.getString(R.string.wx_not_installed), ShadowToast.getTextOfLatestToast());

        // The first order carries the price of the default item as the backend received it.
        assertEquals("98", board.orders.get(0).price);
        assertFalse(screen.isFinishing());
        assertEquals(0, board.vipStatQueries.get());
        // The stored available space is unchanged, so neither failed payment was treated as paid.
        assertEquals(STORED_AVAILABLE, DataSupport.findFirst(UserInfo.class).getAvailable());
    }

    @Test
    public void aPaidAnswerQueriesTheVipState() throws Exception {
        PayTask.setNextPaid(true); // the test's own answer: Alipay reports this payment paid
        MemberCenterActivity screen = open();
        pay(screen, R.id.ll_alipay);
        // Completion is detected by the stored available space changing, which happens only after
        // the VIP state query is answered.
        Replies.waitFor(() -> DataSupport.findFirst(UserInfo.class).getAvailable() != STORED_AVAILABLE);

        assertEquals(1, board.vipStatQueries.get());
        // The stored value now equals the backend account's own figure.
        assertEquals(account.available, DataSupport.findFirst(UserInfo.class).getAvailable());
        assertTrue(screen.isFinishing());
        // The screen finishes with RESULT_OK, which its caller can read as a completed purchase.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void onlyAWeChatAnswerOfPaidReachesTheCallback() throws Exception {
        MemberCenterActivity screen = open();
        pay(screen, R.id.ll_wxpay);
        Replies.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The WeChat app is absent in Robolectric, so the order is placed but the screen shows
        // wx_not_installed.
        assertEquals(screen.getString(R.string.wx_not_installed), ShadowToast.getTextOfLatestToast());

        PayResp answer = new PayResp();
        answer.errCode = -2; // the test's own answer: cancelled
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // errCode -2 makes the callback show pay_fail and close itself while the member centre
        // stays open without a query.
        entry.onResp(answer);
        Replies.settle();
        assertEquals(screen.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertFalse(screen.isFinishing());
        assertEquals(0, board.vipStatQueries.get());

        // The same PayResp object is reused, and only its errCode changes.
        answer.errCode = 0; // the test's own answer: paid
        entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(answer);
        // With errCode 0, the callback triggers exactly one VIP state query; the member centre
        // then finishes with RESULT_OK.
        Replies.waitFor(() -> board.vipStatQueries.get() == 1);
        assertEquals(1, board.vipStatQueries.get());
        assertTrue(entry.isFinishing());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
