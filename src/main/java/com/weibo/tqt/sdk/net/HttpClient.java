/*
 * Fetches a URL and returns its status code and body as an HttpResponse.
 */
package com.weibo.tqt.sdk.net;

public interface HttpClient {
    HttpResponse request(String url) throws Exception;
}
