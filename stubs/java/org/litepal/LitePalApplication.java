/*
 * Stand-in for the LitePal library (not served by any registry), written from the app's callers.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Application base class that keeps its context statically so the database can be opened on
 * demand.
 */
public class LitePalApplication extends Application {
    private static Context sContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    /**
     * Returns the running Application (whatever its class) if the framework reports one, else the
     * last LitePalApplication that was attached, or null before any Application exists.
     */
    public static Context getContext() {
        // Gives null when no context is known; LitePal's getContext throws an exception instead.
        Context app = currentApplication();
        return app != null ? app : sContext;
    }

    private static Context currentApplication() {
        try {
            Method m = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            return (Context) m.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
