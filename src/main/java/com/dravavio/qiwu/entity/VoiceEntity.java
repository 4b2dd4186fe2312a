/*
 * One audio to play. uri becomes the MediaPlayer data source, and playType is passed back to
 * listeners with every state. Setters return this so they can be chained.
 */
package com.dravavio.qiwu.entity;

// 一段待播放的音频: 地址与播报类别
public class VoiceEntity {

    private String uri;
    private int playType;

    public String getUri() {
        return uri;
    }

    public VoiceEntity setUri(String uri) {
        this.uri = uri;
        return this;
    }

    public int getPlayType() {
        return playType;
    }

    public VoiceEntity setPlayType(int playType) {
        this.playType = playType;
        return this;
    }
}
