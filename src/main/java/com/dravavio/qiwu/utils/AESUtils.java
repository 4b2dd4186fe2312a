/*
 * Decrypts stored text with AES under a key fixed in the class. Only decryption is offered.
 */
package com.dravavio.qiwu.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// AES 加解密
public final class AESUtils {

    private static final String KEY = "qiwu#voice@2019!";

    /**
     * Decrypts Base64 text enciphered with AES/ECB/PKCS5Padding under the SDK's key; null when it
     * can't.
     */
    public static String decrypt1(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            // Bad Base64, a wrong length or bad padding all end in the catch, so any such input
            // returns null rather than throwing.
            return new String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.e("decrypt1 : " + e);
            return null;
        }
    }
}
