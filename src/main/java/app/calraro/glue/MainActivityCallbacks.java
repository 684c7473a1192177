/*
 * Routes results from the activity's launchers, the pull-to-refresh widget, the page's posted
 * messages and the speech recognizer back into MainActivity. The mode fixed at construction
 * decides which role an instance serves. State crosses calls through fields on the activity:
 * fileChooserCallback, pendingSpeechArgs and pendingAction are each set by one path, then read and
 * cleared by a later result here. webMessagePort is replaced on every page message. A start-speech
 * message thus leads to a permission request, and a grant creates the recognizer helper with a
 * mode 5 instance of this class.
 */
package app.calraro.glue;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import events.ResultListener;

import ke.co.ecites.calraro.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves several callback roles. The mode picks the branch, and each mode casts the
 * incoming object to its own type: ActivityResult in mode 0, Boolean otherwise.
 * Mode 3 refreshes, mode 4 tells the pull-to-refresh whether the page can still scroll up, and
 * mode 5 handles the page's messages and the speech recognizer's events.
 */
public final class MainActivityCallbacks implements ActivityResultCallback, ResultListener,
        WebViewCompat.WebMessageListener, SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnChildScrollUpCallback {
    public final MainActivity activity;
    public final int mode;

    public MainActivityCallbacks(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object obj) {
        // mode 0: file chooser result; mode 1: microphone permission; otherwise: permission for a pending action
        switch (mode) {
            case 0: {
                ActivityResult result = (ActivityResult) obj;
                MainActivity activity = this.activity;
                // Nothing is answered when no chooser is pending; onShowFileChooser also clears
                // the field when launching fails.
                if (activity.fileChooserCallback != null) {
                    // Stays null for a cancelled pick or an empty result, and WebView reads null
                    // as the user choosing nothing.
                    Uri[] results = null;
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            ClipData clipData = data.getClipData();
                            // A multi-select result arrives as ClipData and wins over the single
                            // data Uri; for example, three picked files give a three-element array
                            // in ClipData order.
                            if (clipData != null && clipData.getItemCount() > 0) {
                                results = new Uri[clipData.getItemCount()];
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    results[i] = clipData.getItemAt(i).getUri();
                                }
                            } else if (data.getData() != null) {
                                results = new Uri[]{data.getData()};
                            }
                        }
                    }
                    // WebView expects each chooser callback to be answered once. Clearing it
                    // afterwards keeps it from being answered a second time.
                    activity.fileChooserCallback.onReceiveValue(results);
                    activity.fileChooserCallback = null;
                }
                break;
            }

            case 1: {
                Boolean isGranted = (Boolean) obj;
                MainActivity activity2 = this.activity;
                // The args are taken and cleared before the answer is checked, so a later
                // permission result does not replay this request.
                String[] data = activity2.pendingSpeechArgs;
                activity2.pendingSpeechArgs = null;
                // Without pending args, the result belongs to no start request and is ignored.
                if (data != null) {
                    if (isGranted) {
                        // The helper is created on the first granted start and reused for later
                        // ones.
                        if (activity2.speechHelper == null) {
                            activity2.speechHelper = new SpeechRecognizerHelper(activity2,
                                new MainActivityCallbacks(activity2, 5));
                        }
                        // data[0] is the language and data[1] the interim flag as text, both
                        // stored by onPostMessage.
                        activity2.speechHelper.start(data[0], Boolean.parseBoolean(data[1]));
                    } else {
                        // On denial the page gets a speech end event, so it stops waiting for
                        // recognizer events.
                        JSONObject errObj = new ResultJsonObject();
                        // Each put failure is swallowed separately, so the message is still posted
                        // with whatever fields were set.
                        try {
                            errObj.put("type", "speech");
                        } catch (JSONException e) {
                        }
                        try {
                            errObj.put("event", "end");
                        } catch (JSONException e2) {
                        }
                        activity2.postMessageToPage(errObj);
                        // When Android would still show a rationale, a snackbar is enough.
                        // Otherwise the system may no longer prompt, so a dialog offers the app's
                        // settings page through MainDialogClickListener mode 0.
                        if (activity2.shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")) {
                            String str = activity2.getString(2131689589);
                            activity2.showSnackbar(null, str, null);
                        } else {
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity2);
                            CharSequence str2 = activity2.getText(2131689591);
                            builder.setTitle(str2);
                            CharSequence str3 = activity2.getText(2131689590);
                            builder.setMessage(str3);
                            MainDialogClickListener listener = new MainDialogClickListener(activity2, 0);
                            CharSequence str4 = activity2.getText(2131689659);
                            builder.setPositiveButton(str4, listener);
                            CharSequence str5 = activity2.getText(2131689656);
                            // A null listener makes the negative button only dismiss the dialog.
                            builder.setNegativeButton(str5, null);
                            builder.create().show();
                        }
                    }
                }
                break;
            }

            default: {
                Boolean isGranted2 = (Boolean) obj;
                MainActivity activity3 = this.activity;
                // Same take-and-clear pattern as pendingSpeechArgs; WebDownloadListener parks a
                // FileSaveTask here while storage permission is requested.
                Runnable action = activity3.pendingAction;
                activity3.pendingAction = null;
                if (action != null) {
                    if (isGranted2) {
                        action.run();
                    } else {
                        activity3.showToast(activity3.getString(2131689676));
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        activity.reloadPage();
    }

    /**
     * A null WebView reports false, which lets the swipe start.
     */
    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        // The swipe starts only when the WebView is scrolled to its top.
        return activity.webView != null && activity.webView.getScrollY() > 0;
    }

    /**
     * A message that the page posted to EcitesApp: {"type":"speech","action":"start"|"stop",
     * "lang":..., "interim":...} or {"type":"download","url":..., "mimeType":...}.
     */
    @Override
    public void onPostMessage(WebView view, WebMessageCompat message, Uri sourceOrigin,
        boolean isMainFrame, JavaScriptReplyProxy replyProxy) {
        // Every message replaces the stored reply proxy, so the activity holds the one from the
        // most recent sender.
        activity.webMessagePort = replyProxy;
        JSONObject msg;
        try {
            // A message with no data becomes the text "null", which fails to parse like any
            // non-JSON text and is dropped.
            msg = new JSONObject(String.valueOf(message.getData()));
        } catch (JSONException e) {
            return;
        }
        if ("download".equals(msg.optString("type"))) {
            // run() is called directly, so the save happens on the thread that delivered the
            // message.
            new FileDownloadTask(activity, msg.optString("url"),
                view.getSettings().getUserAgentString(), msg.optString("mimeType")).run();
        } else if ("speech".equals(msg.optString("type"))) {
            if ("start".equals(msg.optString("action"))) {
                // Read back by mode 1 once the microphone permission is answered.
                activity.pendingSpeechArgs = new String[]{
                    msg.optString("lang"), String.valueOf(msg.optBoolean("interim"))};
                activity.permissionLauncher.launch("android.permission.RECORD_AUDIO");
            } else if ("stop".equals(msg.optString("action")) && activity.speechHelper != null
                    && activity.speechHelper.recognizer != null) {
                activity.speechHelper.recognizer.stopListening();
            }
        }
    }

    @Override
    public void onResult(JSONObject event) {
        // Each recognizer event is forwarded to the page unchanged.
        activity.postMessageToPage(event);
    }
}
