/*
 * The handled flag makes only the first navigation a popup reports count, whether it arrives
 * through onPageStarted or shouldOverrideUrlLoading. http and https links open in a custom tab,
 * and anything else goes to MainActivity.handleUrlScheme. The popup then stops loading, and
 * DeferredRunnable mode 5 is posted on the main looper with it.
 */
package app.calraro.glue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import ke.co.ecites.calraro.MainActivity;

import tasks.DeferredRunnable;

/**
 * Client for popup windows: hands the popup's first navigation to the app and stops the popup.
 */
public final class UrlInterceptClient extends WebViewClient {
    public final MainChromeClient owner;
    public boolean handled;

    public UrlInterceptClient(MainChromeClient owner) {
        this.owner = owner;
    }

    public final void intercept(WebView view, Uri url) {
        // A null Uri, as passed for an about: page, leaves handled false so the next real URL is
        // still caught.
        if (!handled && url != null) {
            handled = true;
            String lowerCase;
            if (url.getScheme() == null) {
                lowerCase = "";
            } else {
                // Locale.ROOT lowercasing lets "HTTPS" match too, whatever the device language.
                lowerCase = url.getScheme().toLowerCase(Locale.ROOT);
            }
            boolean isHttp = lowerCase.equals("http");
            MainChromeClient mainChromeClient = this.owner;
            if (isHttp || lowerCase.equals("https")) {
                MainActivity activity = mainChromeClient.activity;
                int i = MainActivity.defaultState;
                activity.openInCustomTab(url);
            } else {
                MainActivity.handleUrlScheme(mainChromeClient.activity, url);
            }
            view.stopLoading();
            // The popup is never attached to a window, so its own post would never run.
            new Handler(Looper.getMainLooper()).post(new DeferredRunnable(5, view));
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        Uri uri;
        // A new window's first about: page is skipped rather than treated as the target.
        if (url != null && !url.startsWith("about:")) {
            uri = Uri.parse(url);
        } else {
            uri = null;
        }
        intercept(view, uri);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        intercept(view, request.getUrl());
        // true keeps the popup from loading the URL itself.
        return true;
    }
}
