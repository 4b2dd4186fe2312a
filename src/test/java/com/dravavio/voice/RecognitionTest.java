/*
 * Drives the recognizers through their engines' callbacks and checks what each reports to the ASR
 * listener. The reports are recorded as strings such as "partial 今天" or "finish 0 text". The Baidu
 * part fires engine events by name on the engine from EventManagerFactory and reads back the
 * commands sent to it. The iFlytek part calls the RecognizerListener the recognizer registered.
 * Together they pin down automatic end of speech, manual stop joining sentences, cancel, destroy
 * and re-init, trimming of final text, and error codes.
 */
package com.dravavio.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

public class RecognitionTest extends VoiceTestBase {

    private EventManager engine;

    /**
     * The engine is fetched again after each start because re-initialising can create a new one;
     * asr.ready makes the recognizer report ready.
     */
    private void startBaidu(boolean auto) {
        init(null);
        if (auto) {
            QiWuVoice.getASR().start();
        } else {
            QiWuVoice.getASR().start(false);
        }
        engine = EventManagerFactory.get("asr");
        engine.fire("asr.ready", "{}");
    }

    private void say(String text) {
        // best_result carries the whole text heard so far, not just the new words.
        engine.fire("asr.partial", "{\"best_result\":\"" + text + "\"}");
    }

    private void end(int error) {
        // A session ends with finish followed by exit; the manual test shows that a finish alone
        // does not end it.
        engine.fire("asr.finish", "{\"error\":" + error + "}");
        engine.fire("asr.exit", "{}");
    }

    @Test
    public void recognisesAndStopsByItselfOnceTheTextRestsForEndPoint() throws Exception {
        QiWuVoiceConfig.endPoint = 1000;
        startBaidu(true);
        JSONObject start = new JSONObject(engine.sent.get(0)[1]);
        assertEquals("asr.start", engine.sent.get(0)[0]);
        // Checks the credentials and options the recognizer puts into asr.start; with endPoint
        // 1000 the engine's own timeout is 1300.
        assertEquals(15362, start.getInt("pid"));
        assertEquals("id", start.getString("appid"));
        assertEquals("key", start.getString("key"));
        assertEquals("secret", start.getString("secret"));
        assertEquals(1300, start.getInt("vad.endpoint-timeout"));
        assertTrue(start.getBoolean("accept-audio-volume"));

        // The listener sees volume on its own scale: here 5 for an engine value of 100.
        engine.fire("asr.volume", "{\"volume\":100}");
        say("今天");
        Thread.sleep(600);
        say("今天天气好。");
        // The end-point timer counts from this point, the last time the text changed.
        long changed = System.currentTimeMillis();
        // 600 ms after the change nothing more has been sent, so the stop waits for the full
        // endPoint.
        settle(600);
        assertEquals("stopped before endPoint since the last change", 1, engine.sent.size());
        // Repeating identical text must not restart the timer: the stop still comes at least 1000
        // ms after the change.
        say("今天天气好。");
        await(() -> engine.sent.size() == 2);
        assertTrue(System.currentTimeMillis() - changed >= 1000);
        assertEquals("asr.stop", lastSent(engine));
        // The stop command is sent on the thread running the test.
        assertSame(Thread.currentThread(), engine.senders.get(1));

        end(0);
        // The repeated partial is still reported, and the finish drops the final 。.
        assertEquals(Arrays.asList("ready", "volume 5", "partial 今天", "partial 今天天气好。", "partial 今天天气好。",
                "finish 0 今天天气好"), events);
    }

    @Test
    public void stoppedByHandJoinsTheSentences() throws Exception {
        startBaidu(false);
        // Started by hand, the engine's timeout is 0, so only stop() ends the session.
        assertEquals(0, new JSONObject(engine.sent.get(0)[1]).getInt("vad.endpoint-timeout"));
        say("第一句，");
        // A finish inside the session closes a sentence; the next partial is appended to it rather
        // than replacing it.
        engine.fire("asr.finish", "{\"error\":0}");
        say("第二句");
        engine.fire("asr.finish", "{\"error\":0}");
        settle(100);
        // stop sends asr.stop, and the joined text is reported once the engine exits.
        QiWuVoice.getASR().stop();
        assertEquals("asr.stop", lastSent(engine));
        engine.fire("asr.exit", "{}");
        assertEquals(Arrays.asList("ready", "partial 第一句，", "partial 第一句，第二句", "finish 0 第一句，第二句"), events);

        // stopped within the first sentence: one answer, with that sentence
        events.clear();
        QiWuVoice.getASR().start(false);
        engine.fire("asr.ready", "{}");
        say("你好");
        QiWuVoice.getASR().stop();
        end(0);
        assertEquals(Arrays.asList("ready", "partial 你好", "finish 0 你好"), events);
        // a silent session keeps nothing of the one before
        QiWuVoice.getASR().start(false);
        engine.fire("asr.ready", "{}");
        QiWuVoice.getASR().stop();
        end(0);
        assertFalse(events.subList(3, events.size()).contains("finish 0 你好"));
    }

    @Test
    public void cancelDropsTheTextAndDestroyedRecognizerCanBeMadeAgain() {
        startBaidu(true);
        say("不要了");
        // Cancel sends asr.cancel and discards the text, so the later finish reports -1 with the
        // no-result message.
        QiWuVoice.getASR().cancel();
        assertEquals("asr.cancel", lastSent(engine));
        end(0);
        assertEquals("finish -1 没有识别结果", events.get(events.size() - 1));

        QiWuVoice.getASR().destroy();
        // destroy also cancels the engine and unregisters from it, so events fired on the old
        // engine reach nobody.
        assertEquals("asr.cancel", lastSent(engine));
        events.clear();
        engine.fire("asr.ready", "{}");
        assertTrue("destroy unregisters", events.isEmpty());

        // Re-initialising after destroy creates a new engine, which the test must fetch again to
        // drive.
        BaseASR again = BaiduASR.getInstance().init(asrListener);
        again.start();
        assertNotSame(engine, EventManagerFactory.get("asr"));
        engine = EventManagerFactory.get("asr");
        engine.fire("asr.ready", "{}");
        say("再来");
        end(0);
        assertEquals(Arrays.asList("ready", "partial 再来", "finish 0 再来"), events);
    }

    @Test
    public void finalTextRules() {
        // only one final mark is dropped, and only a mark
        startBaidu(true);
        // ？！ ends in two marks; only ！ is removed, giving 真的吗？.
        say("真的吗？！");
        end(0);
        QiWuVoice.getASR().start();
        engine.fire("asr.ready", "{}");
        // A trailing digit is not punctuation and stays.
        say("版本2");
        end(0);
        // no text at all
        QiWuVoice.getASR().start();
        engine.fire("asr.ready", "{}");
        // A session with empty text finishes as -1 with the no-result message.
        end(0);
        // stop() before any text
        QiWuVoice.getASR().start();
        engine.fire("asr.ready", "{}");
        // stop before any text reports -1 at once, without waiting for the engine to exit.
        QiWuVoice.getASR().stop();
        // engine error
        QiWuVoice.getASR().start();
        // An engine error reports its code with empty text, and the finish that follows reports it
        // again: two "finish 3101 " events.
        engine.fire("asr.error", "{\"error\":3101}");
        end(3101);
        assertEquals(Arrays.asList("finish 0 真的吗？", "finish 0 版本2", "finish -1 没有识别结果",
                "finish -1 没有识别结果", "finish 3101 ", "finish 3101 "),
                Arrays.asList(events.stream().filter(e -> e.startsWith("finish")).toArray()));

        // start() before init sends nothing
        QiWuVoice.getASR().destroy();
        int sent = engine.sent.size();
        // After destroy the instance is uninitialised, so start sends nothing and creates no
        // engine.
        BaiduASR.getInstance().start();
        assertEquals(sent, engine.sent.size());
        assertSame(engine, EventManagerFactory.get("asr"));
    }

    private static RecognizerResult result(String words) {
        // Builds result JSON with one word holding the whole text, in the shape XFeiVoiceEntity
        // maps.
        return new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"" + words + "\"}]}]}");
    }

    @Test
    public void iflytekRecognises() {
        init(wakeupListener);
        XunFeiASR asr = XunFeiASR.getInstance();
        // with no app id the engine makes no recognizer, and start does nothing
        asr.APP_ID = "";
        asr.init(asrListener);
        asr.start();
        assertFalse(asr.isRecording());
        asr.APP_ID = "YOUR_IFLYTEK_APP_ID";
        asr.init(asrListener);
        SpeechRecognizer recognizer = SpeechRecognizer.getRecognizer();
        // init registers the app id with SpeechUtility and sets end-of-speech timeout and accent
        // on the recognizer.
        assertEquals("appid=YOUR_IFLYTEK_APP_ID", SpeechUtility.getUtility().params);
        assertEquals("1300", recognizer.getParameter("vad_eos"));
        assertEquals("mandarin", recognizer.getParameter("accent"));

        asr.start();
        assertTrue(recognizer.isListening());
        // Starting recognition puts the wakeup engine to sleep: its second command is wp.stop, and
        // the listener gets dormant.
        assertEquals("wp.stop", EventManagerFactory.get("wp").sent.get(1)[0]);
        RecognizerListener engine = recognizer.getListener();
        engine.onBeginOfSpeech();
        // Volume 10 reaches the listener as 40.
        engine.onVolumeChanged(10, null);
        // A result that is not last produces no event; the last one brings a single partial with
        // the joined text, then finish.
        engine.onResult(result("明天"), false);
        engine.onResult(result("放假"), true);
        // a sentence in one last result
        asr.start();
        engine.onBeginOfSpeech();
        engine.onResult(result("好的"), true);
        asr.start();
        // An error ends the session with its code and a fixed message; no ready precedes it
        // because speech never began.
        engine.onError(new SpeechError(10118, "no speech"));
        assertEquals(Arrays.asList("dormant", "ready", "volume 40", "partial 明天放假", "finish 0 明天放假",
                "dormant", "ready", "partial 好的", "finish 0 好的", "dormant", "finish 10118 认识出错！"), events);

        asr.start();
        // stop and destroy both leave the recognizer not listening.
        asr.stop();
        assertFalse(recognizer.isListening());
        asr.start();
        asr.destroy();
        assertFalse(recognizer.isListening());
    }
}
