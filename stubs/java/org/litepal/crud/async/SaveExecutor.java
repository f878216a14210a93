/*
 * Stand-in for the LitePal library (not served by any registry), written from the app's callers.
 */
package org.litepal.crud.async;

import org.litepal.crud.callback.SaveCallback;

/**
 * Result of DataSupport.saveAllAsync. The stand-in saves synchronously, so the work is already
 * done when this is returned and listen calls the callback at once, on the calling thread.
 */
public class SaveExecutor {
    private final boolean success;

    public SaveExecutor(boolean success) {
        this.success = success;
    }

    public void listen(SaveCallback callback) {
        if (callback != null) callback.onFinish(success);
    }
}
