/*
 * Button handler for MainActivity's dialogs, with the mode fixed at construction. Mode 0 opens the
 * system's details page for this app, where a denied permission can be granted, and shows a toast
 * when no activity handles that screen. Any other mode finishes the activity.
 */
package app.calraro.glue;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import ke.co.ecites.calraro.MainActivity;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public MainDialogClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                int i = MainActivity.defaultState;
                activity.getClass();
                try {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.fromParts("package", activity.getPackageName(), (String) null));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    activity.showToast(activity.getString(2131689590));
                }
                break;
            }

            default: {
                int i2 = MainActivity.defaultState;
                activity.finish();
                break;
            }
        }
    }
}
