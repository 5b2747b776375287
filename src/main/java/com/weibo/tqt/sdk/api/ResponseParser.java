package com.weibo.tqt.sdk.api;

import org.json.JSONArray;
import org.json.JSONObject;

import com.weibo.tqt.sdk.crypto.AesDecryptor;
import com.weibo.tqt.sdk.crypto.DataUtils;

public final class ResponseParser {
    static JSONObject parseEncryptedObject(byte[] data, AesDecryptor cipher) {
        try {
            byte[] array = cipher.decrypt(data);
            if (array == null) return null;
            String s = new String(array, "utf8");
            return new JSONObject(s);
        } catch (Exception ignored) {
        }
        return null;
    }

    static JSONArray parseEncryptedArray(byte[] data, AesDecryptor cipher) {
        try {
            byte[] array = cipher.decrypt(data);
            if (array == null) return null;
            String s = new String(array, "utf8");
            return new JSONArray(s);
        } catch (Exception ignored) {
        }
        return null;
    }

    static JSONObject parseCompressedObject(byte[] data, AesDecryptor cipher) {
        try {
            byte[] array = cipher.decrypt(data);
            array = DataUtils.inflate(array);
            if (array == null) return null;
            String s = new String(array, "utf8");
            return new JSONObject(s);
        } catch (Exception ignored) {
        }
        return null;
    }

    static JSONObject parseObject(byte[] data) {
        try {
            String s = new String(data, "utf8");
            return new JSONObject(s);
        } catch (Exception ignored) {
        }
        return null;
    }

    static JSONArray parseArray(byte[] data) {
        try {
            String s = new String(data, "utf8");
            return new JSONArray(s);
        } catch (Exception ignored) {
        }
        return null;
    }
}
