/*
 * Starts the app through AppRun against a RecordingServer and waits for the launch stat request.
 * It then checks the request's type, product version and pid, and checks that its sign parameter
 * equals RequestUtils.sign computed over the other query parameters.
 */
package com.weibo.sinaweather.service.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;

import com.weibo.sinaweather.AppRun;
import com.weibo.sinaweather.service.RecordingServer;
import com.weibo.sinaweather.util.RequestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StatsReporterTest {

    @Test
    public void launchReportReachesStatsServerSigned() throws Exception {
        RecordingServer server = RecordingServer.startFor();
        AppRun.start("CN11010000000000");
        String report = null;
        // Polls the recorded request lines every 100 ms, at most 100 times (about ten seconds),
        // for the first GET to the stat path.
        for (int i = 0; i < 100 && report == null; i++) {
            report = server.requests.stream().filter(r -> r.startsWith("GET /app/overall/stat.php?")).findFirst().orElse(null);
            Thread.sleep(100);
        }
        assertNotNull(report);
        // The recorded line starts with the method, so its second space-separated part is the path
        // with its query; prefixing a scheme and host lets Uri parse the parameters.
        Uri uri = Uri.parse("http://stats" + report.split(" ")[1]);
        HashMap<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        assertEquals("tqt_launch", params.get("t"));
        assertEquals("1.059", params.get("pv"));
        assertEquals("free", params.get("pid"));
        // sign is removed before re-signing because the signature covers only the remaining
        // parameters.
        String sign = params.remove("sign");
        assertEquals(RequestUtils.sign(params), sign);
    }
}
