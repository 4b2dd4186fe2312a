/*
 * Drives the module once by hand and prints every callback, so the printed order shows how the
 * module reports them. After a spoken prompt, the wake-up engine reports a wake word, then an ASR
 * session runs. Nothing is asserted, so the test fails only if a call throws.
 */
package com.dravavio.voice;

import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example, run under Robolectric with: mvn -q test -Dtest=VoiceExample
 * It sets up the module, speaks a text and recognises one sentence, which the stand-in engine of
 * stubs/ says in place of the microphone and the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceExample {

    @Test
    public void run() {
        QiWuVoice.init(RuntimeEnvironment.getApplication(), "my-app-id", "my-api-key", "my-secret-key",
                new AsrListener() {
                    public void onReady() { System.out.println("ASR ready"); }
                    public void onVolume(int volume) { System.out.println("ASR volume " + volume); }
                    public void onFinish(int err, String result) { System.out.println("ASR finished " + err + ": " + result); }
                    public void onPartial(String result) { System.out.println("ASR partial: " + result); }
                },
                (state, type) -> System.out.println("TTS " + state + ", type " + type),
                new WakeupListener() {
                    public void onWakeUp(String words) { System.out.println("woken by " + words); }
                    public void onDormant() { System.out.println("wake word dormant"); }
                });

        QiWuVoice.getTTS().speech("你好，有什么可以帮你？", 1);

        // The stub factory hands back only engines it has already created, so these fires must
        // follow init and start; without them get gives null and fire throws.
        EventManagerFactory.get("wp").fire("wp.data", "{\"errorCode\":0,\"word\":\"小度小度\"}");
        QiWuVoice.getASR().start();
        EventManager engine = EventManagerFactory.get("asr");
        // Runs a full session in engine order: ready, a volume level, two partial results where
        // the second extends the first, finish with error 0, then exit.
        engine.fire("asr.ready", "{}");
        engine.fire("asr.volume", "{\"volume\":60}");
        engine.fire("asr.partial", "{\"best_result\":\"明天\"}");
        engine.fire("asr.partial", "{\"best_result\":\"明天会下雨吗？\"}");
        engine.fire("asr.finish", "{\"error\":0}");
        engine.fire("asr.exit", "{}");
    }
}
