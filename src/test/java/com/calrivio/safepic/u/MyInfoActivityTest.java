/*
 * Tests the "me" screen against MeEndpoints. Each test calls signIn, which starts the backend,
 * registers the endpoints on its own Accounts, stores the chosen user id and saves a bare
 * UserInfo. The screen's space line, progress bar, deadline and account-safety views are then
 * checked against the account's figures, and against the failure text when the backend does not
 * know the user.
 */
package com.calrivio.safepic.u;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.b.UserInfo;
import com.calrivio.safepic.conf.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Accounts;
import backend.Backend;
import backend.MeEndpoints;
import backend.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {
    private Backend backend;

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("safepic.host");
    }

    /** Starts the backend with its own accounts and signs this user in as the calculator leaves it. */
    private Accounts signIn(String userId) throws Exception {
        backend = Servers.start();
        Accounts accounts = new Accounts();
        MeEndpoints.register(backend, accounts);
        System.setProperty("safepic.host", backend.address());
        RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE).edit()
                .putString(AppConfig.KEY_USER_ID, userId).commit();
        UserInfo user = new UserInfo();
        user.setUserID(userId);
        // Only the id is stored; figures such as available space come from the backend.
        user.save();
        return accounts;
    }

    @Test
    public void meScreenShowsTheBackendFigures() throws Exception {
        Accounts accounts = signIn("10001"); // the id of the first account created below
        Accounts.Account account = accounts.create("device", "1234");
        account.vip = 1;
        account.vipEnd = "2099-12-31";
        account.available = 75L * 1024 * 1024; // 75 GB of the VIP's 100 GB free

        Activity me = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        final TextView capacity = (TextView) me.findViewById(R.id.tv_space_capacity);
        Replies.waitFor(() -> capacity.getText().length() > 0);

        // Used space is the total minus available: 100 − 75 gives "25 GB / 100 GB", and the
        // progress bar shows 25.
        assertEquals("25 GB / 100 GB", capacity.getText().toString());
        assertEquals(25, ((ProgressBar) me.findViewById(R.id.pb_progress)).getProgress());
        assertEquals("2099-12-31", ((TextView) me.findViewById(R.id.tv_deadline)).getText().toString());
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_deadline).getVisibility());
        // The buy-space link is hidden for this VIP.
        assertEquals(View.GONE, me.findViewById(R.id.tv_buy_space).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.iv_account_safe_tip).getVisibility()); // no phone yet
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog()); // the bind-phone prompt, once
        // The loaded available figure is written back to the stored UserInfo.
        assertEquals(75L * 1024 * 1024, org.litepal.crud.DataSupport.findFirst(UserInfo.class).getAvailable());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        me.findViewById(R.id.rl_account_safe).performClick();
        Intent safe = shadowOf(me).getNextStartedActivity();
        assertEquals(MySafeActivity.class.getName(), safe.getComponent().getClassName());
        // The account has no fake account, so MySafeActivity is started with false.
        assertEquals(false, safe.getBooleanExtra("intent_has_fake_account", true));
    }

    @Test
    public void failedLoadShowsTheFailureAndTheStoredAccountState() throws Exception {
        signIn("99999"); // unknown to the backend: code 0; the stored UserInfo is not a real account
        Activity me = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        final TextView capacity = (TextView) me.findViewById(R.id.tv_space_capacity);
        Replies.waitFor(() -> capacity.getText().length() > 0);
        // An unknown user gets space_get_failed in place of the space line.
        assertEquals(me.getString(R.string.space_get_failed), capacity.getText().toString());
        assertEquals(View.GONE, me.findViewById(R.id.rl_account_safe).getVisibility());
        // The account-safety row is hidden and no bind-phone prompt appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
