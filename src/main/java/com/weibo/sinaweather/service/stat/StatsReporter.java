/*
 * Builds one launch report as signed query parameters, partly taken from DeviceInfo and the OS
 * release, and sends it with a blocking call on the shared HTTP client.
 */
package com.weibo.sinaweather.service.stat;

import android.net.Uri;
import android.os.Build;

import com.weibo.sinaweather.SWApp;
import com.weibo.sinaweather.service.net.HttpClientFactory;
import com.weibo.sinaweather.util.DeviceInfo;
import com.weibo.sinaweather.util.RequestUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;

/**
 * 上报启动.
 */
public final class StatsReporter implements Runnable {

    @Override
    public final void run() {
        HashMap<String, String> params = new HashMap<>();
        params.put("t", "tqt_launch");
        params.put("role", "sw");
        params.put("api_key", "YOUR_API_KEY");
        params.put("device", DeviceInfo.getDeviceModel());
        params.put("pd", "tq");
        params.put("pid", DeviceInfo.getPid(SWApp.getAppContext()));
        params.put("pt", "5010");
        params.put("pv", "1.059");
        params.put("sv", Build.VERSION.RELEASE);
        params.put("uid", DeviceInfo.getImei(SWApp.getAppContext()));
        // sign receives the map before its own key is put, so it is given every other parameter
        // but not itself.
        params.put("sign", RequestUtils.sign(params));

        String url = RequestUtils.buildUrl(Uri.parse("https://weather-stats.example/app/overall/stat.php"), params);

        Request request = new Request.Builder().url(url).build();

        try {
            // execute() blocks the calling thread until a response arrives, and Android rejects
            // network calls on the main thread, so run belongs on a background thread. An
            // IOException is printed and the report is lost.
            HttpClientFactory.getClient().newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
