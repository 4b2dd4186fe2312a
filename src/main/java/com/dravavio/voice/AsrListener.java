/*
 * Callbacks a recognizer fires: engine ready, input volume, partial text, and final result with
 * error code.
 */
package com.dravavio.voice;

public abstract class AsrListener {

    // 语音识别准备完成
    public abstract void onReady();

    // 音量大小
    public abstract void onVolume(int volume);

    // 识别结束
    public abstract void onFinish(int err, String result);

    // 识别部分结果
    public abstract void onPartial(String result);

}
