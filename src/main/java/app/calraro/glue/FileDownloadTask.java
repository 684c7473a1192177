/*
 * Saves a file the page asked for through FileSaver.saveFile, then reports the outcome on the
 * activity. Success shows a snackbar carrying the saved file's Uri and MIME type, and failure
 * shows a toast. run() does the save on whatever thread calls it; MainActivityCallbacks calls it
 * directly from a page message.
 */
package app.calraro.glue;

import android.net.Uri;

import files.FileSaver;

import java.io.IOException;

import ke.co.ecites.calraro.MainActivity;

import model.SaveResult;

public final class FileDownloadTask implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final String userAgent;
    public final String mimeType;

    public FileDownloadTask(MainActivity activity,
        String url, String userAgent, String mimeType) {
        this.activity = activity;
        this.url = url;
        this.userAgent = userAgent;
        this.mimeType = mimeType;
    }

    @Override
    public final void run() {
        String url = this.url;
        String userAgent = this.userAgent;
        String mimeType = this.mimeType;
        int i = MainActivity.defaultState;
        MainActivity activity = this.activity;
        activity.getClass();
        try {
            SaveResult m = FileSaver.saveFile(activity, url, userAgent, mimeType);
            String filename = (String) m.fileName;
            // The saved file name fills the single format argument of the success string.
            Object[] formatArgs = {filename};
            String msg = activity.getString(2131689522, formatArgs);
            activity.showSnackbar((Uri) m.uri, msg, (String) m.mimeType);
        } catch (IOException | RuntimeException e) {
            activity.showToast(activity.getString(2131689520));
        }
    }
}
