/*
 * Speaks text by asking a server endpoint for synthesized audio and playing the returned audio URI
 * through the shared AudioPlayManager. Playback control and volume go straight to that player.
 * State changes reach the PlayStateListener through the player, which init registers with the
 * player and release removes.
 */
package com.dravavio.voice;

import com.dravavio.qiwu.common.UrlConst;
import com.dravavio.qiwu.entity.VoiceEntity;
import com.dravavio.qiwu.listener.PlayStateListener;
import com.dravavio.qiwu.manager.AudioPlayManager;
import com.dravavio.qiwu.manager.ParamsManager;
import com.dravavio.qiwu.net.OkRobot;
import com.dravavio.qiwu.net.StringCallback;

import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public final class DravavioTTS extends BaseTTS {

    private static DravavioTTS instance;

    private String TAG = UUID.randomUUID().toString();

    public static DravavioTTS getInstance() {
        if (instance == null) {
            instance = new DravavioTTS();
        }

        return instance;
    }

    @Override
    public DravavioTTS init(PlayStateListener playStateListener) {
        this.mPlayStateListener = playStateListener;
        AudioPlayManager.getInstance().addPlayStateListener(mPlayStateListener);
        return instance;
    }

    @Override
    public void setVolume(float value) {
        AudioPlayManager.getInstance().setVolume(value);
    }

    @Override
    public void speech(String s, final int audioType) {

        // When not activated nothing is requested and no state is reported.
        if (!QiWuVoice.isActivate()) {
            return;
        }

        OkRobot.get(UrlConst.API.speech_tts)
                .params(ParamsManager.speech(s))
                .checkLogin(false)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        try {

                            // Http回调成功
                            JSONObject json = new JSONObject(s);

                            // 返回结果
                            switch (json.optInt("retcode")) {

                                // Only retcode 0 plays audio, passing the audio field as the URI
                                // together with the caller's play type.
                                case 0:
                                    AudioPlayManager.getInstance().play(new VoiceEntity().setUri(json.optString("audio")).setPlayType(audioType));
                                    break;
                                // Other codes are ignored, so the caller sees no state change.
                                default:
                                    break;
                            }

                        } catch (Exception e) {
                            // Malformed JSON is printed and ignored.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void stop() {
        AudioPlayManager.getInstance().stop();
    }

    @Override
    public void resume() {
        AudioPlayManager.getInstance().resume();
    }

    @Override
    public void pause() {
        AudioPlayManager.getInstance().pause();
    }

    @Override
    public void release() {
        if (mPlayStateListener != null) {
            // The listener is removed before the player is released.
            AudioPlayManager.getInstance().removePlayStateListener(mPlayStateListener);
        }
        AudioPlayManager.getInstance().release();
    }
}
