/*
 * Robolectric tests of the main WebView screen: the error view and retry, reloads on refresh and
 * on network return, link routing, popups, back handling and renderer crashes. Each test starts
 * MainActivity through TestApp and drives the WebViewClient and WebChromeClient the activity
 * installed, read back from the WebView shadow. The checks read the activity's webView, errorView,
 * swipeRefresh and networkCallback fields, so these must stay visible to the package.
 */
package ke.co.ecites.calraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * A fixed GET with a gesture. Only the URL and the main-frame flag vary, and the flag decides
     * whether an error replaces the page.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Shared connection error. Only the main-frame flag of the request it comes with matters.
     */
    private static final WebResourceError ERROR = new WebResourceError() {
        public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
        public CharSequence getDescription() { return "refused"; }
    };

    /**
     * null means the error view is not VISIBLE.
     */
    private static String errorTitle(MainActivity activity) {
        return activity.errorView.getVisibility() == View.VISIBLE
                ? ((TextView) activity.findViewById(R.id.errorTitle)).getText().toString() : null;
    }

    private static WebViewClient client(MainActivity activity) {
        return shadowOf(activity.webView).getWebViewClient();
    }

    @Test
    public void offlineStartShowsOfflineErrorAndRetryLoadsOnceOnline() {
        MainActivity activity = TestApp.startMain(new Intent(), false);
        assertEquals("You are offline", errorTitle(activity));
        assertNull(activity.webView.getUrl());

        // A retry while still offline keeps the offline error and loads nothing. Once online, the
        // same button loads the portal home.
        activity.findViewById(R.id.errorRetry).performClick();
        assertEquals("You are offline", errorTitle(activity));
        TestApp.setOnline(true);
        activity.findViewById(R.id.errorRetry).performClick();
        assertNull(errorTitle(activity));
        assertEquals("https://portal.example/portal", activity.webView.getUrl());
    }

    @Test
    public void mainFrameErrorsShowTheErrorAndPullToRefreshReloads() throws Exception {
        MainActivity activity = TestApp.startMain(new Intent(), true);
        // A subresource failure is ignored; only a main-frame failure brings up the error view.
        client(activity).onReceivedError(activity.webView, request("https://portal.example/a.css", false), ERROR);
        assertNull(errorTitle(activity));
        client(activity).onReceivedError(activity.webView, request("https://portal.example/portal", true), ERROR);
        assertEquals("Something went wrong", errorTitle(activity));

        SwipeRefreshLayout swipe = activity.swipeRefresh;
        // canChildScrollUp follows the WebView's scroll position, so a pull refreshes only at the
        // top of the page.
        activity.webView.scrollTo(0, 300);
        assertTrue(swipe.canChildScrollUp());
        activity.webView.scrollTo(0, 0);
        assertFalse(swipe.canChildScrollUp());
        // The listener has no public getter, so reflection reads the private field to fire a
        // refresh directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh reloads the current page and hides the error view.
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        assertNull(errorTitle(activity));
    }

    @Test
    public void networkComingBackReloadsOnlyWhileAnErrorShows() {
        MainActivity activity = TestApp.startMain(new Intent(), true);
        activity.networkCallback.onAvailable(null);
        assertEquals(0, shadowOf(activity.webView).getReloadInvocations());
        client(activity).onReceivedError(activity.webView, request("https://portal.example/portal", true), ERROR);
        // With the error showing, a returning network reloads once and clears the error.
        activity.networkCallback.onAvailable(null);
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        assertNull(errorTitle(activity));
    }

    /**
     * handled is both the expected return value and whether an activity is started. The URL is the
     * assertion message, so a failure names the link.
     */
    private static Intent route(MainActivity activity, String url, boolean handled) {
        assertEquals(url, handled, client(activity).shouldOverrideUrlLoading(activity.webView, request(url, true)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, handled, started != null);
        return started;
    }

    @Test
    public void linksAreRoutedByScheme() {
        MainActivity activity = TestApp.startMain(new Intent(), true);
        // Portal hosts and the about:, data: and blob: schemes stay in the WebView.
        route(activity, "https://www.portal.example/courses", false);
        for (String inPage : new String[] {"about:blank", "data:text/plain,hi", "blob:https://portal.example/1"}) {
            route(activity, inPage, false);
        }
        // Other https hosts open in a Custom Tab, which the session extra marks. mailto: goes out
        // as a plain ACTION_VIEW.
        Intent tab = route(activity, "https://news.example/story", true);
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertEquals("https://news.example/story", tab.getDataString());
        Intent mail = route(activity, "mailto:help@portal.example", true);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@portal.example", mail.getDataString());

        // Only a browser is installed: the intent: link falls back to its browser_fallback_url.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Under checkActivities, startActivity fails unless some activity resolves, so only the
        // browser's https filter can match.
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // Nothing handles the zxing scheme, so the decoded fallback URL is opened in a Custom Tab.
        Intent fallback = route(activity, "intent://scan/#Intent;scheme=zxing;"
                + "S.browser_fallback_url=https%3A%2F%2Fscan.example%2Fhelp;end", true);
        assertEquals("https://scan.example/help", fallback.getDataString());
        assertTrue(fallback.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void aPopupsFirstLinkIsRoutedAndThePopupDestroyed() {
        MainActivity activity = TestApp.startMain(new Intent(), true);
        // onCreateWindow places the new WebView in this transport, where getWebView returns it.
        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(activity.webView).getWebChromeClient()
                .onCreateWindow(activity.webView, false, true, message));
        WebView popup = transport.getWebView();
        // about:blank starts nothing. The popup's first real link is routed out, and idling then
        // runs the deferred destroy.
        shadowOf(popup).getWebViewClient().onPageStarted(popup, "about:blank", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, request("https://news.example/x", true));
        assertEquals("https://news.example/x", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(popup).wasDestroyCalled());
    }

    @Test
    public void backAsksThePageThenHistoryThenTheExitDialog() {
        MainActivity activity = TestApp.startMain(new Intent(), true);
        WebView web = activity.webView;
        shadowOf(web).setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back first asks the page's hook, and the JavaScript result string decides what happens
        // next.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("__ecitesOnBack()"));
        ValueCallback<String> answer = shadowOf(web).getLastEvaluatedJavascriptCallback();

        // The JSON string "handled" means the page consumed back. null goes back in history while
        // that is possible, and otherwise shows the exit dialog, whose positive button finishes
        // the activity.
        answer.onReceiveValue("\"handled\"");
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        answer.onReceiveValue("null");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(web).setCanGoBack(false);
        answer.onReceiveValue("null");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCrashedRendererRecreatesTheActivity() {
        MainActivity activity = TestApp.startMain(new Intent(), true);
        WebView web = activity.webView;
        // Returning true keeps the app process alive. The dead WebView is destroyed and the field
        // cleared, so nothing uses it again.
        assertTrue(client(activity).onRenderProcessGone(web, new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        }));
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(activity.webView);
        // Idling runs the posted recreate.
        shadowOf(Looper.getMainLooper()).idle();
        // Torn down to be built again, not finished.
        assertTrue(activity.isDestroyed());
        assertFalse(activity.isFinishing());
    }
}
