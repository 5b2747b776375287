package com.weibo.tqt.sdk.crypto;

/**
 * The signer slot of ApiClient; requests are signed there with DataUtils' md5.
 */
public final class DataEncoder {
}
