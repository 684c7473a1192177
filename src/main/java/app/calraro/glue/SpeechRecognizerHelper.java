/*
 * Connects Android speech recognition to the page. start builds a free-form recognition intent and
 * begins listening, and the RecognitionListener callbacks turn each stage into a JSON event for
 * the ResultListener. The recognizer is created on the first start and reused after that. start
 * raises starting, which is cleared when the recognizer becomes ready or fails. listening runs
 * from ready until results or an error arrive. Both the results path and the error path finish
 * with an end event.
 */
package app.calraro.glue;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import events.ResultListener;

import java.util.ArrayList;

import ke.co.ecites.calraro.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs Android's SpeechRecognizer for the page and sends it {"type":"speech","event":...}
 * messages: "start", "result" (with "transcript" and "final"), "error" and "end".
 */
public final class SpeechRecognizerHelper implements RecognitionListener {
    public final MainActivity activity;
    public final ResultListener listener;
    public SpeechRecognizer recognizer;
    public boolean listening;
    public boolean starting;

    public SpeechRecognizerHelper(MainActivity activity, ResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * A null or empty language sets no EXTRA_LANGUAGE. interim asks for partial results, which
     * arrive through onPartialResults with final false.
     */
    public void start(String language, boolean interim) {
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
            recognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, interim);
        if (language != null && !language.isEmpty()) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        }
        starting = true;
        recognizer.startListening(intent);
    }

    public void sendEvent(String name) {
        send(name, null, false);
    }

    private void send(String name, String transcript, boolean isFinal) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", "speech").put("event", name);
            if (transcript != null) {
                event.put("transcript", transcript).put("final", isFinal);
            }
        } catch (JSONException e) {
        }
        listener.onResult(event);
    }

    private void sendTranscript(Bundle results, boolean isFinal) {
        // Only the first hypothesis is sent. A missing or empty list sends nothing, so onResults
        // then reports only end.
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (texts != null && !texts.isEmpty()) {
            send("result", texts.get(0), isFinal);
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        starting = false;
        listening = true;
        sendEvent("start");
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        sendTranscript(partialResults, false);
    }

    @Override
    public void onResults(Bundle results) {
        listening = false;
        sendTranscript(results, true);
        sendEvent("end");
    }

    @Override
    public void onError(int error) {
        listening = false;
        starting = false;
        sendEvent("error");
        sendEvent("end");
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
