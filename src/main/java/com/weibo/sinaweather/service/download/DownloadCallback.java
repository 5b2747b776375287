/*
 * Empty marker type for the listener objects that the dispatcher stores per task key.
 */
package com.weibo.sinaweather.service.download;

public interface DownloadCallback {
}
