/*
 * Service endpoint addresses, each built by appending a path to HOST.
 */
package com.dravavio.qiwu.common;

// 接口地址
public final class UrlConst {

    public static final String HOST = "https://api.dravavio.com/";

    public static final class API {
        // 语音合成
        public static final String speech_tts = HOST + "speech_tts";
    }
}
