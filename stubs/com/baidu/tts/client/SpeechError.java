// Stand-in for the Baidu TTS SDK, which no registry serves.
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;

    @Override
    public String toString() {
        return "(" + code + ")" + description;
    }
}
