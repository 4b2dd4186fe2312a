package com.dravavio.voice;

/**
 * SDK及语音的一些参数设置
 */
public final class QiWuVoiceConfig {
    /**
     * 长按语音键开始录音后且声音采样后的静音时常的默认阀值
     */
    public static int endPoint = 2500;
}
