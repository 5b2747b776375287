package com.weibo.tqt.sdk.net;

import com.weibo.tqt.sdk.crypto.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a URL with HttpURLConnection and returns the status and the whole body, the error body on
 * a failure status. With the system property "sw.server" set (e.g. "http://127.0.0.1:8080"), the
 * request goes to that server with the same path and query.
 */
public final class HttpFetcher implements HttpClient {

    @Override
    public HttpResponse request(String url) throws Exception {
        URL target = new URL(url);
        String server = System.getProperty("sw.server");
        if (server != null) {
            target = new URL(new URL(server), target.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        InputStream in = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int code = connection.getResponseCode();
            in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int length;
                while ((length = in.read(buf)) != -1) {
                    out.write(buf, 0, length);
                }
            }
            return new HttpResponse(code, out.toByteArray());
        } finally {
            StreamUtils.closeInput(in);
            connection.disconnect();
        }
    }
}
