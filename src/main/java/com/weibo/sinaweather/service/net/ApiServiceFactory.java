package com.weibo.sinaweather.service.net;

import c.a.a.h;
import c.e;
import c.n;

public final class ApiServiceFactory {
    public static <T> T create(String baseUrl, e.a_2 callFactory, Class<T> clazz) {
        n.a_2 builder = new n.a_2()
                .a(baseUrl)
                .a(HttpClientFactory.getClient())
                .a(new h());
        // A null callFactory is skipped, so only the shared client and h are configured.
        if (callFactory != null) {
            builder.a(callFactory);
        }
        return builder.a()
                .a(clazz);
    }
}
