package com.weibo.sinaweather.service.net;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class ApiServiceFactory {
    public static <T> T create(String baseUrl, Converter.Factory callFactory, Class<T> clazz) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(HttpClientFactory.getClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        // A null callFactory is skipped, so only the shared client and the RxJava 2 adapter are configured.
        if (callFactory != null) {
            builder.addConverterFactory(callFactory);
        }
        return builder.build()
                .create(clazz);
    }
}
