/*
 * Listens for wake words with the Baidu wake-up engine, which is created once in a singleton and
 * started as soon as init runs. A detected word reaches the WakeupListener only when it appears in
 * QiWuVoice.getWakeupWords or that list is empty. The mWakeup flag blocks a second wp.start while
 * listening. An engine error clears the flag and starts again, and dormant clears it, stops the
 * engine and notifies the listener.
 */
package com.dravavio.voice;

import android.util.Log;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class BaiduWakeup extends BaseWakeup {

    private static BaiduWakeup instance;
    private EventManager wakeUp;


    public static BaiduWakeup getInstance() {
        if (instance == null) {
            instance = new BaiduWakeup();
        }

        return instance;
    }

    @Override
    public BaiduWakeup init(WakeupListener wakeupListener) {
        this.mWakeupListener = wakeupListener;

        if (wakeUp == null) {
            // 初始化唤醒
            wakeUp = EventManagerFactory.create(QiWuVoice.getContext(), "wp");
            wakeUp.registerListener(mEventListener);
            // Listening begins at once, and only on the first init call.
            start();
        }

        return instance;
    }

    private EventListener mEventListener = new EventListener() {
        @Override
        public void onEvent(String name, String params, byte[] data, int offset, int length) {

            try {
                Log.d("BaiduWakeup", "onEvent name = " + name + ", params = " + params);
                switch (name) {
                    case "wp.data":

                        // errorCode=0 唤醒成功

                        JSONObject json = new JSONObject(params);
                        // getInt throws when errorCode is missing, and the catch below drops such
                        // an event.
                        int errorCode = json.getInt("errorCode");
                        if (errorCode == 0) {

                            String word = json.optString("word");
                            // An empty word list accepts any detected word.
                            if (QiWuVoice.getWakeupWords().contains(word) || QiWuVoice.getWakeupWords().size() == 0) {
                                if (mWakeupListener != null) {
                                    mWakeupListener.onWakeUp(word);
                                }
                            }
                        }
                        break;
                    case "wp.exit":
                        break;
                    case "wp.error":
                        // The flag must be cleared first, or start would return without
                        // restarting.
                        mWakeup = false;
                        start();
                        break;
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    };

    @Override
    public void start() {

        if (wakeUp == null) {
            return;
        }

        // Repeated start calls while listening are ignored.
        if (mWakeup) {
            return;
        }
        mWakeup = true;

        Map<String, Object> params = new HashMap<>();
        params.put("kws-file", "assets:///WakeUp.bin");
        // Reuses the recognizer's pid; calling getInstance here creates the recognizer singleton
        // if none exists.
        params.put("pid", BaiduASR.getInstance().getPid());
        params.put("appid", QiWuVoice.getVoiceId());

        String json = new JSONObject(params).toString();

        if (wakeUp != null) {
            wakeUp.send("wp.start", json, null, 0, 0);
        }
    }

    @Override
    public void dormant() {
        mWakeup = false;
        if (wakeUp != null) {
            wakeUp.send("wp.stop", null, null, 0, 0);
        }
        // The listener is told even if no engine was ever created.
        if (mWakeupListener != null) {
            mWakeupListener.onDormant();
        }
    }
}
