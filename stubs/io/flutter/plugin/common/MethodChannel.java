/*
 * Stand-in for the Flutter engine's method channel (io.flutter.plugin.common.MethodChannel; not
 * served here): named method calls from Dart to the native side.
 */
package io.flutter.plugin.common;

public final class MethodChannel {

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * The answer to a call, handed to the Dart side.
     */
    public interface Result {
        void success(Object result);
    }
}
