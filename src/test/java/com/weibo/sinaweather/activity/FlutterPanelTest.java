/*
 * Drives the main screen's Flutter panel under Robolectric. It records the city data the panel
 * receives on an event channel, drags the panel open and closed with synthetic touches, and
 * reports the Flutter page's scroll state over a method channel. It then presses the edit button
 * through the same channel. The card list is written into Flutter's shared preferences before that
 * press, so the card manager screen it opens can be checked against it. Returning a result from
 * that screen must resend the same city data. drag() replays a finger gesture and then settles the
 * app, so each assertion sees a finished layout.
 */
package com.weibo.sinaweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weibo.sinaweather.AppRun;
import com.weibo.sinaweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.flutter.view.FlutterView;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FlutterPanelTest {

    /**
     * CITY_DATA is listened to for payloads pushed to the panel; SCROLL_STATE is the channel the
     * test invokes the panel's calls on.
     */
    private static final String CITY_DATA = "com.weibo.sinaweather/citydata_send";
    private static final String SCROLL_STATE = "com.weibo.sinaweather/scrollstate_get";

    @Test
    public void panelGetsTheCityDragsUpAndItsEditButtonOpensTheCardManager() throws Exception {
        AppRun run = AppRun.start("CN11010000000000");
        Activity main = run.current();
        run.settle(main);
        FlutterFragment panel = (FlutterFragment) ((MainActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.main_container);
        FlutterView flutter = (FlutterView) panel.container.getChildAt(0);

        List<String> sent = new ArrayList<>();
        // The listen call must succeed. Each event pushed on the channel is appended to sent, so
        // sent.get(0) is the first city payload and any later entry is a resend.
        assertTrue(flutter.listen(CITY_DATA, null, event -> sent.add((String) event)));
        JsonObject city = new JsonParser().parse(sent.get(0)).getAsJsonObject();
        // The payload is a JSON object whose SWNativePostToFlutterCityDataKey member carries
        // city_code.
        assertEquals("CN11010000000000", city.getAsJsonObject("SWNativePostToFlutterCityDataKey").get("city_code").getAsString());

        View blurMask = main.findViewById(R.id.blur_mask);
        assertEquals(View.INVISIBLE, blurMask.getVisibility());
        // Dragging from y=420 up to y=80 must leave the panel at translation 0 with the blur mask
        // shown behind it.
        drag(run, main, 420, 80);
        assertEquals(0f, panel.container.getTranslationY(), 0.01f);
        assertEquals(View.VISIBLE, blurMask.getVisibility());

        // While the page reports false, a downward drag from 100 to 420 leaves the panel open.
        // After it reports true, the same drag moves the panel down by exactly its height plus
        // topOffset and hides the mask again.
        flutter.invokeMethod(SCROLL_STATE, "pageScrollNotifyAndroid", false, null);
        drag(run, main, 100, 420);
        assertEquals(0f, panel.container.getTranslationY(), 0.01f);
        flutter.invokeMethod(SCROLL_STATE, "pageScrollNotifyAndroid", true, null);
        drag(run, main, 100, 420);
        assertEquals(panel.container.getHeight() + panel.topOffset, panel.container.getTranslationY(), 0f);
        assertEquals(View.INVISIBLE, blurMask.getVisibility());

        // The three card titles are serialized with Java object serialization. The Base64 of those
        // bytes follows the prefix below, and the card manager must then list the same titles, in
        // the same order, under its heading.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new ArrayList<>(Arrays.asList("今明天气", "24小时预报", "15日预报")));
        }
        // the Flutter shared_preferences plugin stores a list behind its 40-character list prefix
        main.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.sp_key_card_list", "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu"
                        + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
        // editButtonClick must start CardManagerActivity for result with request code 201 and the
        // current city code as extra. run.follow then launches that intent so the new screen's
        // texts can be read.
        flutter.invokeMethod(SCROLL_STATE, "editButtonClick", null, null);
        IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CardManagerActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(201, edit.requestCode);
        assertEquals("CN11010000000000", edit.intent.getStringExtra("intent.sw.extra.CITY_CODE"));
        Activity cards = run.follow(edit.intent);
        assertEquals(Arrays.asList("卡片管理", "今明天气", "24小时预报", "15日预报"),
                AppRun.texts(cards.getWindow().getDecorView()));

        // A RESULT_OK for the card manager's intent must push exactly one more city payload, equal
        // to the first one sent.
        int before = sent.size();
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals(before + 1, sent.size());
        assertEquals(sent.get(0), sent.get(before));
    }

    /**
     * Sends one DOWN at fromY, then ten MOVE events 16 ms apart, each a tenth of the way to toY,
     * then an UP at toY 200 ms after DOWN, with x fixed at 160. For example, 420 to 80 moves
     * through 386, 352, …, 80. The settle call afterwards lets the panel finish moving before
     * callers assert.
     */
    private static void drag(AppRun run, Activity main, int fromY, int toY) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            main.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, 160,
                    fromY + (toY - fromY) * i / 10f, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 160, toY, 0));
        run.settle(main);
    }
}
