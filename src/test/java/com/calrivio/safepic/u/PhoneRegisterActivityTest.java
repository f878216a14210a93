/*
 * Drives the phone number screen against a local backend whose phone endpoints keep accounts in
 * memory. The intent_type extra picks the mode: 2 logs in with an SMS code, while no extra binds
 * the phone to the signed-in account. Setup starts the backend, registers the endpoints on it,
 * points the app at it through the safepic.host property and initialises the device id, which the
 * tests encode to find accounts by device. The shared helper reads the code the backend issued
 * instead of receiving an SMS, and then submits it.
 */
package com.calrivio.safepic.u;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.calrivio.safepic.R;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.util.CodecUtils;
import com.calrivio.safepic.uuid.DeviceIdUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import backend.Accounts;
import backend.Backend;
import backend.PhoneEndpoints;
import backend.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneRegisterActivityTest {
    /**
     * The same number is typed into the screen, used to look up the issued code and checked in the
     * results.
     */
    private static final String PHONE = "13812345678";

    private Backend backend;
    private Accounts accounts;

    @Before
    public void startBackend() throws Exception {
        backend = Servers.start();
        accounts = new Accounts();
        PhoneEndpoints.register(backend, accounts);
        System.setProperty("safepic.host", backend.address());
        // Initialised before the screen starts, so getDeviceId() is ready both for the app and for
        // the tests' encoded account lookups.
        DeviceIdUtil.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("safepic.host");
    }

    /** Asks for an SMS code, reads it from the backend, types it and submits. */
    private static void enterPhoneAndCode(Activity screen) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.et_phonenum)).setText(PHONE);
        screen.findViewById(R.id.btn_get_code).performClick();
        // The code exists only once the backend has handled the request, so the test waits for
        // lastCode to be non-null instead of reading it at once.
        Replies.waitFor(() -> PhoneEndpoints.lastCode(PHONE) != null);
        ((EditText) screen.findViewById(R.id.et_code)).setText(PhoneEndpoints.lastCode(PHONE));
        // btn_change_phonenum submits the number and code in both modes.
        screen.findViewById(R.id.btn_change_phonenum).performClick();
    }

    @Test
    public void phoneCodeLoginOpensTheDeviceLoginOfThePhonesAccount() throws Exception {
        // The account is created for another device. The last assertion expects this device's
        // encoded id to map to it after the code login.
        Accounts.Account account = accounts.create("another-device", "1234");
        account.phone = PHONE;
        Intent intent = new Intent().putExtra("intent_type", 2);
        Activity screen = Robolectric.buildActivity(PhoneRegisterActivity.class, intent).setup().get();

        enterPhoneAndCode(screen);
        // peek leaves the queued intent in place, so getNextStartedActivity can still take it
        // below.
        Replies.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.calrivio.safepic.u.CalcActivity", next.getComponent().getClassName());
        // Login mode hands over to CalcActivity with intent_type 1 and finishes itself.
        assertEquals(1, next.getIntExtra("intent_type", -1));
        assertTrue(screen.isFinishing());
        assertSame(account, accounts.byDevice(CodecUtils.encode(DeviceIdUtil.getDeviceId())));
    }

    @Test
    public void bindingAPhoneReturnsItToTheCaller() throws Exception {
        Accounts.Account account = accounts.create(CodecUtils.encode(DeviceIdUtil.getDeviceId()), "1234");
        // The account's user id is stored under KEY_USER_ID in the pre_calc preferences, and the
        // final assertion expects that account to receive the phone.
        RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE).edit()
                .putString(AppConfig.KEY_USER_ID, account.userId).commit();
        // No intent_type extra selects bind mode.
        Activity screen = Robolectric.buildActivity(PhoneRegisterActivity.class, new Intent()).setup().get();

        enterPhoneAndCode(screen);
        Replies.waitFor(() -> screen.isFinishing());

        // Bind mode returns RESULT_OK with the number in intent_phonenum, and the backend account
        // stores it.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(PHONE, shadowOf(screen).getResultIntent().getStringExtra("intent_phonenum"));
        assertEquals(PHONE, account.phone);
    }

    @Test
    public void anEmptyPhoneShowsTheHintAndSendsNothing() throws Exception {
        final AtomicInteger sent = new AtomicInteger();
        // The code endpoint is replaced by one that counts calls, so the zero at the end proves
        // that no request left the app.
        backend.on("XMSetMobileCode.ashx", (p, ex) -> {
            sent.incrementAndGet();
            return Backend.reply(1, "", null);
        });
        Intent intent = new Intent().putExtra("intent_type", 2);
        Activity screen = Robolectric.buildActivity(PhoneRegisterActivity.class, intent).setup().get();

        screen.findViewById(R.id.btn_get_code).performClick();
        // settle waits out any request still in flight, so a send would have been counted before
        // the assertion.
        Replies.settle();

        // The hint comes from the input_phonenum string resource.
        assertEquals(screen.getString(R.string.input_phonenum), ShadowToast.getTextOfLatestToast());
        assertEquals(0, sent.get());
    }

    @Test
    public void comingBackFromTheBackgroundInLoginModeDoesNotOpenTheCalculator() throws Exception {
        Intent intent = new Intent().putExtra("intent_type", 2);
        ActivityController<PhoneRegisterActivity> screen = Robolectric.buildActivity(PhoneRegisterActivity.class, intent).setup();
        // Pausing and stopping puts the login-mode screen in the background, as leaving the app
        // would.
        screen.pause().stop();
        screen.restart().resume(); // restart() runs onStart itself
        // Nothing was started, so login mode does not react to coming back.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        // In bind mode the same return does open it.
        ActivityController<PhoneRegisterActivity> bind = Robolectric.buildActivity(PhoneRegisterActivity.class, new Intent()).setup();
        screen.pause().stop();
        bind.pause().stop();
        bind.restart().resume();
        // getNextStartedActivity takes the intent queued on the resume of the bind-mode screen.
        Intent next = shadowOf(bind.get()).getNextStartedActivity();
        assertEquals("com.calrivio.safepic.u.CalcActivity", next.getComponent().getClassName());
    }
}
