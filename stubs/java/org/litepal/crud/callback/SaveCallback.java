/*
 * Stand-in for the LitePal library (not served by any registry), written from the app's callers.
 */
package org.litepal.crud.callback;

/**
 * Told when DataSupport.saveAllAsync has finished; success is false if any row failed to save.
 */
public interface SaveCallback {
    void onFinish(boolean success);
}
