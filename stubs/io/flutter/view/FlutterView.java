/*
 * Stand-in for the Flutter engine's view (io.flutter.view.FlutterView; not served here). A plain
 * View with no Dart side: it keeps the channel handlers the app registers on it, and a run may call
 * them as the Dart side would (listen, cancel, invokeMethod).
 */
package io.flutter.view;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.graphics.Color;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FlutterView extends View implements BinaryMessenger {

    public final String route;
    public final Lifecycle lifecycle;
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();

    public FlutterView(Activity activity, Lifecycle lifecycle, String route) {
        super(activity);
        this.lifecycle = lifecycle;
        this.route = route;
    }

    public void enableTransparentBackground() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodHandlers.remove(channel);
        } else {
            methodHandlers.put(channel, handler);
        }
    }

    /**
     * The Dart side starts listening on an event channel. Returns false when nothing is registered
     * under that name.
     */
    public boolean listen(String channel, Object arguments, EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onListen(arguments, sink);
        return true;
    }

    /**
     * The Dart side stops listening on an event channel.
     */
    public boolean cancel(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onCancel(arguments);
        return true;
    }

    /**
     * The Dart side invokes a method on a method channel. Returns false when nothing is registered
     * under that name.
     */
    public boolean invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
        return true;
    }
}
