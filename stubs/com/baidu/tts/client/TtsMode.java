// Stand-in for the Baidu TTS SDK, which no registry serves.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
