/*
 * Download failure that carries a numeric code, such as 204 or 205 from DownloadTask.
 */
package com.weibo.sinaweather.service.download;

public class DownloadException extends Exception {

    private int code;

    DownloadException(String msg, int code) {
        super(msg);
        this.code = code;
    }
}
