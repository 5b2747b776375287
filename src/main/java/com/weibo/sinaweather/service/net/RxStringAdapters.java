package com.weibo.sinaweather.service.net;

import com.weibo.sinaweather.util.InflateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

/**
 * Some common Adapters to get a String from an {@link ResponseBody}
 */
public final class RxStringAdapters {

    /**
     * Adapter to get a String from an {@link ResponseBody}
     * @return adapter which takes the {@link ResponseBody#bytes()}, converts it to a string and returns a string
     * observable
     */
    public static ObservableTransformer<ResponseBody, String> bodyAdapter() {
        return upstream -> adaptBody(upstream);
    }

    /**
     * Both adapters apply the same Schedulers.io() step before mapping; they differ only in how a
     * ResponseBody becomes a String.
     */
    private static ObservableSource<String> adaptBody(Observable<ResponseBody> upstream) {
        return upstream
                .subscribeOn(Schedulers.io())
                .map((Function<ResponseBody, String>) body -> {
                    return readBody(body);
                });
    }

    /**
     * The body goes through InflateUtils.inflateToString, so it is decoded by that helper rather
     * than read as plain text.
     */
    private static String readBody(ResponseBody body) throws Exception {
        return InflateUtils.inflateToString(body.bytes());
    }

    private static ObservableSource<String> adaptToString(Observable<ResponseBody> upstream) {
        return upstream
                .subscribeOn(Schedulers.io())
                .map((Function<ResponseBody, String>) body -> {
                    // Reads the body content as text, which also closes the body.
                    return body.string();
                });
    }

    /**
     * Adapter to get a String from an {@link ResponseBody}
     * @return adapter returns a string observable
     */
    public static ObservableTransformer<ResponseBody, String> toStringAdapter() {
        return upstream -> adaptToString(upstream);
    }
}
