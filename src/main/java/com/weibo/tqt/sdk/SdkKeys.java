package com.weibo.tqt.sdk;

/**
 * AES/CBC key and IV shared with the TQT server for its encrypted answers.
 */
public final class SdkKeys {
    public static final byte[] KEY = "YOUR_TQT_AES_KEY".getBytes();
    public static final byte[] IV = "YOUR_TQT_AES_IV_".getBytes();
}
