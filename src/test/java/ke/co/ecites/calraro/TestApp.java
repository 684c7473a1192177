/*
 * Test helpers that fake the network state through Robolectric shadows and launch MainActivity
 * with the intro flag already stored, so tests begin past the intro.
 */
package ke.co.ecites.calraro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Puts the app in the state that the tests start from: the intro seen, the network up or down.
 */
final class TestApp {

    private TestApp() {
    }

    /**
     * A fresh capability set replaces the active network's, so calling false after true leaves no
     * internet capability behind.
     */
    static void setOnline(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** MainActivity as a launch after the intro starts it. */
    static MainActivity startMain(Intent intent, boolean online) {
        // commit writes synchronously, so the flag is stored before the activity is built below.
        RuntimeEnvironment.getApplication().getSharedPreferences("ecites_app", Context.MODE_PRIVATE)
                .edit().putBoolean("intro_done", true).commit();
        setOnline(online);
        // setup runs the activity through its lifecycle up to resumed and visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}
