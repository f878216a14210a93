/*
 * Keeps one application context in a single, eagerly created instance; each init call replaces the
 * stored context.
 */
package com.calrivio.safepic.conf;

import android.content.Context;

/**
 * Holds the application context that MyApplication hands over at start.
 */
public class ContextManager {
    private static final ContextManager instance = new ContextManager();
    private Context context;

    public static ContextManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }
}
