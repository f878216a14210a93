/*
 * Sets up process-wide state at startup: it keeps a static reference to itself, initialises
 * ContextManager, and sets up OkGo with a plain OkHttpClient that sends the User-Agent header
 * android_cxr on every request. Lifecycle callbacks count started activities so that
 * cameBackFromBackground can report, once, that every screen had stopped. Activities add and
 * remove themselves from a list, and onTerminate finishes those still in it.
 */
package com.calrivio.safepic.conf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.litepal.LitePalApplication;

public class MyApplication extends LitePalApplication {
    /**
     * Set in onCreate and null before the application object is created.
     */
    private static MyApplication instance;
    private List<Activity> activities = new ArrayList<>();
    /**
     * Number of activities between onStart and onStop. For example, A starts (1), B starts (2), A
     * stops (1), B stops (0), and only that last stop sets inBackground.
     */
    private int startedCount;
    private boolean inBackground;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ContextManager.getInstance().init(getApplicationContext());
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpHeaders headers = new HttpHeaders();
        headers.put("User-Agent", "android_cxr");
        OkGo.getInstance().init(this).setOkHttpClient(builder.build()).addCommonHeaders(headers);
        // Every screen counts, so moving from one to another never looks like leaving the app.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // A stop caused by a configuration change such as rotation is skipped, because the
                // same activity starts again right away.
                if (--startedCount <= 0 && !activity.isChangingConfigurations()) {
                    startedCount = 0;
                    inBackground = true;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** Whether the whole app went to the background since this was last asked (the privacy lock asks). */
    public boolean cameBackFromBackground() {
        // Read and clear: a second call with no new trip to the background returns false.
        boolean came = inBackground;
        inBackground = false;
        return came;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public String getLoginUserId() {
        // Returns an empty string when no user id is stored in the pre_calc preferences.
        return getSharedPreferences("pre_calc", Activity.MODE_PRIVATE).getString(AppConfig.KEY_USER_ID, "");
    }

    public void addActivity(Activity a) {
        activities.add(a);
    }

    public void removeActivity(Activity a) {
        activities.remove(a);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (Activity a : activities)
            a.finish();
    }
}
