/*
 * Puts a recording HTTP server in front of WeatherServer and points the app at it through the
 * sw.server property. The recorder logs each request URI and answers with a 307 to the same URI on
 * WeatherServer's port. Starting the app must produce the full set of SDK conf and collect
 * requests once. A second onCreate in the same process must produce none. After the saved init
 * time is moved back a day and TqtSdk.initialized is cleared, the full set must come again.
 */
package com.weibo.tqt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.sun.net.httpserver.HttpServer;
import com.weibo.sinaweather.AppRun;
import com.weibo.sinaweather.prefs.ConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import weatherserver.WeatherServer;

/** SWApp.initTqtSdk at the start: token, conf items and data collect reach the server, once a day. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TqtSdkInitTest {

    /**
     * The recorder's pool threads write this list while the test thread reads it, hence the
     * synchronized list; sdkRequests also locks on it while copying and clearing.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** The SDK's requests as the server got them, waiting up to 10 s for the last expected one (if any). */
    private List<String> sdkRequests(String last) throws InterruptedException {
        // String.valueOf gives the list's toString, so this is a substring search over all
        // recorded URIs; when last is null the loop does not wait at all.
        for (int i = 0; i < 100 && last != null && !String.valueOf(requests).contains(last); i++) {
            Thread.sleep(100);
        }
        List<String> sdk = new ArrayList<>();
        synchronized (requests) {
            for (String request : requests) {
                if (request.startsWith("/sdk/") || request.startsWith("/data/")) {
                    int item = request.indexOf("&item=");
                    // Keeps the path without its query, plus any item parameter from &item= to the
                    // end; for example /data/collect.php?a=1&item=daily becomes
                    // /data/collect.php&item=daily.
                    sdk.add(request.replaceAll("\\?.*", "") + (item < 0 ? "" : request.substring(item)));
                }
            }
            // Clearing under the same lock means each call returns only the requests recorded
            // since the previous call.
            requests.clear();
        }
        // Requests arrive from several threads in no fixed order, so they are sorted to compare
        // with the expected list, which is already in sorted order.
        Collections.sort(sdk);
        return sdk;
    }

    @Test
    public void dailyInitReachesServerOncePerDay() throws Exception {
        // Port 0 lets the system choose a free port for both servers.
        int port = WeatherServer.start(0).port();
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + port + exchange.getRequestURI());
            // Status 307 asks the client to repeat the same method at the Location URI; -1 means
            // the response has no body.
            exchange.sendResponseHeaders(307, -1);
            exchange.close();
        });
        recorder.setExecutor(Executors.newCachedThreadPool());
        recorder.start();
        System.setProperty("sw.server", "http://127.0.0.1:" + recorder.getAddress().getPort());
        List<String> expected = Arrays.asList("/data/collect.php", "/data/collect.php&item=daily",
                "/data/collect.php&item=launch", "/sdk/v3/conf", "/sdk/v3/epeius");

        AppRun run = AppRun.start("CN11010000000000");
        assertEquals(expected, sdkRequests("item=daily"));
        // After the first init, exactly two settings are expected, and the launch setting is
        // expected to point at the collect endpoint.
        assertEquals(2, TqtSdk.getInstance().settings.size());
        assertTrue(TqtSdk.getInstance().settings.get("launch").endsWith("/data/collect.php"));
        long stamp = ConfigPrefs.getLong(run.app, "SPKEY_LONG_ZEUS_SDK_INIT_TIME");

        // This is a second onCreate in the same process on the same day, so no SDK request may be
        // recorded within two seconds.
        run.app.onCreate();
        Thread.sleep(2000);
        assertEquals(Collections.emptyList(), sdkRequests(null));

        // the next day, in a new process
        ConfigPrefs.putLong(run.app, "SPKEY_LONG_ZEUS_SDK_INIT_TIME", stamp - 24 * 3600 * 1000L);
        // Both the stamp and the static flag are reset, so this run starts from the state a fresh
        // process would see.
        TqtSdk.initialized = false;
        run.app.onCreate();
        assertEquals(expected, sdkRequests("item=daily"));
        recorder.stop(0);
    }
}
