/*
 * Wraps the iFlytek SpeechRecognizer as a singleton speech-to-text engine reporting to an
 * AsrListener. init creates the SDK utility and recognizer once and sets endpoint-detection
 * parameters; start sends any wakeup engine dormant and starts listening with this object as the
 * RecognizerListener. Words stream into sbResult: intermediate chunks are appended, and the last
 * chunk triggers onPartial and onFinish with the joined text. mRecording and mAsrTimestamp,
 * inherited from BaseASR, are updated by both the control methods and the callbacks. Errors end a
 * session through onFinish with the SDK error code.
 */
package com.dravavio.voice;

import android.os.Bundle;

import com.dravavio.qiwu.entity.XFeiVoiceEntity;
import com.dravavio.qiwu.utils.GsonUtils;
import com.dravavio.qiwu.utils.LogUtils;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

// 讯飞语音听写
public class XunFeiASR extends BaseASR implements RecognizerListener {

    private static XunFeiASR instance;

    /**
     * Each call also retries init with the stored listener when activated and the recognizer is
     * still null, e.g. after destroy.
     */
    public static XunFeiASR getInstance() {
        if (instance == null) {
            instance = new XunFeiASR();
        }
        if (QiWuVoice.isActivate()) {
            if (instance.speechRecognizer == null && instance.mAsrListener != null) {
                instance.init(instance.mAsrListener);
            }
        }
        return instance;
    }

    public String APP_ID = "YOUR_IFLYTEK_APP_ID";

    private SpeechRecognizer speechRecognizer;

    @Override
    public BaseASR init(AsrListener asrListener) {
        mAsrListener = asrListener;
        // The recognizer is built only once; a later init just swaps the listener.
        if (speechRecognizer == null) {
            SpeechUtility.createUtility(QiWuVoice.getContext(), "appid=" + APP_ID);
            speechRecognizer = SpeechRecognizer.createRecognizer(QiWuVoice.getContext(), new InitListener() {
                @Override
                public void onInit(int code) {
                    LogUtils.e("SpeechRecognizer code : " + code);
                }
            });
            if (speechRecognizer != null) {
                speechRecognizer.setParameter("appid", APP_ID);
                speechRecognizer.setParameter("accent", "mandarin");  // 方言
                speechRecognizer.setParameter("vad_bos", "3000"); // 前端点超时，单位：ms
                speechRecognizer.setParameter("vad_eos", "1300"); // 后端点静音时间，单位：ms
                speechRecognizer.setParameter("vad_enable", "1"); // 开启端点检测
                speechRecognizer.setParameter("text_encoding", "utf-8");
            }
            // A recognizer that comes back null is created again by the next init, or by
            // getInstance once activated.
        }
        return instance;
    }

    @Override
    public void start(boolean autoStop) {
        // Ignored while already recording or when no recognizer exists; autoStop is only stored
        // here.
        if (isRecording()) {
            return;
        }
        if (speechRecognizer == null) {
            return;
        }
        mRecording = true;
        mAutoStop = autoStop;
        if (QiWuVoice.getWakeup() != null) {
            // Any wakeup engine is sent dormant before listening starts.
            QiWuVoice.getWakeup().dormant();
        }
        speechRecognizer.startListening(this);
    }

    @Override
    public void stop() {
        if (speechRecognizer != null) {
            // Flags are cleared before the SDK call, so isRecording turns false at once.
            mRecording = false;
            mAsrTimestamp = 0;
            speechRecognizer.stopListening();
        }
    }

    @Override
    public void cancel() {
        if (speechRecognizer != null) {
            mRecording = false;
            mAsrTimestamp = 0;
            speechRecognizer.cancel();
        }
    }

    @Override
    public void destroy() {
        // After destroy, start does nothing until init or getInstance creates a new recognizer.
        cancel();
        speechRecognizer = null;
    }

    /**
     * Cleared on onBeginOfSpeech; collects the words of every result.
     */
    private StringBuilder sbResult = new StringBuilder();

    /**
     * Concatenates every w of every cw in every ws entry, in order; ws
     * [{cw:[{w:"你"}]},{cw:[{w:"好"}]}] gives "你好".
     */
    private String getWord(String jsonText) {
        StringBuilder builder = new StringBuilder();
        XFeiVoiceEntity result = GsonUtils.fromJson(jsonText, XFeiVoiceEntity.class);
        for (XFeiVoiceEntity.WsBean bean : result.getWs()) {
            for (XFeiVoiceEntity.WsBean.CwBean cwBean : bean.getCw()) {
                builder.append(cwBean.getW());
            }
        }
        return builder.toString();

    }

    @Override
    public void onVolumeChanged(int volume, byte[] data) {
        if (mAsrListener != null) {
            // Reported volume is four times the SDK value, e.g. 5 becomes 20; only values above 10
            // refresh mAsrTimestamp.
            mAsrListener.onVolume(volume * 4);
        }
        LogUtils.sf("onVolumeChanged :" + volume);
        if (volume > 10) {
            mAsrTimestamp = System.currentTimeMillis();
        }
    }

    @Override
    public void onBeginOfSpeech() {
        LogUtils.sf("onBeginOfSpeech");
        mRecording = true;
        // A fresh builder drops text left from the previous utterance.
        sbResult = new StringBuilder();
        if (mAsrListener != null) {
            mAsrListener.onReady();
        }
    }

    @Override
    public void onEndOfSpeech() {
        // Only the flag changes here; the final text arrives through onResult.
        mRecording = false;
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
        LogUtils.sf("onResult:");
        // With no listener, chunks are neither collected nor reported, and the flags are left as
        // they were.
        if (mAsrListener != null) {
            if (isLast) {
                LogUtils.sf("onResult1:" + getWord(recognizerResult.getResultString()));
                // The last chunk's words join those gathered from earlier chunks; onPartial and
                // onFinish both get the whole text.
                sbResult.append(getWord(recognizerResult.getResultString()));
                mAsrListener.onPartial(sbResult.toString());
                mAsrListener.onFinish(0, sbResult.toString()); // 最后结果用isLast返回
                mRecording = false;
                mAsrTimestamp = 0;
            } else {
                LogUtils.sf("onResult2:" + getWord(recognizerResult.getResultString()));
                // An intermediate chunk refreshes the timestamp and keeps the session marked as
                // recording.
                mAsrTimestamp = System.currentTimeMillis();
                mRecording = true;
                sbResult.append(getWord(recognizerResult.getResultString()));
            }
        }
    }

    @Override
    public void onError(SpeechError speechError) {
        LogUtils.e("SpeechRecognizer onError : " + speechError.getErrorCode() + " ---- " + speechError.getErrorDescription());
        // The listener gets the error code and a fixed message in place of recognised text.
        mRecording = false;
        mAsrTimestamp = 0;
        if (mAsrListener != null) {
            mAsrListener.onFinish(speechError.getErrorCode(), "认识出错！");
        }
    }

    /**
     * Other SDK events are ignored.
     */
    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }
}
