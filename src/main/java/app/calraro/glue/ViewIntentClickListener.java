/*
 * Click handler that opens a stored Uri with its MIME type in whatever app the system picks, and
 * shows a toast when no app can.
 */
package app.calraro.glue;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ke.co.ecites.calraro.MainActivity;

public final class ViewIntentClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Uri uri;
    public final String mimeType;

    public ViewIntentClickListener(MainActivity activity, Uri uri, String mimeType) {
        this.activity = activity;
        this.uri = uri;
        this.mimeType = mimeType;
    }

    @Override
    public final void onClick(View view) {
        int i = MainActivity.defaultState;
        MainActivity activity = this.activity;
        activity.getClass();
        android.net.Uri uri = this.uri;
        String str = this.mimeType;
        Intent intent = new Intent("android.intent.action.VIEW").setDataAndType(uri, str);
        // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read a
        // content Uri owned by this app.
        Intent intent2 = intent.addFlags(1);
        try {
            activity.startActivity(intent2);
        } catch (ActivityNotFoundException e) {
            activity.showToast(activity.getString(2131689655));
        }
    }
}
