/*
 * Computes the MD5 digest of a string as 32 lowercase hex characters, two per digest byte.
 */
package com.weibo.sinaweather.util;

/**
 * MD5 摘要工具。
 */
public final class Md5Utils {

    /**
     * 计算字符串的 MD5 摘要（小写 hex）。计算失败时返回所累积的（可能为空的）缓冲区内容。
     */
    public static String md5(String string) {
        StringBuffer sb = new StringBuffer();
        try {
            java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            md5.update(string.getBytes());
            byte[] b = md5.digest();
            for (int i = 0; i < b.length; i++) {
                String num = Integer.toHexString(b[i] & 0xFF);
                // toHexString drops leading zeros, so the byte 0x0A gives "a" and is padded here
                // to "0a".
                if (num.length() == 1) {
                    sb.append("0");
                }
                sb.append(num);
            }
        } catch (Exception e) {

        }
        return sb.toString();
    }
}
