/*
 * Static decoders that turn a response body into a JSONObject or JSONArray, either directly or
 * after AES decryption, optionally followed by inflation. Each catches every exception and returns
 * null, so callers can chain them as fallbacks.
 */
package com.weibo.tqt.sdk.api;

import org.json.JSONArray;
import org.json.JSONObject;

import com.weibo.tqt.sdk.crypto.AesDecryptor;
import com.weibo.tqt.sdk.crypto.DataUtils;

public final class ResponseParser {
    /**
     * Decodes the decrypted bytes as UTF-8; a null decryption result gives null.
     */
    static JSONObject parseEncryptedObject(byte[] data, AesDecryptor cipher) {
        try {
            byte[] array = cipher.decrypt(data);
            if (array == null) return null;
            return new JSONObject(new String(array, "utf8"));
        } catch (Exception ignored) {
        }
        return null;
    }

    static JSONArray parseEncryptedArray(byte[] data, AesDecryptor cipher) {
        try {
            byte[] array = cipher.decrypt(data);
            if (array == null) return null;
            return new JSONArray(new String(array, "utf8"));
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Inflation runs on the decrypted bytes; a null at either step, or any exception, gives null.
     */
    static JSONObject parseCompressedObject(byte[] data, AesDecryptor cipher) {
        try {
            byte[] array = cipher.decrypt(data);
            array = DataUtils.inflate(array);
            if (array == null) return null;
            return new JSONObject(new String(array, "utf8"));
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Plain UTF-8 JSON with no decryption, used as the fallback after the decrypting parsers.
     */
    static JSONObject parseObject(byte[] data) {
        try {
            return new JSONObject(new String(data, "utf8"));
        } catch (Exception ignored) {
        }
        return null;
    }

    static JSONArray parseArray(byte[] data) {
        try {
            return new JSONArray(new String(data, "utf8"));
        } catch (Exception ignored) {
        }
        return null;
    }
}
