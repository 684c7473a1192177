/*
 * Single-method sink: each implementation decides how a JSON event reaches the page.
 */
package events;

import org.json.JSONObject;

/**
 * Receives each speech event that SpeechRecognizerHelper sends to the page.
 */
public interface ResultListener {
    void onResult(JSONObject event);
}
