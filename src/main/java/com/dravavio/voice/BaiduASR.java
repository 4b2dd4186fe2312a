/*
 * Drives a Baidu speech recognition engine as a lazily built singleton and turns its JSON events
 * into AsrListener callbacks. start sends asr.start with credentials and, in auto-stop mode, a VAD
 * endpoint timeout. The engine's asr.ready, asr.partial, asr.finish and asr.exit events are then
 * handled by one listener. Text collects in sbResult: in auto-stop mode it holds the latest
 * partial, and in manual mode each finished sentence is appended. The shared mRecording and
 * mAsrTimestamp fields feed the inherited auto-stop timer, which ends the session by calling stop.
 */
package com.dravavio.voice;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.dravavio.qiwu.utils.LogUtils;
import com.dravavio.qiwu.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class BaiduASR extends BaseASR {

    /**
     * Shared singleton; destroy sets it back to null so the next getInstance builds a new object.
     */
    private static BaiduASR instance;
    private EventManager asr;
    /**
     * In auto-stop mode this holds the latest partial; in manual mode it holds every finished
     * sentence of the session.
     */
    private StringBuilder sbResult = new StringBuilder();// 识别结果
    /**
     * Latest best_result from asr.partial, appended to sbResult on asr.finish in manual mode.
     */
    private String result;
    /**
     * Set by asr.finish and read at asr.exit; 0 means collected text, if any, is delivered.
     */
    private int error_no = 0;// 识别错误码
    /**
     * Sent as pid by start here and by BaiduWakeup.start through getPid.
     */
    private int mPid = 15362;
    /**
     * Sent as vad.endpoint-timeout only when start is called with autoStop true.
     */
    private int endpointTimeout = 1300;

    public static BaiduASR getInstance() {

        if (instance == null) {
            instance = new BaiduASR();
        }

        // When activated and a listener is already stored but no engine exists, the engine is
        // created again with that listener.
        if (QiWuVoice.isActivate()) {
            if (instance.asr == null && instance.mAsrListener != null) {
                instance.init(instance.mAsrListener);
            }
        }

        return instance;
    }

    @Override
    public BaseASR init(AsrListener asrListener) {

        // The listener is replaced on every call, but the engine is created and registered only
        // once.
        this.mAsrListener = asrListener;

        if (asr == null) {
            // 初始化ASR
            asr = EventManagerFactory.create(QiWuVoice.getContext(), "asr");
            asr.registerListener(mEventListener);
        }
        return instance;
    }

    /**
     * 百度语音识别回调
     */
    private EventListener mEventListener = new EventListener() {
        @Override
        public void onEvent(String name, String params, byte[] data, int offset, int length) {

            // Every branch runs inside this try, so a JSON error or a null params string in the
            // volume or partial branch is printed and that event is dropped.
            try {

                LogUtils.sf("BaiduASR onEvent name = " + name + ", params = " + params);

                if (name.equals("asr.error") && params != null) {
                    JSONObject jsonObject = new JSONObject(params);
                    Log.d("VoiceDiscern", "识别结束" + jsonObject.optInt("error"));

                    if (mAsrListener != null) {
                        // optInt gives 0 when the error key is absent; mRecording is left
                        // unchanged by this branch.
                        mAsrListener.onFinish(jsonObject.optInt("error"), "");
                    }
                }

                // 音量
                if (name.equals("asr.volume")) {
                    JSONObject jsonObject = new JSONObject(params);
                    int volume = jsonObject.optInt("volume");
                    if (mAsrListener != null) {
                        // Engine volume is scaled down by integer division, e.g. 85 / 20 = 4.
                        mAsrListener.onVolume(volume / 20);
                    }
                }

                // 识别准备完毕，可以开始语音识别
                if (name.equals("asr.ready")) {
                    if (mAsrListener != null) {
                        mAsrListener.onReady();
                    }
                    mRecording = true;
                    // A fresh buffer and partial text for each session, so text from the previous
                    // recognition is not carried over.
                    sbResult = new StringBuilder();
                    result = "";

                    // Only auto-stop sessions arm the timer, and startTimer does nothing while
                    // mAsrTimestamp is nonzero.
                    if (mAutoStop) {
                        startTimer();
                    }
                }

                // 识别结束
                if (name.equals("asr.finish") && params != null) {
                    JSONObject jsonObject = new JSONObject(params);
                    // Kept until asr.exit, which chooses between text and error from it.
                    error_no = jsonObject.optInt("error");

                    // In manual mode each sentence's last partial is appended, so sentences "a"
                    // and "b" end as "ab"; in auto-stop mode sbResult already holds the latest
                    // partial.
                    if (!mAutoStop) {
                        sbResult.append(result);
                    }
                }

                // 识别引擎退出，回调最终结果
                if (name.equals("asr.exit")) {
                    // Clearing the timestamp and flag ends the timer loop and lets the next
                    // asr.ready arm a new timer.
                    mAsrTimestamp = 0;
                    mRecording = false;

                    LogUtils.sf("BaiduASR 识别结束 : " + error_no);

                    // error_no is not reset here, so it keeps the value of the latest asr.finish.
                    if (error_no == 0) {
                        if (sbResult == null || TextUtils.isEmpty(sbResult.toString())) {
                            if (mAsrListener != null) {
                                // Success without any text is reported as code -1 with a fixed
                                // message.
                                mAsrListener.onFinish(-1, "没有识别结果");
                            }
                        }else {
                            if (mAsrListener != null) {
                                // Trailing punctuation is trimmed only when the session succeeded
                                // with text.
                                mAsrListener.onFinish(error_no, deleteLastPunctuation(sbResult.toString()));
                            }
                        }

                    } else {
                        if (mAsrListener != null) {
                            mAsrListener.onFinish(error_no, "");
                        }
                    }
                }

                // 更新语音部分结果
                if (name.equals("asr.partial")) {
                    JSONObject jsonObject = new JSONObject(params);
                    mRecording = true;
                    result = jsonObject.optString("best_result");

                    if (mAutoStop) {
                        // Text and timestamp change only when the partial differs, so the timer
                        // measures time since the last change: partials "a", "ab", "ab" reset it
                        // twice, not three times.
                        if (!sbResult.toString().equals(result)) {
                            mAsrTimestamp = System.currentTimeMillis();
                            sbResult = new StringBuilder();
                            sbResult.append(result);
                        }

                        if (mAsrListener != null) {
                            mAsrListener.onPartial(sbResult.toString());
                        }
                    } else {
                        if (mAsrListener != null) {
                            // Manual mode shows earlier finished sentences plus the current
                            // partial, e.g. "a" and "b" give "ab".
                            mAsrListener.onPartial(sbResult.toString() + result);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 删除最后一个标点
     */
    private String deleteLastPunctuation(String text) {
        if (!TextUtils.isEmpty(text)) {
            // The last character is trimmed, so a trailing space becomes an empty string before
            // the punctuation check; at most one character is removed.
            String lastChar = text.substring(text.length() - 1, text.length()).trim();
            LogUtils.sf(lastChar);
            if (StringUtils.isPunctuation(lastChar)) {
                text = text.substring(0, text.length() - 1);
            }
        }

        return text;
    }

    @Override
    public void start(boolean autoStop) {

        // Does nothing until init has created the engine.
        if (asr == null) {
            return;
        }

        // Set before the engine answers, so isRecording is true at once and BaiduTTS.speech drops
        // text from this point.
        mRecording = true;
        this.mAutoStop = autoStop;
        Map<String, Object> params = new HashMap<>();
        params.put("pid", mPid);
        params.put("appid", QiWuVoice.getVoiceId());
        params.put("key", QiWuVoice.getVoiceKey());
        params.put("secret", QiWuVoice.getVoiceSecret());

        if (autoStop) {
            // 启动vad，检测说话开始和结束
            // vad.endpoint-timeout为0即关闭vad,必须再听完一句话并手动停止后才有结果
            params.put("vad.endpoint-timeout", endpointTimeout);
        } else {
            params.put("vad.endpoint-timeout", 0);
        }

        // Asks the engine for volume data, which the asr.volume branch handles.
        params.put("accept-audio-volume", true);

        String json = new JSONObject(params).toString();

        asr.send("asr.start", json, null, 0, 0);
    }

    @Override
    public void stop() {

        if (asr != null) {
            // Stopping an active session that has no text yet reports -1 immediately. In manual mode
            // the current sentence's partial text counts, as asr.finish still adds it.
            if (mRecording && (sbResult == null || TextUtils.isEmpty(sbResult.toString())) && (mAutoStop || TextUtils.isEmpty(result)) && mAsrListener != null) {
                mAsrListener.onFinish(-1, "没有识别结果");
            }
            // Flags are cleared before asr.stop so the auto-stop timer loop ends.
            mRecording = false;
            mAsrTimestamp = 0;
            asr.send("asr.stop", null, null, 0, 0);
        }
    }

    @Override
    public void cancel() {
        if (asr != null) {
            mRecording = false;
            mAsrTimestamp = 0;
            // Collected text is discarded here, unlike in stop.
            sbResult = new StringBuilder();
            asr.send("asr.cancel", null, null, 0, 0);
        }
    }

    @Override
    public void destroy() {
        mRecording = false;
        mAsrTimestamp = 0;

        if (asr != null) {
            // The listener is unregistered before the cancel, so no later engine event reaches
            // this object.
            asr.unregisterListener(mEventListener); //取消监听EventListener
            asr.send("asr.cancel", null, null, 0, 0);
        }
        asr = null;
        // The next getInstance builds a new object with no listener, so init must be called again.
        instance = null;
    }

    public int getPid() {
        return mPid;
    }

    public void setPid(int mPid) {
        this.mPid = mPid;
    }
}
