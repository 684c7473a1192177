/*
 * Routes clicks by the mode fixed at construction. Only mode 3 acts, reloading the activity's
 * page, and a click in any other mode is ignored.
 */
package actions;

import android.view.View;

import ke.co.ecites.calraro.MainActivity;

/**
 * Click handler for MainActivity's views. Mode 3, the error view's Retry button, reloads the page.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public ClickDispatcher(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (mode == 3) {
            activity.reloadPage();
        }
    }
}
