// Stand-in for the iFlytek cloud recognizer, which no registry serves. It keeps the parameters and
// the listener of the session; a caller plays the engine's part through getListener().
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private static SpeechRecognizer recognizer;
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private boolean listening;

    /** Null while no utility has been made. */
    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        recognizer = new SpeechRecognizer();
        initListener.onInit(0);
        return recognizer;
    }

    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    /**
     * Only keeps the listener; the SDK records and reports speech itself, while here callbacks
     * come only through getListener().
     */
    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listening = true;
        return 0;
    }

    public void stopListening() {
        listening = false;
    }

    public void cancel() {
        listening = false;
    }

    public boolean isListening() {
        return listening;
    }

    public RecognizerListener getListener() {
        return listener;
    }
}
