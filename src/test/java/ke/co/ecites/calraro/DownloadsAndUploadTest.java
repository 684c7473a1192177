/*
 * Robolectric tests of saving downloads and picking files for upload. http(s) downloads from the
 * DownloadListener are expected to reach DownloadManager, with a snackbar. blob: URLs are handed
 * to a page script instead. Files that the page posts back as data: URLs are written to Downloads
 * and offered for opening. The chooser tests check that each file request is answered once: with
 * one URI, with every item of a clip, with null on cancel, and with null when a newer request
 * replaces a pending one.
 */
package ke.co.ecites.calraro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Pair;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.webkit.WebMessageCompat;

import app.calraro.glue.MainActivityCallbacks;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadsAndUploadTest {

    /**
     * Idles first, so a snackbar shown from posted work is in the view tree. Returns null when
     * none is present.
     */
    static String snackbarText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The page script hands a file back, as ecites-app.js posts it to EcitesApp. */
    static void postDownload(MainActivity activity, String url) {
        // The JSON is built by concatenation, so the URL must not contain quotes or backslashes.
        // No reply proxy is passed.
        new MainActivityCallbacks(activity, 5).onPostMessage(activity.webView,
                new WebMessageCompat("{\"type\":\"download\",\"url\":\"" + url + "\",\"mimeType\":\"text/plain\"}"),
                Uri.parse("https://portal.example"), true, null);
    }

    @Test
    public void anHttpsDownloadIsEnqueuedUnderItsGuessedName() {
        MainActivity activity = TestApp.startMain(new Intent(), true);
        // The last argument is the content length. The disposition names report.pdf, which must
        // become the title and the file under Download.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("https://portal.example/files/get?id=4",
                "UA/1", "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        ShadowDownloadManager manager = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals("report.pdf", request.getTitle().toString());
        assertEquals("https://portal.example/files/get?id=4", request.getUri().toString());
        assertTrue(request.getDestination().toString().endsWith("/Download/report.pdf"));
        // The user agent passed to the listener must be forwarded as a request header.
        assertTrue(request.getRequestHeaders().contains(Pair.create("User-Agent", "UA/1")));
        assertEquals("Downloading report.pdf…", snackbarText(activity));
    }

    @Test
    public void aBlobDownloadIsReadByThePageScript() {
        MainActivity activity = TestApp.startMain(new Intent(), true);
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("blob:https://portal.example/9",
                "UA/1", "", "text/csv", 10);
        // A blob: URL can only be read inside the page, so the app evaluates the page's save hook
        // instead. The && turns this into a no-op when the hook is absent. The hook gets the
        // quoted URL and an empty second argument.
        assertEquals("window.__ecitesSaveHref&&window.__ecitesSaveHref("
                + JSONObject.quote("blob:https://portal.example/9") + ",'')",
                shadowOf(activity.webView).getLastEvaluatedJavascript());
        assertNull(snackbarText(activity));
    }

    @Test
    public void aFileHandedBackIsSavedAndOpens() {
        MainActivity activity = TestApp.startMain(new Intent(), true);
        // The stream is registered at the Downloads URI ending in /1, the URI the insert is
        // expected to return.
        Uri saved = Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(saved, bytes);
        postDownload(activity, "data:text/plain;base64,SGVsbG8sIHBvcnRhbA==");
        assertEquals("Hello, portal", bytes.toString(StandardCharsets.UTF_8));
        assertTrue(snackbarText(activity).startsWith("Saved downloadfile"));

        // The snackbar action must open the saved URI with its MIME type and grant read access to
        // the content URI.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(saved, view.getData());
        assertEquals("text/plain", view.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void aFailedSaveShowsTheFailureToast() {
        MainActivity activity = TestApp.startMain(new Intent(), true);
        // A data: URL with no comma makes FileSaver throw, and the failure is reported as a toast.
        postDownload(activity, "data:text/plain;base64");
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * answered is tracked separately because a null value is a valid answer, the one given on
     * cancel.
     */
    static class Picked implements ValueCallback<Uri[]> {
        Uri[] value;
        boolean answered;

        public void onReceiveValue(Uri[] value) {
            this.value = value;
            answered = true;
        }
    }

    /**
     * Feeds back a result unless it is OK with no data. That case leaves the request pending, so a
     * later call can replace it.
     */
    private static Picked choose(MainActivity activity, int resultCode, Intent data) {
        Picked picked = new Picked();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
        WebView web = activity.webView;
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, picked, params));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        if (data != null || resultCode != Activity.RESULT_OK) {
            shadowOf(activity).receiveResult(chooser, resultCode, data);
        }
        return picked;
    }

    @Test
    public void theChooserAnswersThePageOnceWithWhatWasPicked() {
        MainActivity activity = TestApp.startMain(new Intent(), true);
        Uri a = Uri.parse("content://docs/a");
        Uri b = Uri.parse("content://docs/b");
        assertArrayEquals(new Uri[] {a}, choose(activity, Activity.RESULT_OK, new Intent().setData(a)).value);

        Intent many = new Intent();
        // Several picks arrive as ClipData, and every item must be returned in order.
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        many.setClipData(clip);
        assertArrayEquals(new Uri[] {a, b}, choose(activity, Activity.RESULT_OK, many).value);

        Picked cancelled = choose(activity, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.answered);
        assertNull(cancelled.value);

        // An OK result with no data is never delivered, so the first request stays open until the
        // next chooser answers it with null.
        Picked first = choose(activity, Activity.RESULT_OK, null);
        assertFalse(first.answered);
        Picked second = choose(activity, Activity.RESULT_OK, new Intent().setData(b));
        assertTrue(first.answered);
        assertNull(first.value);
        assertArrayEquals(new Uri[] {b}, second.value);
    }
}
