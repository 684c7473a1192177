package app.calraro.glue;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import ke.co.ecites.calraro.MainActivity;

public final class JsResultBackHandler implements ValueCallback {
    public final BackNavigationState client;

    public JsResultBackHandler(BackNavigationState client) {
        this.client = client;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // the page answers a back press with "handled", "blocked" or anything else
        String result = (String) value;
        BackNavigationState client = this.client;
        client.getClass();
        // evaluateJavascript delivers a JSON-encoded result, so strings arrive with their quotes.
        // "handled" ends here. "blocked", or no back history, shows the exit dialog instead of
        // going back.
        if (!"\"handled\"".equals(result)) {
            // This cast needs a state built with the MainActivity constructor.
            MainActivity activity = (MainActivity) client.owner;
            WebView webView = activity.webView;
            if (webView != null && webView.canGoBack() && !"\"blocked\"".equals(result)) {
                activity.webView.goBack();
            } else {
                MainActivity.showExitDialog(activity);
            }
        }
    }
}
