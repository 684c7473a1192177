/*
 * Decides how a WebView download starts. blob: and data: URLs are passed back to a save function
 * the page defines. Other URLs become a FileSaveTask, which runs at once unless the device is
 * older than Android 10 and storage permission is missing. In that case the task waits in
 * activity.pendingAction while the permission is requested, and MainActivityCallbacks runs it on a
 * grant.
 */
package app.calraro.glue;

import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import ke.co.ecites.calraro.MainActivity;

import org.json.JSONObject;

public final class WebDownloadListener implements DownloadListener {
    public final MainActivity activity;

    public WebDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent,
        String contentDisposition, String mimeType, long contentLength) {
        int i = MainActivity.defaultState;
        MainActivity activity = this.activity;
        activity.getClass();
        if (url.startsWith("blob:") || url.startsWith("data:")) {
            // blob and data URLs only exist inside the page, so the page saves them itself
            WebView webView = activity.webView;
            // JSONObject.quote produces a quoted, escaped string literal, so quotes or backslashes
            // in the URL cannot break the script.
            String quoted = JSONObject.quote(url);
            webView.evaluateJavascript("window.__ecitesSaveHref&&window.__ecitesSaveHref(" + quoted + ",'')", null);
            return;
        }
        FileSaveTask task = new FileSaveTask(activity, url, userAgent, contentDisposition, mimeType);
        if (Build.VERSION.SDK_INT < 29
                && ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
                        != PackageManager.PERMISSION_GRANTED) {
            activity.pendingAction = task;
            activity.speechLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
        } else {
            task.run();
        }
    }
}
