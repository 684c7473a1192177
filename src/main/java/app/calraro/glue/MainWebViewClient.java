/*
 * Tracks the main WebView's page loads for MainActivity. A started load shows the progress bar. A
 * finished load hides the splash, ends any pull-to-refresh, hides the bar and flushes cookies.
 * Main-frame errors switch the activity to its error view, told whether the device is offline. A
 * crashed renderer tears the WebView down and recreates the activity, and each link navigation
 * goes through MainActivity.handleUrlScheme.
 */
package app.calraro.glue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ke.co.ecites.calraro.MainActivity;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        int i = MainActivity.defaultState;
        MainActivity activity = this.activity;
        activity.hideSplash();
        activity.swipeRefresh.setRefreshing(false);
        activity.progressIndicator.setVisibility(8);
        // The start script is injected after the load only when message listening is on, the
        // script was not set up to run at document start, and the page is a portal page.
        if (activity.messageListenerEnabled
                && !activity.documentStartScriptEnabled
                && MainActivity.isPortalUrl(Uri.parse(url))) {
            view.evaluateJavascript(activity.documentStartScript, null);
        }
        // flush writes cookies held in memory to persistent storage.
        CookieManager.getInstance().flush();
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.progressIndicator.setVisibility(0);
    }

    @Override
    public final void onReceivedError(
        WebView view, WebResourceRequest request, WebResourceError error) {
        // Failed subresources such as images are ignored; only the page itself switches to the
        // error view.
        if (request.isForMainFrame()) {
            int i = MainActivity.defaultState;
            MainActivity activity = this.activity;
            activity.hideSplash();
            boolean offline = !activity.hasNetwork();
            activity.showErrorState(offline);
        }
    }

    @Override
    public final boolean onRenderProcessGone(
        WebView view, RenderProcessGoneDetail detail) {
        // drop the dead WebView and rebuild the activity with a fresh one
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        view.destroy();
        MainActivity activity = this.activity;
        // The field is cleared before recreate so nothing reaches the destroyed WebView. Returning
        // true tells the system the app handled the crash, so the process is not killed.
        activity.webView = null;
        activity.recreate();
        return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return MainActivity.handleUrlScheme(activity, request.getUrl());
    }
}
