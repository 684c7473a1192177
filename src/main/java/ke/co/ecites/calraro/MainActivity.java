/*
 * Hosts the portal site in a WebView behind an animated splash overlay. On first launch onCreate
 * only schedules deferred action 0 and stops, leaving webView and the other views null. Otherwise
 * it configures the WebView, an optional page message bridge, back handling and a network
 * callback, then restores saved state or loads the portal or a portal deep link. Helper objects
 * from the glue package receive this activity and work through its public fields and methods such
 * as hideSplash, showErrorState, reloadPage and handleUrlScheme. The flags hasError and
 * splashDismissed are shared state between these helpers and the activity.
 */
package ke.co.ecites.calraro;

import actions.ClickDispatcher;

import app.calraro.glue.BackNavigationState;
import app.calraro.glue.MainActivityCallbacks;
import app.calraro.glue.MainChromeClient;
import app.calraro.glue.MainDeferredAction;
import app.calraro.glue.MainDialogClickListener;
import app.calraro.glue.MainWebViewClient;
import app.calraro.glue.NetworkReconnectCallback;
import app.calraro.glue.SpeechRecognizerHelper;
import app.calraro.glue.ViewIntentClickListener;
import app.calraro.glue.WebDownloadListener;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    public static final int defaultState = 0;

    private static final String PORTAL_URL = "https://portal.example/portal";
    private static final String PORTAL_HOST = "portal.example";
    /**
     * hideSplash delays dismissal until at least this long after startTime.
     */
    private static final long MIN_SPLASH_DURATION_MS = 1500;
    /**
     * After this long, onCreate posts deferred action 1, the same action hideSplash posts for its
     * delayed retry.
     */
    private static final long MAX_SPLASH_DURATION_MS = 8000;

    public WebView webView;
    public SwipeRefreshLayout swipeRefresh;
    public LinearProgressIndicator progressIndicator;
    public View errorView;
    public TextView errorTitle;
    public TextView errorMessage;
    public View splashView;
    /**
     * Taken from elapsedRealtime, which is monotonic, so wall-clock changes do not affect splash
     * timing.
     */
    public long startTime;

    public boolean hasError = false;
    public boolean initialLoad = true;
    /**
     * Set before the fade starts, so repeated hideSplash calls during or after the fade return at
     * once.
     */
    public boolean splashDismissed = false;
    public View contentView;
    public NetworkReconnectCallback networkCallback;

    /**
     * postMessageToPage drops every message while this is null.
     */
    public JavaScriptReplyProxy webMessagePort;
    public boolean messageListenerEnabled;

    public SpeechRecognizerHelper speechHelper;

    public boolean documentStartScriptEnabled;

    /**
     * Stays empty unless the message listener is supported; loadAssetText also yields "" when the
     * asset cannot be read.
     */
    public String documentStartScript = "";

    public Runnable pendingAction;
    public String[] pendingSpeechArgs;

    public ValueCallback fileChooserCallback;
    /**
     * Launchers are registered in field initializers because registration must happen before the
     * activity reaches STARTED. The int passed to MainActivityCallbacks (0, 1, 2) selects which
     * result it handles.
     */
    public final ActivityResultLauncher fileChooserLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new MainActivityCallbacks(this, 0));
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new MainActivityCallbacks(this, 1));
    public final ActivityResultLauncher speechLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new MainActivityCallbacks(this, 2));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate for the splash-screen library to take over the launch
        // window.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        startTime = SystemClock.elapsedRealtime();

        // Show splash screen immediately
        setContentView(2131427357);
        splashView = findViewById(R.id.splashOverlay);
        View splashContent = splashView.findViewById(R.id.splashContent);
        // The content starts transparent, at 92% scale and 24 px lower, then eases into place over
        // 450 ms.
        splashContent.setAlpha(0f);
        splashContent.setScaleX(0.92f);
        splashContent.setScaleY(0.92f);
        splashContent.setTranslationY(24f);
        splashContent.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .translationY(0f)
                .setDuration(450)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        SharedPreferences prefs = getSharedPreferences("ecites_app", MODE_PRIVATE);
        boolean introDone = prefs.getBoolean("intro_done", false);

        // Returns before any view lookup, so webView stays null; onResume, onPause, onDestroy and
        // onNewIntent all check for that.
        if (!introDone) {
            splashView.postDelayed(new MainDeferredAction(this, 0), 1500);
            return;
        }

        // Fallback timer, so the splash is handled even if no page event ever arrives.
        splashView.postDelayed(new MainDeferredAction(this, 1), MAX_SPLASH_DURATION_MS);

        // Initialize views
        contentView = findViewById(R.id.main);
        webView = findViewById(R.id.webView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        progressIndicator = findViewById(R.id.progressIndicator);
        errorView = findViewById(R.id.errorView);
        errorTitle = findViewById(R.id.errorTitle);
        errorMessage = findViewById(R.id.errorMessage);

        View errorRetry = findViewById(R.id.errorRetry);
        errorRetry.setOnClickListener(new ClickDispatcher(3, this));

        swipeRefresh.setColorSchemeResources(2131034146);
        // The same callback class also serves as the refresh listener (code 3) and as the check
        // for whether the child can scroll up (code 4).
        swipeRefresh.setOnRefreshListener(new MainActivityCallbacks(this, 3));
        swipeRefresh.setOnChildScrollUpCallback(new MainActivityCallbacks(this, 4));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setTextZoom(100);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        String userAgent = settings.getUserAgentString();
        // Keeps the default user agent and appends the app token after a space.
        settings.setUserAgentString(userAgent + " ExampleShellApp/1.0.2");

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are enabled per WebView instance, so this call is tied to this
        // webView.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        WebView.setWebContentsDebuggingEnabled(false);

        webView.setWebViewClient(new MainWebViewClient(this));
        webView.setWebChromeClient(new MainChromeClient(this));
        webView.setDownloadListener(new WebDownloadListener(this));

        // The asset script is loaded only when the listener feature exists, because it is only
        // injected through this bridge.
        messageListenerEnabled = WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER);
        if (messageListenerEnabled) {
            documentStartScript = loadAssetText("ecites-app.js");

            // Determine allowed origins for the message listener
            Uri portalUri = Uri.parse(PORTAL_URL);
            String port = portalUri.getPort() > 0 ? ":" + portalUri.getPort() : "";
            Set<String> allowedOrigins = new HashSet<>();
            allowedOrigins.add(portalUri.getScheme() + "://" + portalUri.getHost() + port);
            allowedOrigins.add("https://portal.example");
            allowedOrigins.add("https://www.portal.example");

            // Register WebMessageListener via Support Library
            MainActivityCallbacks messageCallback = new MainActivityCallbacks(this, 5);
            // These support-library calls throw rather than quietly skip when the running WebView
            // lacks the feature.
            // Pages from the listed origins can post messages under the "EcitesApp" name;
            // messageCallback receives them.
            WebViewCompat.addWebMessageListener(webView, "EcitesApp", allowedOrigins, messageCallback);

            // documentStartScriptEnabled records whether injection actually happened, since older
            // WebViews may support the listener but not this feature.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
                // Inject the asset script at document start for the allowed origins
                WebViewCompat.addDocumentStartJavaScript(webView, documentStartScript, allowedOrigins);
                documentStartScriptEnabled = true;
            }
        }

        // Passing this ties the back callback to the activity lifecycle, so it is removed on
        // destroy.
        getOnBackPressedDispatcher().addCallback(this, new BackNavigationState(this));

        ConnectivityManager cm = getSystemService(ConnectivityManager.class);
        if (cm != null) {
            networkCallback = new NetworkReconnectCallback(this);
            try {
                // If registration throws, networkCallback is reset to null so onDestroy skips
                // unregistering.
                cm.registerDefaultNetworkCallback(networkCallback);
            } catch (Exception e) {
                networkCallback = null;
            }
        }

        if (savedInstanceState != null) {
            // restoreState returns null when nothing was restored; execution then falls through to
            // a fresh load. On success the saved page stays and only the splash is dismissed.
            WebBackForwardList wbs = webView.restoreState(savedInstanceState);
            if (wbs != null) {
                hideSplash();
                return;
            }
        }

        Intent launchIntent = getIntent();
        Uri launchUri = (launchIntent != null) ? launchIntent.getData() : null;
        String url = PORTAL_URL;
        if (launchUri != null && "android.intent.action.VIEW".equals(launchIntent.getAction())
                && isPortalUrl(launchUri)) {
            url = launchUri.toString();
        }

        // When offline no load starts, so no page event would end the splash; it is hidden here,
        // subject to the minimum duration.
        if (!hasNetwork()) {
            showErrorState(true);
            hideSplash();
        } else {
            hasError = false;
            errorView.setVisibility(View.GONE);
            webView.loadUrl(url);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        // Applies the same deep-link rules as onCreate; the webView null check covers the
        // first-run path, where no WebView was set up.
        if (webView != null && uri != null && "android.intent.action.VIEW".equals(intent.getAction())
                && isPortalUrl(uri)) {
            String url = uri.toString();
            if (!hasNetwork()) {
                showErrorState(true);
                hideSplash();
            } else {
                hasError = false;
                errorView.setVisibility(View.GONE);
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }

    @Override
    public final void onPause() {
        if (webView != null) {
            webView.onPause();
            // Flushes cookies to persistent storage so a session survives if the process is killed
            // while paused.
            CookieManager.getInstance().flush();
        }

        if (speechHelper != null) {
            // Captured before the flags are cleared, so "end" is sent only if recognition was
            // running or starting.
            boolean wasListening = speechHelper.listening || speechHelper.starting;
            speechHelper.listening = false;
            speechHelper.starting = false;
            if (speechHelper.recognizer != null)
                speechHelper.recognizer.cancel();
            if (wasListening)
                speechHelper.sendEvent("end");
        }

        super.onPause();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null)
            webView.saveState(outState);
    }

    @Override
    public final void onDestroy() {
        if (networkCallback != null) {
            try {
                ConnectivityManager cm = getSystemService(ConnectivityManager.class);
                // Any failure while unregistering is ignored, since the activity is going away
                // anyway.
                cm.unregisterNetworkCallback(networkCallback);
            } catch (Exception ignored) {
            }
        }
        if (speechHelper != null) {
            speechHelper.listening = false;
            speechHelper.starting = false;
            if (speechHelper.recognizer != null) {
                speechHelper.recognizer.destroy();
                speechHelper.recognizer = null;
            }
        }
        if (webView != null) {
            // The WebView is detached from its parent before destroy(), then the field is nulled
            // so later null checks skip it.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null)
                parent.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public final void hideSplash() {
        if (splashView == null || splashDismissed)
            return;
        // Example: called 600 ms after startTime, it reposts itself via action 1 after 900 ms.
        // Once 1500 ms or more have passed, it sets the flag and fades out over 300 ms, then runs
        // action 2.
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        if (elapsed < MIN_SPLASH_DURATION_MS) {
            splashView.postDelayed(new MainDeferredAction(this, 1),
                    MIN_SPLASH_DURATION_MS - elapsed);
            return;
        }
        splashDismissed = true;
        splashView.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction(new MainDeferredAction(this, 2))
                .start();
    }

    // Show offline (true) vs generic (false) variant of the error view.
    public final void showErrorState(boolean isOffline) {
        // Also hides the progress bar and stops the pull-to-refresh spinner, so no loading UI
        // stays on top of the error.
        hasError = true;
        errorTitle.setText(isOffline ? 2131689658 : 2131689527);
        errorMessage.setText(isOffline ? 2131689657 : 2131689525);
        errorView.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    public final void reloadPage() {
        if (!hasNetwork()) {
            showErrorState(true);
            return;
        }
        hasError = false;
        errorView.setVisibility(View.GONE);

        // A real page URL is reloaded in place; a null, empty, about: or data: URL (for example
        // about:blank left after a failed load) is replaced by the portal home.
        String currentUrl = webView.getUrl();
        if (currentUrl != null && !currentUrl.isEmpty()
                && !currentUrl.startsWith("about:")
                && !currentUrl.startsWith("data:")) {
            webView.reload();
        } else {
            webView.loadUrl(PORTAL_URL);
        }
    }

    public final void postMessageToPage(JSONObject message) {
        // Does nothing when the proxy or message is null; posting errors are swallowed.
        if (webMessagePort != null && message != null) {
            try {
                String json = message.toString();
                webMessagePort.postMessage(json);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true when the URI was handed off outside the WebView or a toast was shown, and false
     * when nothing was done here. A null scheme becomes "" and returns false.
     */
    public static boolean handleUrlScheme(MainActivity activity, Uri uri) {
        String scheme = uri.getScheme() != null ? uri.getScheme().toLowerCase(Locale.ROOT) : "";

        switch (scheme) {
            case "https", "http":
                // Portal links return false and are left alone; any other web host opens in a
                // custom tab.
                if (!isPortalUrl(uri)) {
                    activity.openInCustomTab(uri);
                    return true;
                }
                return false;

            case "intent":
                try {
                    Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                    // Clearing the component and selector and adding BROWSABLE means the parsed
                    // intent resolves only through its action and data, not a named target. If
                    // nothing handles it, browser_fallback_url is opened when present.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        activity.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException notFoundE) {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null) {
                            activity.openInCustomTab(Uri.parse(fallbackUrl));
                            return true;
                        }
                        activity.showToast(activity.getString(2131689654));
                        return true;
                    }
                } catch (Exception e) {
                    activity.showToast(activity.getString(2131689654));
                    return true;
                }

            // Schemes that need no outside handler return false without acting.
            case "", "data", "blob", "about", "javascript":
                return false;

            default:
                try {
                    // Any other scheme, such as tel: or mailto:, goes to whichever app handles
                    // ACTION_VIEW; if none exists, a toast is shown.
                    Intent fallback = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(fallback);
                    return true;
                } catch (ActivityNotFoundException e) {
                    activity.showToast(activity.getString(2131689654));
                    return true;
                }
        }
    }

    public final void openInCustomTab(Uri url) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShowTitle(true);
            // ORing with 0xff000000 forces the toolbar color to full opacity, whatever the
            // resource's alpha.
            int toolbarColor = ContextCompat.getColor(this, 2131034859) | 0xff000000;
            builder.setDefaultColorSchemeParams(
                    new CustomTabColorSchemeParams.Builder().setToolbarColor(toolbarColor).build());
            CustomTabsIntent customTabs = builder.build();
            Intent customTabsIntent = customTabs.intent;
            customTabsIntent.setData(url);
            ContextCompat.startActivity(this, customTabsIntent, customTabs.startAnimationBundle);
        } catch (ActivityNotFoundException e) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e2) {
                showToast(getString(2131689654));
            }
        }
    }

    public final void showToast(String message) {
        // Null or empty messages are ignored rather than shown as blank toasts.
        if (message != null && !message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public final void showSnackbar(Uri uri, String fileName, String mimeType) {
        // Find a parent for the snackbar: a CoordinatorLayout or the content frame
        View view = contentView;
        ViewGroup parentGroup = null;
        // Walks up from contentView. The first CoordinatorLayout wins; the android content frame
        // stops the walk; otherwise the last FrameLayout seen is kept. A null contentView, as on
        // the first-run path, finds nothing and throws.
        do {
            if (view instanceof CoordinatorLayout) {
                parentGroup = (ViewGroup) view;
                break;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    parentGroup = (ViewGroup) view;
                    break;
                }
                parentGroup = (ViewGroup) view;
            }
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent instanceof View) {
                    view = (View) parent;
                } else {
                    view = null;
                }
            }
        } while (view != null);
        if (parentGroup == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }

        Context context = parentGroup.getContext();
        Snackbar snackbar = Snackbar.make(parentGroup, fileName, Snackbar.LENGTH_LONG);
        boolean hasAction = false;

        // An Open action is added only when a URI exists and the label resource is non-empty;
        // hasAction feeds the timeout choice below.
        if (uri != null) {
            ViewIntentClickListener openListener = new ViewIntentClickListener(this, uri, mimeType);
            CharSequence actionText = context.getText(2131689521);
            if (!TextUtils.isEmpty(actionText)) {
                hasAction = true;
                snackbar.setAction(actionText, openListener);
            }
        }

        int actionColor = ContextCompat.getColor(this, 2131034145);
        snackbar.setActionTextColor(actionColor);

        // Duration, adjusted for accessibility settings
        AccessibilityManager accessibilityManager = context.getSystemService(AccessibilityManager.class);
        int duration;
        // In Snackbar, 0 means LENGTH_LONG and -2 means LENGTH_INDEFINITE. On API 29+, with no
        // user timeout preference, the recommended timeout returns the original 0, so the snackbar
        // stays LENGTH_LONG. Below 29, an action plus touch exploration keeps it on screen until
        // dismissed.
        if (Build.VERSION.SDK_INT >= 29) {
            duration = accessibilityManager.getRecommendedTimeoutMillis(0,
                    (hasAction ? AccessibilityManager.FLAG_CONTENT_CONTROLS : 0)
                            | AccessibilityManager.FLAG_CONTENT_ICONS
                            | AccessibilityManager.FLAG_CONTENT_TEXT);
        } else if (hasAction && accessibilityManager.isTouchExplorationEnabled()) {
            duration = -2;
        } else {
            duration = 0;
        }

        // Queue the snackbar with the snackbar manager
        snackbar.setDuration(duration);
        snackbar.show();
    }

    public final boolean hasNetwork() {
        ConnectivityManager cm = getSystemService(ConnectivityManager.class);
        // Without a ConnectivityManager the device is assumed online, so loads are still
        // attempted.
        if (cm == null)
            return true;
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network != null ? cm.getNetworkCapabilities(network) : null;
        // Requires an active network with the INTERNET capability; validation of that network is
        // not checked.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isPortalUrl(Uri uri) {
        if (uri == null || uri.getHost() == null)
            return false;
        String host = uri.getHost().toLowerCase(Locale.ROOT);
        String portalHost = Uri.parse(PORTAL_URL).getHost() != null
                ? Uri.parse(PORTAL_URL).getHost().toLowerCase(Locale.ROOT)
                : "";
        String domain = PORTAL_HOST.toLowerCase(Locale.ROOT);

        return host.equals(portalHost)
                || host.equals(domain)
                || host.equals("www." + domain);
    }

    private String loadAssetText(String assetName) {
        try (InputStream is = getAssets().open(assetName);
                ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at end of stream, which ends the loop; the whole asset is buffered
            // in 8 KB chunks and decoded as UTF-8.
            while ((length = is.read(buffer)) > 0) {
                baos.write(buffer, 0, length);
            }
            return baos.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            // A missing or unreadable asset yields an empty script instead of failing onCreate.
            return "";
        }
    }

    public static void showExitDialog(MainActivity activity) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle(activity.getText(2131689530));
        builder.setMessage(activity.getText(2131689528));
        // The positive button runs MainDialogClickListener code 1; the negative button has no
        // listener, so it only dismisses the dialog.
        MainDialogClickListener openListener = new MainDialogClickListener(activity, 1);
        builder.setPositiveButton(activity.getText(2131689531), openListener);
        builder.setNegativeButton(activity.getText(2131689529), null);
        builder.create().show();
    }
}
