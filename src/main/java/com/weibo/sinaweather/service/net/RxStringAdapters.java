package com.weibo.sinaweather.service.net;

import com.weibo.sinaweather.util.InflateUtils;

import io.a.d.e;
import io.a.f_2;
import io.a.i_2;
import io.a.j;

import okhttp3.ad;

/**
 * Some common Adapters to get a String from an {@link ad}
 */
public final class RxStringAdapters {

    /**
     * Adapter to get a String from an {@link ad}
     * @return adapter which takes the {@link ad#d()}, converts it to a string and returns a string
     * observable
     */
    public static j<ad, String> bodyAdapter() {
        return single -> adaptBody(single);
    }

    /**
     * Both adapters apply the same io.a.h.a_2.b() step before mapping; they differ only in how an
     * ad becomes a String.
     */
    private static i_2 adaptBody(f_2 single) {
        return single
                .b(io.a.h.a_2.b())
                .a((e<ad, String>) body -> {
                    return readBody(body);
                });
    }

    /**
     * The body goes through InflateUtils.inflateToString, so it is decoded by that helper rather
     * than read as plain text.
     */
    private static String readBody(ad body) throws Exception {
        return InflateUtils.inflateToString(body.d());
    }

    private static i_2 adaptToString(f_2 single) {
        return single
                .b(io.a.h.a_2.b())
                .a((e<ad, String>) body -> {
                    // Converts the ad object itself with toString(), not its body content.
                    return body.toString();
                });
    }

    /**
     * Adapter to get a String from an {@link ad}
     * @return adapter returns a string observable
     */
    public static j<ad, String> toStringAdapter() {
        return single -> adaptToString(single);
    }
}
