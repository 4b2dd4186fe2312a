// Stand-in for the iFlytek speech SDK, which no registry serves; keeps the parameters it was made
// with, and is made only when they hold an app id.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;
    public final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        utility = params.matches(".*appid=[^,]+.*") ? new SpeechUtility(params) : null;
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }
}
