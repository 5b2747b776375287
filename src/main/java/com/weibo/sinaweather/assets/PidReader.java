/*
 * Reads the first line of the bundled asset named pid as UTF-8 and returns it, using "free"
 * whenever opening or reading throws.
 */
package com.weibo.sinaweather.assets;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * 从 assets/pid 读取 PID。pid 文件缺失或读取失败返回 "free"。
 */
public final class PidReader {

    public static String readPid(Context context) {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        String pid;

        try {
            AssetManager am = context.getAssets();
            inputStream = am.open("pid");
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            // readLine returns null for an empty asset without throwing, so that null is returned
            // rather than "free".
            pid = bufferedReader.readLine();
        } catch (Exception e) {
            pid = "free";
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // other, and close errors never replace the pid already chosen.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception ignored) {
                }
            }
        }

        return pid;
    }
}
