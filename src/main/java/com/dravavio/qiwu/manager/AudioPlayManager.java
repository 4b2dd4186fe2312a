/*
 * Keeps a single MediaPlayer in a process-wide singleton. play releases any current player, builds
 * a new one with the saved volume, and prepares the audio asynchronously. prepared and autoStart
 * together decide when start runs. A resume that arrives during preparation only arms autoStart,
 * so onPrepared starts the audio later. pause, resume, stop and release all act on that one
 * player, and setState fans each state out to every listener.
 */
package com.dravavio.qiwu.manager;

import android.media.MediaPlayer;

import com.dravavio.qiwu.common.PlayState;
import com.dravavio.qiwu.entity.VoiceEntity;
import com.dravavio.qiwu.listener.PlayStateListener;
import com.dravavio.qiwu.utils.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one audio at a time with MediaPlayer and reports each PlayState, with the entity's play
 * type, to every listener. A new play replaces the audio before it.
 */
public final class AudioPlayManager {

    private static AudioPlayManager instance;
    /**
     * Copy-on-write lets a listener add or remove itself while setState is iterating.
     */
    private final List<PlayStateListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer player;
    private VoiceEntity entity;
    /**
     * Saved so that every new player in play() gets the last volume, including one set while no
     * player existed.
     */
    private float volume = 1f;
    /**
     * True only between onPrepared and the next releasePlayer; pause and resume use it to tell
     * whether start may be called yet.
     */
    private boolean prepared;
    // 准备好后是否立即播放
    private boolean autoStart;

    public static synchronized AudioPlayManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayManager();
        }
        return instance;
    }

    public void addPlayStateListener(PlayStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePlayStateListener(PlayStateListener listener) {
        listeners.remove(listener);
    }

    public void setVolume(float value) {
        volume = value;
        if (player != null) {
            player.setVolume(value, value);
        }
    }

    public void play(VoiceEntity entity) {
        play(entity, true);
    }

    /**
     * With start false the audio is readied but held until resume().
     */
    public void play(VoiceEntity entity, boolean start) {
        // Releasing first resets prepared, so the new player never sees a stale true; the replaced
        // audio reports no STOPPED.
        releasePlayer();
        this.entity = entity;
        autoStart = start;
        player = new MediaPlayer();
        player.setVolume(volume, volume);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // autoStart is read at prepare time, not play time, so a resume() during
                // preparation turns a held play into an immediate start.
                if (autoStart) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(PlayState.COMPLETED);
            }
        });
        try {
            player.setDataSource(entity.getUri());
            player.prepareAsync();
        } catch (Exception e) {
            // A bad uri is only logged: no state is reported, and the player stays unprepared
            // until the next play or release.
            LogUtils.e("play " + entity.getUri() + " : " + e);
        }
    }

    public void stop() {
        if (player != null) {
            releasePlayer();
            setState(PlayState.STOPPED);
        }
    }

    public void pause() {
        // Pausing during preparation does nothing here; holding the audio needs play(entity,
        // false).
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            setState(PlayState.PAUSED);
        }
    }

    public void resume() {
        if (player == null) {
            return;
        }
        if (!prepared) {
            autoStart = true;
        } else if (!player.isPlaying()) {
            start();
        }
    }

    public void release() {
        // Unlike stop, this reports RELEASED even with no player, carrying the last entity's type.
        releasePlayer();
        setState(PlayState.RELEASED);
    }

    private void start() {
        player.start();
        setState(PlayState.STARTED);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void setState(PlayState state) {
        // entity is never cleared, so states after stop or release still carry the last play type;
        // before any play the type is 0.
        int type = entity == null ? 0 : entity.getPlayType();
        for (PlayStateListener listener : listeners) {
            listener.onState(state, type);
        }
    }
}
