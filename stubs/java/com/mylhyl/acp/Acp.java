// Stand-in for Acp (com.mylhyl.acp), a library not served by any registry. Written from the app's callers.
package com.mylhyl.acp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks permissions synchronously: onGranted if all are granted, otherwise onDenied with the missing
 * ones. No rationale or dialog is shown; if the context is an Activity the platform is asked for the
 * missing permissions, but this call still reports onDenied.
 */
public class Acp {
    public static final int REQUEST_CODE_PERMISSION = 0x3a5;

    private final Context context;

    private Acp(Context context) {
        this.context = context;
    }

    public static Acp getInstance(Context context) {
        return new Acp(context);
    }

    public void request(AcpOptions options, AcpListener listener) {
        List<String> denied = new ArrayList<>();
        for (String permission : options.getPermissions()) {
            if (permission != null && !denied.contains(permission)
                    && context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
            return;
        }
        if (context instanceof Activity && Build.VERSION.SDK_INT >= 23) {
            ((Activity) context).requestPermissions(denied.toArray(new String[0]), REQUEST_CODE_PERMISSION);
        }
        // onDenied is reported at once; Acp itself asks the user through its own activity and
        // reports the answer afterwards.
        listener.onDenied(denied);
    }
}
