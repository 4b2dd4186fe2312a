/*
 * Speaks text by downloading an mp3 from a remote text-to-speech service and handing the saved
 * file to the shared AudioPlayManager. speech checks the cached token: if it is missing or over an
 * hour old, getToken fetches a new one and then calls speechMsg; otherwise speechMsg runs at once.
 * Every request carries this instance's TAG, so stop and release can cancel whatever is still in
 * flight. mPauseType is set by speech and pause and decides how a finished download is played. The
 * listener registered in init is removed again in release.
 */
package com.dravavio.voice;

import android.text.TextUtils;

import com.dravavio.qiwu.common.PauseType;
import com.dravavio.qiwu.entity.VoiceEntity;
import com.dravavio.qiwu.listener.PlayStateListener;
import com.dravavio.qiwu.manager.AudioPlayManager;
import com.dravavio.qiwu.net.FileCallback;
import com.dravavio.qiwu.net.OkRobot;
import com.dravavio.qiwu.net.StringCallback;
import com.dravavio.qiwu.net.request.ContentType;
import com.dravavio.qiwu.net.request.GetRequest;
import com.dravavio.qiwu.utils.SPUtils;

import java.io.File;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// 语音合成
public class HunterTTS extends BaseTTS {

    /**
     * A random UUID per instance, used only as the request tag, so cancelTag reaches just this
     * object's token and audio requests.
     */
    private String TAG = UUID.randomUUID().toString();

    /**
     * Reset to NORMAL by each speech call and set to MANUAL by pause; read when a download
     * completes.
     */
    private PauseType mPauseType = PauseType.NORMAL;

    private static HunterTTS instance;

    /**
     * Lazy singleton: the first call creates the instance and later calls return the same object.
     */
    public static HunterTTS getInstance() {
        if (instance == null) {
            instance = new HunterTTS();
        }
        return instance;
    }

    /**
     * Read once from the SPUtils key "HunterPer" when the instance is built, defaulting to 0; sent
     * as the "per" parameter.
     */
    public int mPer = SPUtils.getInt("HunterPer", 0);

    public int mEper = 30;

    @Override
    public BaseTTS init(PlayStateListener playStateListener) {
        // Returns the static singleton field rather than this, so the object should come from
        // getInstance.
        mPlayStateListener = playStateListener;
        AudioPlayManager.getInstance().addPlayStateListener(mPlayStateListener);
        return instance;
    }

    @Override
    public void setVolume(float volume) {
        AudioPlayManager.getInstance().setVolume(volume);
    }

    @Override
    public void speech(final String msg, final int playType) {
        mPauseType = PauseType.NORMAL;
        mPlayType = playType;
        // 3600000 ms is one hour; a token saved at time t is reused until t+3600000 and refetched
        // on the first speech after that.
        if (TextUtils.isEmpty(token) || System.currentTimeMillis() - mTokenTimestamp > 3600000) {
            getToken(msg, playType);
        } else {
            speechMsg(msg, playType);
        }
    }

    @Override
    public void stop() {
        // Cancels pending token and audio requests, then stops whatever AudioPlayManager is
        // playing.
        OkRobot.getInstance().cancelTag(TAG);
        AudioPlayManager.getInstance().stop();
    }

    @Override
    public void resume() {
        AudioPlayManager.getInstance().resume();
    }

    @Override
    public void pause() {
        // Marked MANUAL so that a reply arriving while paused goes through the two-argument play
        // call with false.
        mPauseType = PauseType.MANUAL;
        AudioPlayManager.getInstance().pause();
    }

    @Override
    public void release() {
        // Unlike stop, release leaves current playback alone; it only cancels pending requests and
        // unregisters the listener.
        OkRobot.getInstance().cancelTag(TAG);
        if (mPlayStateListener != null) {
            AudioPlayManager.getInstance().removePlayStateListener(mPlayStateListener);
        }
    }

    /**
     * The last saved reply; it is deleted when the next one arrives.
     */
    private File mLastFile;

    /**
     * Each request gets a fresh sn and a new random .mp3 name under the app's external "mp3"
     * directory; only the latest reply's file is kept.
     */
    private void speechMsg(final String msg, final int playType) {
        // Only the text, per, eper, token and the random sn change between requests; the other
        // parameters are fixed.
        OkRobot.get("https://speech.ainirobot.com/tts/v1/text2audio")
                .tag(TAG)
                .params("tex", msg)
                .params("per", mPer)
                .params("eper", mEper)
                .params("cuid", "YOUR_CLIENT_ID")
                .params("pdt", "7234")
                .params("lan", "zh-CN")
                .params("vol", "30")
                .params("spd", "6")
                .params("rate", "5")
                .params("token", token)
                .params("sn", UUID.randomUUID().toString())
                .needToken(false)
                .checkLogin(false)
                .contentType(ContentType.JSON)
                .execute(new FileCallback(QiWuVoice.getContext().getExternalFilesDir("mp3").toString(), UUID.randomUUID().toString() + ".mp3") {
                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        if (mLastFile != null) {
                            mLastFile.delete();
                        }
                        mLastFile = file;
                        // While the ASR is recording, the reply is kept as mLastFile but not
                        // played.
                        if(QiWuVoice.getASR().isRecording()){
                            return;
                        }
                        // MANUAL uses the play overload with false as second argument; NORMAL uses
                        // the one-argument form.
                        switch (mPauseType) {
                            case MANUAL:
                                AudioPlayManager.getInstance().play(new VoiceEntity().setUri(file.getAbsolutePath()).setPlayType(playType), false);
                                break;
                            case NORMAL:
                                AudioPlayManager.getInstance().play(new VoiceEntity().setUri(file.getAbsolutePath()).setPlayType(playType));
                                break;
                        }
                    }
                });
    }

    /**
     * Set only from a successful token reply; mTokenTimestamp records when, for the one-hour check
     * in speech.
     */
    public String token;
    private long mTokenTimestamp;

    private void getToken(final String msg, final int playType) {
        OkRobot.get("https://speech.ainirobot.com/asr-auth/token/apply")
                .tag(TAG)
                .checkLogin(false)
                .params("client_id", "YOUR_CLIENT_ID")
                .params("client_secret", "YOUR_CLIENT_SECRET")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Token and timestamp change only when the code is "success"; speechMsg
                        // runs either way, sending whatever token was held before, which may be
                        // null.
                        if (jsonObject.optString("code").equals("success")) {
                            mTokenTimestamp = System.currentTimeMillis();
                            token = jsonObject.optString("token");
                        }
                        speechMsg(msg, playType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        });
    }

}
