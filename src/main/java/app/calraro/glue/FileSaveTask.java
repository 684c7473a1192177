/*
 * Starts a download of a URL through FileSaver.startDownload and announces it in a snackbar, or
 * shows a toast when starting fails. Unlike FileDownloadTask, it passes the content disposition
 * along and gives the snackbar a null Uri and MIME type. The only detail shown is the value
 * startDownload returns. WebDownloadListener either runs it at once or parks it as the activity's
 * pending action until storage permission is answered.
 */
package app.calraro.glue;

import android.net.Uri;

import files.FileSaver;

import ke.co.ecites.calraro.MainActivity;

public final class FileSaveTask implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final String userAgent;
    public final String contentDisposition;
    public final String mimeType;

    public FileSaveTask(MainActivity activity,
        String url, String userAgent, String contentDisposition, String mimeType) {
        this.activity = activity;
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
    }

    @Override
    public final void run() {
        String url = this.url;
        String userAgent = this.userAgent;
        String contentDisposition = this.contentDisposition;
        String mimeType = this.mimeType;
        int i = MainActivity.defaultState;
        MainActivity activity = this.activity;
        activity.getClass();
        try {
            Object[] formatArgs = {FileSaver.startDownload(activity, url, userAgent, contentDisposition, mimeType)};
            activity.showSnackbar((Uri) null,
                activity.getString(2131689523, formatArgs), (String) null);
        } catch (Exception e) {
            activity.showToast(activity.getString(2131689520));
        }
    }
}
