package com.calrivio.safepic.conf;

import android.app.Activity;
import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.litepal.LitePalApplication;

/**
 * Keep the Application instance in a static field so services can reach it, and track open
 * activities so that onTerminate can finish whatever is still open.
 */
public class MyApplication extends LitePalApplication {
    private static MyApplication instance;
    private List<Activity> activities = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the rest of onCreate runs, so getInstance() returns null only until this
        // point.
        instance = this;
        ContextManager.getInstance().init(getApplicationContext());
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpHeaders headers = new HttpHeaders();
        headers.put("User-Agent", "android_cxr");
        OkGo.getInstance().init(this).setOkHttpClient(builder.build()).addCommonHeaders(headers);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public String getLoginUserId() {
        // Returns "" when no user id has been stored.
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
        // Android only calls onTerminate on emulators, so this finishing loop does not run on real
        // devices.
        for (Activity a : activities)
            a.finish();
    }
}
