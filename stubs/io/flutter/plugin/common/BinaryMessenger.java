/*
 * Stand-in for the Flutter engine's messenger (io.flutter.plugin.common.BinaryMessenger; not
 * served here): where the channels register their handlers under the channel name.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
