/*
 * Builds the parameter map a request sends; speech yields a single-entry map for synthesis.
 */
package com.dravavio.qiwu.manager;

import java.util.HashMap;
import java.util.Map;

// 接口参数
public final class ParamsManager {

    // speech_tts: 要合成的文本
    public static Map<String, String> speech(String text) {
        Map<String, String> params = new HashMap<>();
        params.put("text", text);
        return params;
    }
}
