/*
 * Tests the version check that SettingActivity starts, against a backend started per test and
 * reached through the "safepic.host" system property. The version the backend reports comes from
 * the static fields SettingsEndpoints.versionNum and versionName. A test changes them before the
 * check runs, and @After puts them back, because static fields outlive the test. A newer version
 * opens a dialog whose positive button opens the download address; no newer version gives only a
 * toast.
 */
package com.calrivio.safepic.u;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.calrivio.safepic.R;
import com.calrivio.safepic.util.UpdateChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Servers;
import backend.SettingsEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The check as SettingActivity starts it: new UpdateChecker(true, mContext).checkUpdate(). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Servers.start();
        // Sends the app's requests to this backend; stopBackend clears the property so later tests
        // don't inherit it.
        System.setProperty("safepic.host", backend.address());
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("safepic.host");
        // Restores the defaults (1, "1.0") that noNewerVersionIsSaid relies on to get "no newer
        // version".
        SettingsEndpoints.versionNum = 1;
        SettingsEndpoints.versionName = "1.0";
    }

    @Test
    public void newerVersionIsOffered() throws Exception {
        // A version number above the default 1 that the other test leaves in place.
        SettingsEndpoints.versionNum = 2;
        SettingsEndpoints.versionName = "2.0";
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        new UpdateChecker(true, settings).checkUpdate();
        // The check answers on another thread, so the dialog is polled for instead of being
        // expected at once.
        Replies.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.update_new, "2.0"), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The browser intent starts asynchronously too; the test only peeks until it appears, then
        // takes it.
        Replies.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent download = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(SettingsEndpoints.downUrl, download.getDataString());
    }

    @Test
    public void noNewerVersionIsSaid() throws Exception {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        new UpdateChecker(true, settings).checkUpdate();
        Replies.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(settings.getString(R.string.update_none), ShadowToast.getTextOfLatestToast());
        // Only the toast may appear, and no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
