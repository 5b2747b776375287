package com.weibo.tqt.sdk.crypto;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Closes streams quietly; null streams are skipped. Outputs are flushed by their close.
 */
public final class StreamUtils {

    public static void closeInput(InputStream in) {
        close(in);
    }

    public static void closeOutputs(OutputStream... outs) {
        for (OutputStream out : outs) {
            close(out);
        }
    }

    private static void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
