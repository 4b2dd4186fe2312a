// Stand-in for the Baidu online speech synthesizer, a cloud engine that no registry serves. It
// keeps what the code set, and speaks each text at once: start and finish go to the listener with
// the utterance id, or an error when no api key and secret key were set. release() ends this
// instance; getInstance() then makes a new one.
package com.baidu.tts.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_SPEED = "spd";

    private static SpeechSynthesizer instance;

    public String appId;
    public String apiKey;
    public String secretKey;
    public float volume = 1f;
    public final List<String> spoken = new ArrayList<>();
    private SpeechSynthesizerListener listener;

    public static SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    public void auth(TtsMode mode) {
    }

    /**
     * Ignores every parameter, so speaker and speed have no effect here, unlike the SDK.
     */
    public int setParam(String key, String value) {
        return 0;
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setStereoVolume(float left, float right) {
        volume = left;
        return 0;
    }

    /**
     * Reports start and finish at once on the caller's thread, without the synthesize or progress
     * callbacks, unlike the SDK, which speaks asynchronously.
     */
    public int speak(String text, String utteranceId) {
        if (apiKey == null || apiKey.isEmpty() || secretKey == null || secretKey.isEmpty()) {
            SpeechError error = new SpeechError();
            error.code = 1;
            error.description = "online synthesis needs an api key and a secret key";
            if (listener != null) {
                listener.onError(utteranceId, error);
            }
            return 0;
        }
        spoken.add(text);
        if (listener != null) {
            listener.onSpeechStart(utteranceId);
            listener.onSpeechFinish(utteranceId);
        }
        return 0;
    }

    public int stop() {
        return 0;
    }

    public int pause() {
        return 0;
    }

    public int resume() {
        return 0;
    }

    public void release() {
        listener = null;
        instance = null;
    }
}
