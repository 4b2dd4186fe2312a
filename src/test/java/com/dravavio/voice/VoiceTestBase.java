/*
 * Gives Robolectric tests a shared harness. Before each test, reflection nulls each module class's
 * static singleton field, and a MediaPlayer shadow provider logs every data source while declaring
 * it playable. Subclasses call init, drive the stub engines, then check events and sources.
 * Between steps, await and settle pump the main looper so posted callbacks run.
 */
package com.dravavio.voice;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.baidu.speech.EventManager;
import com.dravavio.qiwu.listener.PlayStateListener;
import com.dravavio.qiwu.manager.AudioPlayManager;
import com.dravavio.qiwu.presenter.ActivatePresenter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Starts each test from fresh singletons and records what the listeners hear, one string an event.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VoiceTestBase {

    /**
     * Copy-on-write, so listener calls on any thread can append while a test iterates, without
     * locking.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    /** The data sources that MediaPlayer was given. */
    final List<DataSource> sources = new CopyOnWriteArrayList<>();

    final AsrListener asrListener = new AsrListener() {
        public void onReady() { events.add("ready"); }
        public void onVolume(int volume) { events.add("volume " + volume); }
        // Example: a finish with error 0 and text 明天 is logged as "finish 0 明天".
        public void onFinish(int err, String result) { events.add("finish " + err + " " + result); }
        public void onPartial(String result) { events.add("partial " + result); }
    };
    final PlayStateListener playListener = (state, type) -> events.add(state + " " + type);
    final WakeupListener wakeupListener = new WakeupListener() {
        public void onWakeUp(String words) { events.add("wake " + words); }
        public void onDormant() { events.add("dormant"); }
    };

    @Before
    public void resetSingletons() throws Exception {
        // Each class must declare the named static field (baseWakeup for QiWuVoice, instance for
        // the rest), or getDeclaredField throws and every test fails; set with a null target works
        // only because these fields are static.
        for (Class<?> c : new Class<?>[]{BaiduASR.class, BaiduTTS.class, BaiduWakeup.class, XunFeiASR.class,
                DravavioTTS.class, HunterTTS.class, AudioPlayManager.class, QiWuVoice.class}) {
            Field instance = c.getDeclaredField(c == QiWuVoice.class ? "baseWakeup" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // These are static as well, so they are reset here to keep one test's changes out of the
        // next.
        QiWuVoice.getWakeupWords().clear();
        QiWuVoiceConfig.endPoint = 2500;
        // Robolectric's shadow rejects a data source it has no media info for; answering every
        // source with 1000 ms of media and no preparation delay lets anything play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    void init(WakeupListener wakeup) {
        QiWuVoice.init(context(), "id", "key", "secret", asrListener, playListener, wakeup);
    }

    Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores an activation record the way ActivatePresenter reads it. */
    void storeActivation(String json) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("qiwu#voice@2019!".getBytes(StandardCharsets.UTF_8), "AES"));
        String record = Base64.encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        // commit() writes before returning, unlike apply(), so the record is stored before the
        // test goes on.
        context().getSharedPreferences("sp_file", Context.MODE_PRIVATE).edit().putString(ActivatePresenter.KEY_ACTIVATE, record).commit();
    }

    /** The name of the last command that the code sent to the engine. */
    static String lastSent(EventManager engine) {
        // Throws IndexOutOfBoundsException when nothing has been sent yet.
        return engine.sent.get(engine.sent.size() - 1)[0];
    }

    /** Runs the main looper, 50 ms of its clock a step, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any pumping, so one already true returns at once; each
        // turn advances the looper clock 50 ms, then sleeps 10 ms so other threads get time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Lets the main looper and the network run for a while, for what must not happen. */
    static void settle(long millis) throws InterruptedException {
        // Example: settle(500) spends 500 ms of wall time, at least 10 ms a turn, so the looper
        // clock moves at most about 2.5 s; 10000 or more trips await's timeout.
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }
}
