/*
 * Base for speech engines, adding a queue that speaks a list of messages one at a time. Each
 * speechMultiple call stores the list; a pool task then waits 200 ms and, under the object lock,
 * speaks the head and removes it. Later items are spoken only when speechMultiple() is called
 * again to continue. An empty or null list reports COMPLETED with type 4 instead.
 */
package com.dravavio.voice;

import com.dravavio.qiwu.common.PlayState;
import com.dravavio.qiwu.common.ThreadPoolFactory;
import com.dravavio.qiwu.listener.PlayStateListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTTS {

    public PlayStateListener mPlayStateListener;
    public int mPlayType;
    public boolean mWorking;
    /**
     * The list passed to speechMultiple is stored, not copied, so removals and clear change the
     * caller's list.
     */
    private List<String> mTs = new ArrayList<>();

    public abstract BaseTTS init(PlayStateListener playStateListener);

    public abstract void setVolume(float value);

    public abstract void speech(String s, int playType);

    public abstract void stop();

    public abstract void resume();

    public abstract void pause();

    public abstract void release();

    // 继续播报队列中剩余的消息，默认类别
    public void speechMultiple() {
        // Resets the busy flag and continues the stored list with type 9.
        mWorking = false;
        speechMultiple(mTs, 9);
    }

    // 连续播报多条消息，默认类别
    public void speechMultiple(List<String> ts) {
        speechMultiple(ts, 9);
    }

    // 连续播报多条消息
    public synchronized void speechMultiple(List<String> ts,final int playType) {
        // When not activated nothing is queued and no state is reported.
        if (!QiWuVoice.isActivate()) {
            return;
        }

        // The new list replaces any earlier one.
        this.mTs = ts;
        if (this.mTs == null || this.mTs.size() == 0) {
            if (mPlayStateListener != null) {
                mPlayStateListener.onState(PlayState.COMPLETED, 4);
            }
            return;
        }

        ThreadPoolFactory.getNormalProxy().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    // Holds the lock of speechMultiple and clearMultiple, so the list is not
                    // swapped or cleared between the check and the removal.
                    synchronized (BaseTTS.this) {
                        if (mTs != null && mTs.size() > 0) {
                            BaseTTS.this.speech(mTs.get(0), playType);
                            // One message per call: with [a, b, c] this speaks a and leaves [b,
                            // c].
                            mTs.remove(0);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 清理播报多条消息
    public synchronized void clearMultiple() {
        if (mTs != null) {
            mTs.clear();
        }
    }
}
