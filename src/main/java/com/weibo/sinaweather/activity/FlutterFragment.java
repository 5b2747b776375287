/*
 * Hosts a transparent Flutter view in a frame that slides vertically like a bottom sheet. The
 * frame starts translated below its own measured height plus topOffset, and scrollBy moves it
 * between 0 (fully shown) and that hidden limit. sendCityData sends the city's weather, optional
 * rain data and name to Flutter as JSON over an event channel. On the same view it installs a
 * method channel through which Flutter reports scroll lock, card size and edit taps. onCreateView
 * must run before sendCityData, setTopOffset or the offset getters, since they use the view or
 * frame it creates.
 */
package com.weibo.sinaweather.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.weibo.sinaweather.R;
import com.weibo.sinaweather.data.model2.WeatherCache;
import com.weibo.sinaweather.service.stat.UmengTracker;
import com.weibo.sinaweather.util.Navigator;

import io.flutter.facade.Flutter;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import java.util.HashMap;

public final class FlutterFragment extends Fragment {

    public WeatherCache cityData;
    private FlutterView flutterView;
    public FrameLayout container;
    private EventChannel.EventSink citySink;
    private MethodChannel scrollStateChannel;
    /**
     * Set from Flutter's pageScrollNotifyAndroid call to the inverse of the boolean it sends.
     */
    public boolean scrollLocked = false;
    /**
     * Extra distance added to the frame's measured height to form the hidden translation limit.
     */
    public int topOffset = 0;
    public int cardWidgetSize;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = (FrameLayout) inflater.inflate(R.layout.flutter_fragment_layout, container, false);
        flutterView = Flutter.createView(
                (Activity) inflater.getContext(),
                getLifecycle(),
                "rout"
        );
        flutterView.enableTransparentBackground();
        this.container.addView(flutterView);
        // Runs only on the first layout, once the measured height is known, then removes itself so
        // later layouts do not push the frame back down.
        this.container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // Start fully hidden below the visible area
                FlutterFragment.this.container.setTranslationY(FlutterFragment.this.container.getMeasuredHeight() + topOffset);
                FlutterFragment.this.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        return this.container;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    public final void setTopOffset(int offset) {
        // Checks whether the frame sat at or past the old hidden limit before topOffset changes;
        // only then is it moved to the new limit, so a partly shown sheet keeps its position.
        boolean hidden = container.getTranslationY() >= container.getHeight() + topOffset;
        topOffset = offset;
        if (hidden) {
            container.setTranslationY(container.getMeasuredHeight() + topOffset);
        }
    }

    public final void sendCityData(WeatherCache cityData) {
        if (cityData == null)
            return;
        this.cityData = cityData;
        final HashMap<String, Object> args = new HashMap<>();
        args.put("SWNativePostToFlutterCityDataKey", this.cityData.weather);
        if (this.cityData.vicinity != null)
            args.put("SWNativePostToFlutterRainDataKey", this.cityData.vicinity);
        args.put("SWNativePostToFlutterLocateNameKey", this.cityData.city);
        // The first call creates the event channel, and the payload is delivered only when Flutter
        // starts listening, using the args captured from that call. Later calls send straight
        // through the stored sink.
        if (this.citySink == null) {
            EventChannel citychannel =
                    new EventChannel(flutterView, "com.weibo.sinaweather/citydata_send");
            citychannel.setStreamHandler(
                    new EventChannel.StreamHandler() {
                        @Override
                        public final void onListen(Object o, EventChannel.EventSink events) {
                            citySink = events;
                            citySink.success(new com.google.gson.Gson().toJson(args));
                        }

                        @Override
                        public final void onCancel(Object o) {
                        }
                    }
            );
        } else {
            citySink.success(new com.google.gson.Gson().toJson(args));
        }
        // The method channel is created once, but its handler is set again on each call.
        if (scrollStateChannel == null)
            scrollStateChannel = new MethodChannel(flutterView, "com.weibo.sinaweather/scrollstate_get");
        scrollStateChannel.setMethodCallHandler(this::onMethodCall);
    }

    private void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        if (methodCall.method.equals("pageScrollNotifyAndroid")) {
            scrollLocked = !(boolean) methodCall.arguments;
        } else if (methodCall.method.equals("getCardWidgetSize")) {
            cardWidgetSize = (int) methodCall.arguments;
        }else if (methodCall.method.equals("editButtonClick")) {
            UmengTracker.trackEvent("S110401", "DEFAULT");
            // Uses the city code from the most recent sendCityData call.
            Navigator.openCardManager(getActivity(), cityData.cityCode);
        }
    }

    public final void scrollBy(float delta) {
        float offset;
        if (container != null) {
            // Example: measured height 800 and topOffset 100 give a limit of 900. Translation 850
            // plus delta 100 is 950, clamped to 900; 850 plus delta -900 is -50, clamped to 0.
            offset = container.getTranslationY() + delta;
            if (offset > container.getMeasuredHeight() + topOffset) {
                offset = container.getMeasuredHeight() + topOffset;
            } else if (offset < 0) {
                offset = 0;
            }
            offset = offset > 0 ? offset : 0;
            container.setTranslationY(offset);
        }
    }

    public final float getScrollOffset() {
        return Math.abs(container.getTranslationY());
    }

    public final float getRemainingHeight() {
        // Distance left before the hidden limit, e.g. 800 + 100 - 300 = 600.
        return container.getMeasuredHeight() + topOffset - Math.abs(container.getTranslationY());
    }

    public final float getScrollProgress() {
        // Returns 0 while the frame has not been measured.
        if (container.getMeasuredHeight() == 0)
            return 0;
        // Translation as a share of the hidden limit: 0 when fully shown, 1 when fully hidden,
        // e.g. 450 / (800 + 100) = 0.5.
        return container.getTranslationY() / (container.getMeasuredHeight() + topOffset);
    }
}
