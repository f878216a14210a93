package com.calrivio.safepic.u;

import android.content.Intent;

/**
 * Screens of the vault: when the app comes back from the background, the calculator is put in
 * front again, so the password is asked for before the vault shows.
 */
public class BaseActivityForPrivacy extends BaseActivity {
    private static int startedCount;
    private static boolean inBackground;

    @Override
    protected void onStart() {
        super.onStart();
        startedCount++;
        if (inBackground) {
            inBackground = false;
            forPrivact();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedCount--;
        if (startedCount <= 0 && !isChangingConfigurations()) {
            startedCount = 0;
            inBackground = true;
        }
    }

    /** Opens the calculator, which asks for the password. */
    public void forPrivact() {
        startActivity(new Intent().setClassName(this, "com.calrivio.safepic.u.CalcActivity"));
    }
}
