/*
 * Holds one HTTP reply as HttpFetcher builds it: the status code and the raw body bytes.
 */
package com.weibo.tqt.sdk.net;

public final class HttpResponse {
    public final int statusCode;
    public final byte[] body;

    public HttpResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
