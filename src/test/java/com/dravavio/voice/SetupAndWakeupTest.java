/*
 * Checks that init chooses the Baidu engines, creating the wakeup only when a wakeup listener is
 * given. It also checks how the wakeup engine reacts to wp.data and wp.error events. Words are fed
 * through hear, and the listener's events are recorded as strings such as "wake word" or
 * "dormant".
 */
package com.dravavio.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.tts.client.SpeechSynthesizer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class SetupAndWakeupTest extends VoiceTestBase {

    private EventManager engine;

    private void hear(String word) {
        engine.fire("wp.data", "{\"errorCode\":0,\"word\":\"" + word + "\"}");
    }

    @Test
    public void initSetsUpTheEnginesWithTheCredentials() {
        init(null);
        assertTrue(QiWuVoice.getASR() instanceof BaiduASR);
        assertTrue(QiWuVoice.getTTS() instanceof BaiduTTS);
        assertNull(QiWuVoice.getWakeup());
        SpeechSynthesizer synthesizer = SpeechSynthesizer.getInstance();
        // The synthesizer receives the same id, key and secret that init was given.
        assertEquals(Arrays.asList("id", "key", "secret"),
                Arrays.asList(synthesizer.appId, synthesizer.apiKey, synthesizer.secretKey));
        init(wakeupListener);
        assertTrue(QiWuVoice.getWakeup() instanceof BaiduWakeup);
    }

    @Test
    public void wakesOnAListedWordSleepsAndWakesAgain() throws Exception {
        init(wakeupListener);
        engine = EventManagerFactory.get("wp");
        assertEquals("wp.start", lastSent(engine));
        JSONObject start = new JSONObject(engine.sent.get(0)[1]);
        // Wakeup starts during init, loading its keyword file from assets with the same product id
        // that recognition uses.
        assertEquals("assets:///WakeUp.bin", start.getString("kws-file"));
        assertEquals(15362, start.getInt("pid"));
        assertEquals("id", start.getString("appid"));

        QiWuVoice.setWakeupWords(Collections.singletonList("小度小度"));
        hear("小度小度");
        // dormant sends wp.stop and reports dormant; start then sends wp.start again.
        QiWuVoice.getWakeup().dormant();
        assertEquals("wp.stop", lastSent(engine));
        QiWuVoice.getWakeup().start();
        assertEquals("wp.start", lastSent(engine));
        hear("小度小度");
        assertEquals(Arrays.asList("wake 小度小度", "dormant", "wake 小度小度"), events);
    }

    @Test
    public void wakeWordRules() {
        init(wakeupListener);
        engine = EventManagerFactory.get("wp");
        // With no word list set, any detected word wakes.
        hear("随便");
        QiWuVoice.setWakeupWords(Collections.singletonList("小度小度"));
        // Once words are set, an unlisted word and a nonzero errorCode are both ignored.
        hear("你好");
        engine.fire("wp.data", "{\"errorCode\":11,\"word\":\"小度小度\"}");
        assertEquals(Collections.singletonList("wake 随便"), events);

        QiWuVoice.getWakeup().start();
        // Waking does not stop the engine, so a start while it is running is skipped.
        assertEquals("a second start sends nothing", 1, engine.sent.size());
        // An engine error restarts listening with a fresh wp.start.
        engine.fire("wp.error", "{\"error\":1}");
        assertEquals(2, engine.sent.size());
        assertEquals("wp.start", lastSent(engine));
    }
}
