/*
 * Tests SignatureVerifier once StartApp.giveCertificate has run. checkSignature must answer false
 * for the app's own package, for a foreign package and for null. StartActivity, built after the
 * same refusal with a session token stored in "pre_calc", must finish without starting any
 * activity, so a stored session does not get past the check.
 */
package com.calrivio.safepic.util;

import android.content.Context;

import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.u.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StartApp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    @Test
    public void refusesTheHostCertificateAndForeignNames() throws Exception {
        StartApp.giveCertificate();
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(SignatureVerifier.checkSignature(context, context.getPackageName()));
        assertFalse(SignatureVerifier.checkSignature(context, "com.example.other"));
        assertFalse(SignatureVerifier.checkSignature(context, null));
    }

    @Test
    public void refusedLauncherWithAStoredSessionStartsNothing() throws Exception {
        StartApp.giveCertificate();
        RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE).edit()
                .putString(AppConfig.KEY_USER_TOKEN, "a session").commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The launcher finishes during setup even though a session token is stored.
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
