/*
 * Defines how a download task opens a remote resource. open returns a StreamResponse holding the
 * body stream, this response's length, the full resource length and a file name, or it throws
 * DownloadException. requestedLength is the size of the local temp file, so an implementation can
 * ask for only the remaining bytes. DefaultSsl holds a TLS socket factory built with the platform
 * defaults and the default hostname verifier, for use by HTTPS connections.
 */
package com.weibo.sinaweather.service.download;

import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public interface Connector {
    /**
     * The constructor rejects a null stream. DownloadTask appends to the temp file when length and
     * totalLength differ, and overwrites it when they are equal.
     */
    final class StreamResponse {
        final InputStream stream;
        /**
         * Bytes this response will deliver; DownloadTask treats 0 or less as nothing to download.
         */
        final long length;
        /**
         * Size of the whole resource; it equals length when the response is a full download.
         */
        final long totalLength;
        final String fileName;

        public StreamResponse(final InputStream stream, long length, long totalLength, String fileName) {
            if (stream == null) {
                throw new IllegalArgumentException("Stream may not be null.");
            }
            this.stream = stream;
            this.length = length;
            this.totalLength = totalLength;
            this.fileName = fileName;
        }
    }

    /**
     * @param url             资源地址
     * @param retryCount      重试次数
     * @param sourceUrl       来源地址
     * @param requestType     任务策略值
     * @param requestedLength 本地临时文件的长度
     */
    StreamResponse open(URL url, int retryCount, URL sourceUrl, int requestType, long requestedLength) throws DownloadException;

    /**
     * Package-private constructor, so only this package creates it; it keeps the message and
     * numeric code of DownloadException.
     */
    final class HttpException extends DownloadException {

        HttpException(String message, int code) {
            super(message, code);
        }
    }

    final class DefaultSsl {
        private static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        /**
         * Stays null if the static block throws, so getSocketFactory can return null.
         */
        private static SSLSocketFactory socketFactory;

        static {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // 使用系统默认的证书校验
                sslContext.init(null, null, new SecureRandom());
                socketFactory = sslContext.getSocketFactory();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static SSLSocketFactory getSocketFactory() {
            return socketFactory;
        }

        public static HostnameVerifier getHostnameVerifier() {
            return hostnameVerifier;
        }

    }
}
