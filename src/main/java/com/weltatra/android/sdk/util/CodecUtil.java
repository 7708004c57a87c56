/*
 * Static string helpers built on Base64, Rc4Crypto, AesEncryptor and Md5Digest. Base64 here always
 * uses NO_WRAP, so the output has no line breaks. The encrypt and decrypt pairs call
 * Rc4Crypto.setKey only when the key is non-empty. The direct and password variants never call
 * setKey.
 */
package com.weltatra.android.sdk.util;

import android.util.Base64;

import com.weltatra.android.sdk.model.AccountManager;

import java.net.URLEncoder;

public class CodecUtil {
    public static String encode(String source){
        // isNotEmpty rejects both null and "", so either one is returned unchanged instead of
        // being Base64-encoded.
        if(ValidationUtil.isNotEmpty(source)) {
            return encodeBytes(source.getBytes());
        }else{
            return source;
        }
    }

    public static String encrypt(String source,String typeKey) {
        if(ValidationUtil.isNotEmpty(typeKey)) {
            Rc4Crypto.setKey(typeKey);
        }
        return Rc4Crypto.encrypt(source);
    }

    public static String encryptUrlEncoded(String source,String typeKey,int flag) {
        String result = null;
        try {
           // The AES output bytes are Base64-encoded and then URL-encoded as UTF-8. Any exception
           // is printed, and null is returned.
           result = URLEncoder.encode(encodeBytes(AesEncryptor.encrypt(source,typeKey)), "utf-8");
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }



    public static String encodeBytes(byte[] source){
        return Base64.encodeToString(source, Base64.NO_WRAP);
    }

    public static String decode(String source){
        return new String(Base64.decode(source, Base64.NO_WRAP));
    }

    public static String decrypt(String source,String typeKey) {
        if(ValidationUtil.isNotEmpty(typeKey)) {
            Rc4Crypto.setKey(typeKey);
        }
        return Rc4Crypto.decrypt(source);
    }


    public static String encryptDirect(String source) {
        return Rc4Crypto.encrypt(source);
    }


    public static String decryptDirect(String source) {
        return Rc4Crypto.decrypt(source);
    }

    public static String md5(String source) {
        return Md5Digest.md5(source).toLowerCase();
    }


    public static final String encryptWithConfigKey(String source){
        // Uses the app key held by AccountManager as the AES key.
        return encryptUrlEncoded(source, AccountManager.getInstance().getAppKey(), 8);
    }
    public static String encodePassword(String source) {
        // Passing "" means encrypt skips Rc4Crypto.setKey.
        return encrypt(source,"");
    }

    public static String decodePassword(String source) {
        return decrypt(source,"");
    }

}
