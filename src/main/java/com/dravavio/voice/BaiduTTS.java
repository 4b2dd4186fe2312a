/*
 * Speaks text through the Baidu online speech synthesizer as a lazily built singleton and reports
 * playback states to the PlayStateListener. speech passes the play type as the utterance id
 * string, and the synthesizer callbacks parse it back so each state carries the type it was spoken
 * with. mWorking marks an utterance in progress: speech and resume set it, while stop, pause,
 * release and the finish and error callbacks clear it. Text is dropped while the recognizer
 * reports it is recording.
 */
package com.dravavio.voice;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.dravavio.qiwu.common.PlayState;
import com.dravavio.qiwu.listener.PlayStateListener;
import com.dravavio.qiwu.utils.LogUtils;

public final class BaiduTTS extends BaseTTS {

    private static BaiduTTS instance;
    private SpeechSynthesizer mSpeechSynthesizer;

    public static BaiduTTS getInstance() {
        if (instance == null) {
            instance = new BaiduTTS();
        }

        return instance;
    }

    @Override
    public BaiduTTS init(PlayStateListener playStateListener) {
        // Every init call fetches the synthesizer again and repeats the whole setup.
        this.mPlayStateListener = playStateListener;
        // 获取语音合成对象实例
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();

        mSpeechSynthesizer.setContext(QiWuVoice.getContext());

        // 设置APPID，APPKEY，SECRET_KEY
        mSpeechSynthesizer.setAppId(QiWuVoice.getVoiceId());
        mSpeechSynthesizer.setApiKey(QiWuVoice.getVoiceKey(), QiWuVoice.getVoiceSecret());
        mSpeechSynthesizer.auth(TtsMode.ONLINE);

        // 设置发音人
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        // 设置合成的语速
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "6");
        // 初始化
        mSpeechSynthesizer.initTts(TtsMode.ONLINE);

        //监听事件
        mSpeechSynthesizer.setSpeechSynthesizerListener(mSynthesizerListener);
        return instance;
    }

    @Override
    public void setVolume(float value) {
        // Before init or after release the volume is not applied.
        if (mSpeechSynthesizer != null) {
            // 设置开始合成的左右声道音量，范围0~1
            mSpeechSynthesizer.setStereoVolume(value, value);
        }
    }

    @Override
    public void speech(String s, int playType) {
        LogUtils.sf("speech:" + s);

        // While the recognizer is recording the text is dropped, not queued, and mWorking stays
        // unset.
        if (! QiWuVoice.getASR().isRecording()) {
            mWorking = true;
            // A released synthesizer is rebuilt here, so speech still works after release.
            if (mSpeechSynthesizer == null) {
                init(mPlayStateListener);
                mSpeechSynthesizer.setSpeechSynthesizerListener(mSynthesizerListener);
            }
            mPlayType = playType;
            // The play type becomes the utterance id, e.g. 3 is sent as "3" and parsed back to 3
            // in the callbacks.
            mSpeechSynthesizer.speak(s, String.valueOf(mPlayType));
        }
    }

    @Override
    public void stop() {
        mWorking = false;
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
            if (mWorking) {
                setState(PlayState.STOPPED, mPlayType);
            }
        }
        // STOPPED is reported on every call, even before init or after release.
        setState(PlayState.STOPPED, mPlayType);
    }

    /**
     * 恢复播放，仅调用speak后生效
     */
    @Override
    public void resume() {
        // resume itself reports no state to the listener.
        mWorking = true;
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.resume();
        }
    }

    /**
     * 暂停播放。仅调用speak后生效
     */
    @Override
    public void pause() {
        mWorking = false;
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.pause();
        }
        // PAUSED is reported even when no synthesizer exists.
        setState(PlayState.PAUSED, mPlayType);
    }

    @Override
    public void release() {
        mWorking = false;
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.release();
            // Nulling the field makes the next speech call run init again.
            mSpeechSynthesizer = null;
        }
        setState(PlayState.RELEASED, mPlayType);
    }

    /**
     * 百度语音合成回调接口
     */
    private SpeechSynthesizerListener mSynthesizerListener = new SpeechSynthesizerListener() {
        @Override
        public void onSynthesizeStart(String utteranceId) {
        }

        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
        }

        @Override
        public void onSynthesizeFinish(String utteranceId) {
        }

        @Override
        public void onSpeechStart(String utteranceId) {
            // Utterance ids here are the numeric strings set by speech, so Integer.valueOf
            // recovers the play type.
            setState(PlayState.STARTED,Integer.valueOf(utteranceId));
        }

        @Override
        public void onSpeechProgressChanged(String utteranceId, int progress) {
        }

        @Override
        public void onSpeechFinish(String utteranceId) {
            // The busy flag is cleared before listeners hear COMPLETED, so they already see the
            // engine as idle.
            mWorking = false;
            setState(PlayState.COMPLETED, Integer.valueOf(utteranceId));
        }

        @Override
        public void onError(String utteranceId, SpeechError speechError) {
            // An error ends the utterance: the busy flag is cleared and listeners hear STOPPED.
            LogUtils.sf("onError utteranceId:" + utteranceId + "-----speechError:" + speechError.toString());
            mWorking = false;
            setState(PlayState.STOPPED, Integer.valueOf(utteranceId));

        }
    };

    private void setState(PlayState state, int type) {
        // With no listener the state change is dropped.
        if (mPlayStateListener != null) {
            mPlayStateListener.onState(state, type);
        }
    }
}
