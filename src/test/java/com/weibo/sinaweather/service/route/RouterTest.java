/*
 * Checks under Robolectric that Router.fromUrl sends http and https URLs, whatever the case of the
 * scheme, to WebActivity, and sends every other input, null included, to FallbackRouteHandler with
 * no uri. It also checks how dispatch starts activities. The started intent is expected to carry
 * the URL and the caller's extras, and to appear only after the main looper runs.
 * FLAG_ACTIVITY_NEW_TASK is expected only when dispatching from the Application, and a fallback
 * route is expected to start nothing.
 */
package com.weibo.sinaweather.service.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.weibo.sinaweather.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouterTest {

    @Test
    public void onlyWebUrlsRouteToWebActivity() {
        assertEquals(WebActivity.class, Router.fromUrl("https://forecast.example/a").targetClass);
        // An upper-case scheme must still count as web, so the scheme check is expected to ignore
        // case.
        assertEquals(WebActivity.class, Router.fromUrl("HTTP://forecast.example/a").targetClass);
        // Each of these inputs, null and the empty string included, must fall back and carry no
        // uri, so a URL without a web scheme is never handed on.
        for (String url : new String[] {null, "", "tel:10086", "sinaweather://city", "no scheme"}) {
            RouteRequest request = Router.fromUrl(url);
            assertEquals(FallbackRouteHandler.class, request.targetClass);
            assertNull(request.uri);
        }
    }

    @Test
    public void dispatchStartsWebActivityWithUrlAndExtras() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("web_title", "天气预警");
        Router.fromUrl("https://forecast.example/w").setExtras(extras).dispatch(activity);
        // Nothing has started yet because the start is deferred to the main looper; the intent
        // appears only after idle() runs the queued work.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://forecast.example/w", started.getStringExtra("web_uri"));
        assertEquals("天气预警", started.getStringExtra("web_title"));
        // When started from an Activity, the intent must not ask for a new task.
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        Application app = RuntimeEnvironment.getApplication();
        // An Application context has no task of its own, and Android needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity from a non-activity context, so the flag must be set here.
        Router.fromUrl("https://forecast.example/w").dispatch(app);
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // The fallback route for a tel: URL must leave nothing started on the activity, even after
        // the looper drains.
        Router.fromUrl("tel:10086").dispatch(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
