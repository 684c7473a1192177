/*
 * Connects the main WebView's browser-side events to MainActivity: popup windows, web permission
 * prompts, load progress and file inputs. Popups get a fresh WebView driven by UrlInterceptClient,
 * which sends their first navigation elsewhere. File inputs park the WebView's callback in
 * activity.fileChooserCallback, where MainActivityCallbacks mode 0 answers it.
 */
package app.calraro.glue;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import ke.co.ecites.calraro.MainActivity;

public final class MainChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public MainChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog,
        boolean isUserGesture, Message resultMsg) {
        MainActivity activity = this.activity;
        // This WebView is not added to any layout; it only has to live long enough for
        // UrlInterceptClient to catch its first URL.
        WebView popup = new WebView(activity);
        UrlInterceptClient client = new UrlInterceptClient(this);
        popup.setWebViewClient(client);
        WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;
        webViewTransport.setWebView(popup);
        // Filling the transport and sending the message hands the new window to WebView, and
        // returning true confirms a window was created.
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        // only microphone capture is granted, only to portal pages, and only if the app holds the permission
        ArrayList granted = new ArrayList();
        Uri origin = request.getOrigin();
        int i = MainActivity.defaultState;
        MainActivity activity = this.activity;
        activity.getClass();
        if (MainActivity.isPortalUrl(origin)) {
            // Any resource other than audio capture, such as video capture, is left out of the
            // grant even for a portal origin.
            for (String resource : request.getResources()) {
                if ("android.webkit.resource.AUDIO_CAPTURE".equals(resource) &&
                    ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO")
                        == PackageManager.PERMISSION_GRANTED) {
                    granted.add(resource);
                }
            }
        }
        // An empty list, from a non-portal origin or a missing app permission, denies the whole
        // request.
        if (granted.isEmpty()) {
            request.deny();
        } else {
            request.grant((String[]) granted.toArray(new String[0]));
        }
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        MainActivity activity = this.activity;
        activity.progressIndicator.setProgressCompat(progress, true);
        // 0 and 8 are View.VISIBLE and View.GONE, so the bar shows while progress is below 100 and
        // hides at 100.
        activity.progressIndicator.setVisibility(progress < 100 ? 0 : 8);
    }

    @Override
    public final boolean onShowFileChooser(WebView view,
        ValueCallback callback, WebChromeClient.FileChooserParams params) {
        MainActivity activity = this.activity;
        ValueCallback previous = activity.fileChooserCallback;
        // A chooser still open from an earlier input is cancelled with null first, because each
        // WebView callback expects one answer.
        if (previous != null) {
            previous.onReceiveValue(null);
        }
        activity.fileChooserCallback = callback;
        Intent intent;
        try {
            // If createIntent fails, a GET_CONTENT intent for any type takes over.
            intent = params.createIntent();
        } catch (Exception e) {
            intent = new Intent("android.intent.action.GET_CONTENT").setType("*/*");
        }
        intent.addCategory("android.intent.category.OPENABLE");
        // Mode 1 is FileChooserParams.MODE_OPEN_MULTIPLE, so inputs that accept several files
        // allow several picks.
        if (params.getMode() == 1) {
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        }
        try {
            activity.fileChooserLauncher.launch(Intent.createChooser(intent, activity.getString(2131689538)));
            return true;
        } catch (ActivityNotFoundException e) {
            // With no app to pick files, the callback is dropped, and false tells WebView the
            // chooser was not shown.
            activity.fileChooserCallback = null;
            return false;
        }
    }
}
