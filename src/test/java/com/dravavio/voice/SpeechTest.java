/*
 * Runs the TTS classes against a local SpeechServer whose address is set as OkRobot.SERVER, so
 * requests meant for the remote host reach it instead. Each test checks the play states, reported
 * as "STATE type" strings, and the data sources handed to the player. Together they cover the
 * Baidu synthesizer, the speech_tts and token-based engines, multi-message speech, activation,
 * silence while recording, and holding audio after a manual pause.
 */
package com.dravavio.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.tts.client.SpeechSynthesizer;
import com.dravavio.qiwu.net.OkRobot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.SpeechServer;

public class SpeechTest extends VoiceTestBase {

    private static final String ACTIVATED = "{\"activity\":true}";
    private SpeechServer server;

    @Before
    public void startServer() throws Exception {
        server = new SpeechServer();
        // Set before init so every request in the test is redirected.
        System.setProperty(OkRobot.SERVER, server.address());
        init(null);
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so later tests send their requests unchanged.
        System.clearProperty(OkRobot.SERVER);
    }

    private DataSource audioOf(String text) throws Exception {
        return DataSource.toDataSource(server.address() + "/audio?text=" + URLEncoder.encode(text, "UTF-8"));
    }

    @Test
    public void baiduSpeaksAndReportsEachState() {
        BaseTTS tts = QiWuVoice.getTTS();
        tts.speech("你好", 3);
        // Volume goes straight through to the synthesizer.
        tts.setVolume(0.5f);
        assertEquals(0.5f, SpeechSynthesizer.getInstance().volume, 0);
        tts.pause();
        tts.stop();
        // pause, stop and release each report with the type of the last utterance, 3.
        tts.release();
        tts.speech("再见", 5);
        assertEquals(Arrays.asList("STARTED 3", "COMPLETED 3", "PAUSED 3", "STOPPED 3", "RELEASED 3",
                "STARTED 5", "COMPLETED 5"), events);
        // After release, the synthesizer in use has spoken only the later text.
        assertEquals(Collections.singletonList("再见"), SpeechSynthesizer.getInstance().spoken);

        // a synthesis error ends the utterance
        QiWuVoice.init(context(), "id", "", "", asrListener, playListener);
        // Reinitialised with an empty key and secret, synthesis fails: the utterance reports
        // STOPPED and the engine stops working.
        tts.speech("你好", 4);
        assertEquals("STOPPED 4", events.get(events.size() - 1));
        assertFalse(tts.mWorking);
    }

    @Test
    public void speechTtsPlaysTheAudioOfTheAnswer() throws Exception {
        storeActivation(ACTIVATED);
        BaseTTS tts = DravavioTTS.getInstance().init(playListener);
        // With activation stored, the audio of the answer is played from the server's audio
        // address.
        tts.speech("你好", 7);
        await(() -> events.contains("STARTED 7"));
        assertEquals(audioOf("你好"), sources.get(0));
        tts.setVolume(0.3f);
        // Pause and resume while playing add PAUSED and a second STARTED.
        tts.pause();
        tts.resume();
        await(() -> events.contains("COMPLETED 7"));
        tts.stop();
        // Stop after completion reports STOPPED; release adds no further event here.
        tts.release();
        assertEquals(Arrays.asList("STARTED 7", "PAUSED 7", "STARTED 7", "COMPLETED 7", "STOPPED 7"), events);
    }

    @Test
    public void tokenTtsSavesAndPlaysTheAudioWithOneTokenAnHour() throws Exception {
        BaseTTS tts = HunterTTS.getInstance().init(playListener);
        // The audio is downloaded into the app's mp3 folder and played from that file.
        tts.speech("你好", 2);
        await(() -> events.contains("COMPLETED 2"));
        File[] saved = context().getExternalFilesDir("mp3").listFiles();
        File mp3 = saved[0];
        assertEquals(DataSource.toDataSource(mp3.getAbsolutePath()), sources.get(0));
        assertTrue(mp3.getName().endsWith(".mp3"));
        // The file begins with RIFF, so the bytes are stored as served whatever the file's
        // extension.
        assertEquals("RIFF", new String(Files.readAllBytes(mp3.toPath()), 0, 4, "US-ASCII"));
        tts.speech("再见", 2);
        await(() -> events.size() == 4);
        assertEquals(Arrays.asList("STARTED 2", "COMPLETED 2", "STARTED 2", "COMPLETED 2"), events);
        // The second utterance reuses the token: the server issued only one.
        assertEquals(1, server.tokens.size());
    }

    @Test
    public void speechMultipleSpeaksOneMessageACall() throws Exception {
        storeActivation(ACTIVATED);
        BaseTTS tts = DravavioTTS.getInstance().init(playListener);
        // The first call speaks only the first message, under the given type 6.
        tts.speechMultiple(new ArrayList<>(Arrays.asList("第一条", "第二条", "第三条")), 6);
        await(() -> events.contains("COMPLETED 6"));
        // The no-argument call speaks the next message and reports it as type 9.
        tts.speechMultiple();
        await(() -> events.contains("COMPLETED 9"));
        // Only two messages were played; clearMultiple dropped the third.
        assertEquals(Arrays.asList(audioOf("第一条"), audioOf("第二条")), sources);
        tts.clearMultiple();
        // With nothing queued, the call reports COMPLETED with type 4 and plays nothing.
        tts.speechMultiple();
        assertEquals(Arrays.asList("STARTED 6", "COMPLETED 6", "STARTED 9", "COMPLETED 9", "COMPLETED 4"), events);
    }

    @Test
    public void activationGuardsSpeechTts() throws Exception {
        assertFalse(QiWuVoice.isActivate());
        BaseTTS tts = DravavioTTS.getInstance().init(playListener);
        // Without activation neither call makes a sound or reports a state.
        tts.speech("你好", 7);
        tts.speechMultiple(new ArrayList<>());
        storeActivation("{\"activity\":false}");
        assertFalse(QiWuVoice.isActivate());
        // A stored value that does not decrypt into a record also counts as not activated.
        context().getSharedPreferences("sp_file", 0).edit().putString("activate", "bm90IGEgcmVjb3Jk").commit();
        assertFalse(QiWuVoice.isActivate());
        // Gives any stray request time to finish before silence is asserted.
        settle(500);
        assertTrue(events.isEmpty());
        assertTrue(sources.isEmpty());

        storeActivation(ACTIVATED);
        assertTrue(QiWuVoice.isActivate());
        // an answer with another retcode plays nothing
        tts.speech("", 7);
        settle(500);
        assertTrue(sources.isEmpty());
    }

    @Test
    public void nothingIsSaidWhileRecording() throws Exception {
        QiWuVoice.getASR().start();
        // While the recognizer is recording, speech reports nothing.
        QiWuVoice.getTTS().speech("你好", 3);
        BaseTTS hunter = HunterTTS.getInstance().init(playListener);
        hunter.speech("你好", 2);
        File dir = context().getExternalFilesDir("mp3");
        // The token engine still downloads its file, but never plays it.
        await(() -> dir.list() != null && dir.list().length == 1);
        settle(300);
        assertTrue(events.isEmpty());
        assertTrue(sources.isEmpty());
    }

    @Test
    public void tokenTtsHoldsTheAudioAfterAPauseByHand() throws Exception {
        BaseTTS tts = HunterTTS.getInstance().init(playListener);
        tts.speech("你好", 2);
        // Pausing before the audio is ready counts as a pause by hand: the player loads the audio
        // but holds it.
        tts.pause();
        await(() -> sources.size() == 1);
        settle(300);
        assertTrue(events.isEmpty());
        // resume starts the held audio, which then plays to completion.
        tts.resume();
        await(() -> events.contains("COMPLETED 2"));
        assertEquals(Arrays.asList("STARTED 2", "COMPLETED 2"), events);
    }
}
