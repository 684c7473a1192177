/*
 * Runs the action chosen by mode. Mode 4 takes the activity from a NetworkReconnectCallback target
 * and reloads only while hasError is set. Any other mode casts the target to WebView and destroys
 * it.
 */
package tasks;

import android.webkit.WebView;

import app.calraro.glue.NetworkReconnectCallback;

import ke.co.ecites.calraro.MainActivity;

/**
 * Work posted to the UI thread. Mode 4 reloads the page when a network comes back while the error
 * view is up (target: NetworkReconnectCallback); mode 5 destroys a popup WebView (target: WebView).
 */
public final class DeferredRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public DeferredRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        if (mode == 4) {
            MainActivity activity = ((NetworkReconnectCallback) target).activity;
            if (activity.hasError) {
                activity.reloadPage();
            }
        } else {
            ((WebView) target).destroy();
        }
    }
}
