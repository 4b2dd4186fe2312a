package com.dravavio.voice;

import com.dravavio.qiwu.common.ThreadPoolFactory;
import com.dravavio.qiwu.utils.UIUtils;

/**
 * Shared recognizer state. An mAsrTimestamp of 0 means no auto-stop timer is armed. Both fields
 * are volatile: the auto-stop timer reads them on a pool thread.
 */
public abstract class BaseASR {

    public volatile boolean mRecording;
    public boolean mAutoStop = true;// 是否自动结束
    public volatile long mAsrTimestamp = 0L;// 时间戳
    public AsrListener mAsrListener;

    public abstract BaseASR init(AsrListener asrListener);

    // 开始语音识别,自动结束
    public void start() {
        this.mAutoStop = true;
        start(true);
    }

    // 开始语音识别,重载，是否自动结束
    public abstract void start(boolean auto);

    // 当前状态, true 处于语音识别, false 处于未识别
    public boolean isRecording() {
        return mRecording;
    }

    // 停止语音识别
    public abstract void stop();

    // 取消语音识别
    public abstract void cancel();

    // 资源销毁
    public abstract void destroy();

    // 识别结果超过 endPoint 未更新时自动停止识别
    public void startTimer() {

        // Only one timer runs at a time; it can be armed again only after the timestamp is reset
        // to 0.
        if (mAsrTimestamp == 0) {
            // 开始识别的时间戳
            mAsrTimestamp = System.currentTimeMillis();
            ThreadPoolFactory.getNormalProxy().execute(new Runnable() {
                @Override
                public void run() {
                    // Waits until endPoint milliseconds pass with no newer timestamp, or recording
                    // ends; partial results push the timestamp forward.
                    while (System.currentTimeMillis() - mAsrTimestamp <= QiWuVoiceConfig.endPoint && isRecording()) {
                    }
                    if (isRecording()) {
                        // stop() is posted to the UI thread instead of running on the pool thread.
                        UIUtils.postTaskSafely(new Runnable() {
                            @Override
                            public void run() {
                                stop();
                            }
                        });
                    }
                }
            });
        }
    }

}
