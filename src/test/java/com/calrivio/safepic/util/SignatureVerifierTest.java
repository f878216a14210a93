package com.calrivio.safepic.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StartApp;

import static org.junit.Assert.assertFalse;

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
}
