/*
 * Reacts to a network becoming available by posting DeferredRunnable mode 4, built with this
 * callback, to the UI thread. ConnectivityManager calls it on a background thread.
 */
package app.calraro.glue;

import android.net.ConnectivityManager;
import android.net.Network;

import ke.co.ecites.calraro.MainActivity;

import tasks.DeferredRunnable;

public final class NetworkReconnectCallback extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public NetworkReconnectCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAvailable(Network network) {
        activity.runOnUiThread(new DeferredRunnable(4, this));
    }
}
