/*
 * Robolectric tests of the speech bridge between page and app, and of microphone permission. A
 * fake reply proxy records what the app posts back. Speech is started by handing
 * MainActivityCallbacks a start message, as if the page had sent it from the portal origin in the
 * main frame. The tests then drive the recognizer shadow, the permission result and the
 * WebChromeClient permission request. They check the exact JSON the page receives, the snackbar or
 * dialog shown after a denial, and which origins may capture audio.
 */
package ke.co.ecites.calraro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.webkit.PermissionRequest;

import androidx.appcompat.app.AlertDialog;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;

import app.calraro.glue.MainActivityCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class BridgeAndSpeechTest {

    /** The page's side of the EcitesApp object: what the app posts back to it. */
    static class Page extends JavaScriptReplyProxy {
        /**
         * Kept in arrival order so whole message sequences can be compared.
         */
        final List<String> received = new ArrayList<>();

        @Override
        public void postMessage(String message) {
            received.add(message);
        }
    }

    private static Page startSpeech(MainActivity activity) {
        Page page = new Page();
        // The message asks for sw-KE with interim results, and true marks it as coming from the
        // main frame.
        new MainActivityCallbacks(activity, 5).onPostMessage(activity.webView,
                new WebMessageCompat("{\"type\":\"speech\",\"action\":\"start\",\"lang\":\"sw-KE\",\"interim\":true}"),
                Uri.parse("https://portal.example"), true, page);
        return page;
    }

    @Test
    public void grantedSpeechRunsTheRecognizerAndSendsItsResultsToThePage() {
        // With RECORD_AUDIO already granted, the start goes to the recognizer without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = TestApp.startMain(new Intent(), true);
        Page page = startSpeech(activity);
        // Lets posted work finish before the recognizer shadow is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("sw-KE", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("habari")));
        // Final results yield a result event with final true and then end. No start event appears
        // because onReadyForSpeech is never triggered.
        recognizer.triggerOnResults(results);
        assertEquals(List.of("{\"type\":\"speech\",\"event\":\"result\",\"transcript\":\"habari\",\"final\":true}",
                "{\"type\":\"speech\",\"event\":\"end\"}"), page.received);
    }

    /**
     * Without RECORD_AUDIO, the start must ask for exactly that permission. The denial is fed back
     * through onRequestPermissionsResult, and the page must get only an end event. rationale sets
     * what shouldShowRequestPermissionRationale reports, which decides the follow-up UI.
     */
    private static Page denySpeech(MainActivity activity, boolean rationale) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.RECORD_AUDIO, rationale);
        Page page = startSpeech(activity);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("{\"type\":\"speech\",\"event\":\"end\"}"), page.received);
        return page;
    }

    @Test
    public void deniedSpeechEndsAndExplainsOrOffersTheSettings() {
        MainActivity activity = TestApp.startMain(new Intent(), true);
        // When a rationale is allowed, the app explains itself in a snackbar.
        denySpeech(activity, true);
        assertEquals("Voice input needs access to the microphone.", DownloadsAndUploadTest.snackbarText(activity));

        // With no rationale, a dialog appears, and its positive button opens this app's details
        // settings.
        denySpeech(activity, false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:ke.co.ecites.calraro", settings.getDataString());
    }

    /**
     * Always asks for audio and video capture, and records what was granted or whether it was
     * denied.
     */
    static class Request extends PermissionRequest {
        final String origin;
        String[] granted;
        boolean denied;

        Request(String origin) {
            this.origin = origin;
        }

        public Uri getOrigin() { return Uri.parse(origin); }
        public String[] getResources() { return new String[] {RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE}; }
        public void grant(String[] resources) { granted = resources; }
        public void deny() { denied = true; }
    }

    @Test
    public void thePagesMicrophoneGoesOnlyToPortalOriginsWhileTheAppHoldsIt() {
        MainActivity activity = TestApp.startMain(new Intent(), true);
        // Before the app holds RECORD_AUDIO, even the portal origin is denied.
        Request withoutPermission = new Request("https://portal.example/");
        shadowOf(activity.webView).getWebChromeClient().onPermissionRequest(withoutPermission);
        assertTrue(withoutPermission.denied);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Request portal = new Request("https://portal.example/");
        shadowOf(activity.webView).getWebChromeClient().onPermissionRequest(portal);
        // Once the app holds it, the portal origin gets audio only: video is dropped from the
        // grant.
        assertArrayEquals(new String[] {PermissionRequest.RESOURCE_AUDIO_CAPTURE}, portal.granted);
        Request other = new Request("https://other.example/");
        // Any other origin is denied even though the app holds the permission.
        shadowOf(activity.webView).getWebChromeClient().onPermissionRequest(other);
        assertTrue(other.denied);
    }
}
