/*
 * Runs one of three deferred activity steps, picked by mode. Mode 0 replaces the main screen with
 * the intro screen, using a fade, and finishes MainActivity so it leaves the back stack. Mode 1
 * calls hideSplash, and any other mode sets the splash view to View.GONE directly.
 */
package app.calraro.glue;

import android.content.Intent;

import ke.co.ecites.calraro.IntroActivity;
import ke.co.ecites.calraro.MainActivity;

public final class MainDeferredAction implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public MainDeferredAction(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                int i = MainActivity.defaultState;
                activity.getClass();
                activity.startActivity(new Intent(activity, IntroActivity.class));
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                activity.finish();
                break;
            }

            case 1: {
                int i = MainActivity.defaultState;
                activity.hideSplash();
                break;
            }

            default: {
                activity.splashView.setVisibility(8);
                break;
            }
        }
    }
}
