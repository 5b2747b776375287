/*
 * Decompresses zlib-wrapped deflate data and decodes the result as UTF-8 text. It returns null
 * when the data is malformed or decoding fails.
 */
package com.weibo.sinaweather.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class InflateUtils {
    public static String inflateToString(byte[] bytes) {
        final Inflater inflater = new Inflater();
        inflater.setInput(bytes);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        try {
            // Output is collected 1024 bytes at a time. A zero return means the inflater needs
            // more input or a dictionary, so the loop stops instead of spinning on truncated data
            // and keeps what was already decoded.
            while (!inflater.finished()) {
                final int inflate = inflater.inflate(buffer);
                if (inflate == 0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, inflate);
            }
            inflater.end();
            byteArrayOutputStream.close();
            return byteArrayOutputStream.toString("utf-8");
        }
        catch (UnsupportedEncodingException ex) {
            return null;
        } catch (DataFormatException ex) {
            ex.printStackTrace();
            inflater.end();
            return null;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
