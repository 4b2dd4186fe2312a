/*
 * Static entry point that stores the app Context, voice credentials and listeners given to init,
 * and builds the ASR, TTS and optional wakeup engines from them. init must run first: until then
 * the getters return null and isActivate fails on the null context. The engines read the context,
 * and each other through getASR and getWakeup, back from these static fields. isActivate decrypts
 * a stored activation record and returns its flag.
 */
package com.dravavio.voice;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dravavio.qiwu.entity.SDKActivateEntity;
import com.dravavio.qiwu.listener.PlayStateListener;
import com.dravavio.qiwu.presenter.ActivatePresenter;
import com.dravavio.qiwu.utils.AESUtils;
import com.dravavio.qiwu.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public final class QiWuVoice {
    private static Context context;
    private static String voiceId;
    private static String voiceKey;
    private static String voiceSecret;
    private static BaseASR baseASR;
    private static BaseTTS baseTTS;
    private static BaseWakeup baseWakeup;
    private static AsrListener asrListener;
    private static PlayStateListener playStateListener;
    private static WakeupListener wakeupListener;
    private static List<String> wakeupWords = new ArrayList<>();

    /**
     * Passes a null wakeupListener, so setup builds no wakeup engine.
     */
    public static void init(Context context, String voiceId, String voiceKey, String voiceSecret, AsrListener asrListener, PlayStateListener playStateListener) {
        init(context, voiceId, voiceKey, voiceSecret, asrListener, playStateListener, null);
    }

    public static void init(Context context, String voiceId, String voiceKey, String voiceSecret, AsrListener asrListener, PlayStateListener playStateListener, WakeupListener wakeupListener) {
        QiWuVoice.context = context;
        QiWuVoice.voiceId = voiceId;
        QiWuVoice.voiceKey = voiceKey;
        QiWuVoice.voiceSecret = voiceSecret;
        QiWuVoice.asrListener = asrListener;
        QiWuVoice.playStateListener = playStateListener;
        QiWuVoice.wakeupListener = wakeupListener;
        // Runs on every init, so engines are re-initialised with the newest listeners.
        setup();
    }

    private static void setup() {
        baseASR = BaiduASR.getInstance().init(asrListener);
        baseTTS = BaiduTTS.getInstance().init(playStateListener);
        // Without a listener baseWakeup keeps its earlier value, null if never set; callers such
        // as XunFeiASR.start check getWakeup for null.
        if (wakeupListener != null) {
            baseWakeup = BaiduWakeup.getInstance().init(wakeupListener);
        }
    }

    public static BaseASR getASR() {
        return baseASR;
    }

    public static BaseTTS getTTS() {
        return baseTTS;
    }

    public static BaseWakeup getWakeup() {
        return baseWakeup;
    }

    public static void setWakeupWords(List<String> list) {
        // A null or empty list is ignored; other words are appended to the earlier ones with no
        // duplicate check.
        if (list == null || list.size() == 0) return;
        wakeupWords.addAll(list);
    }

    public static Context getContext() {
        return context;
    }

    public static String getVoiceId() {
        return voiceId;
    }

    public static String getVoiceKey() {
        return voiceKey;
    }

    public static String getVoiceSecret() {
        return voiceSecret;
    }

    public static boolean isActivate() {
        context.getSharedPreferences("sp_file", Context.MODE_PRIVATE);
        // Empty record gives false; otherwise it is decrypted with AESUtils.decrypt1 and parsed
        // into SDKActivateEntity, an unparsable result gives false, and the entity's isActivity
        // flag is returned.
        String activityContent = ActivatePresenter.readActivate();
        if (TextUtils.isEmpty(activityContent))
            return false;
        activityContent = AESUtils.decrypt1(activityContent);
        SDKActivateEntity bean = GsonUtils.fromJson(activityContent, SDKActivateEntity.class);
        if (bean == null)
            return false;
        return bean.isActivity();
    }

    /*
     * 获取meta标签数据
     *
     * @param type 1:int,2:string,3:boolean
     * */
    private static String getMetaData(String name, int type) {
        try {
            // Type picks the Bundle getter: 1 and 3 are turned into strings, so a missing key
            // gives "0" or "false"; 2 can return null; any other type, or a package lookup
            // failure, gives "".
            ApplicationInfo appInfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            switch (type) {

                case 1://int
                    return String.valueOf(appInfo.metaData.getInt(name));

                case 2://string
                    return appInfo.metaData.getString(name);

                case 3://boolean
                    return String.valueOf(appInfo.metaData.getBoolean(name));

                default://空
                    return "";

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static AsrListener getAsrListener(){
        return asrListener;
    }

    public static PlayStateListener getPlayStateListener(){
        return playStateListener;
    }

    public static WakeupListener getWakeupListener(){
        return wakeupListener;
    }

    /**
     * Returns the stored list itself, so caller changes affect the kept words.
     */
    public static List<String> getWakeupWords(){
        return wakeupWords;
    }

}
