// Plain stand-in for the engine's messenger: keeps the handler each MethodChannel sets (by channel name) and the
// calls the app sends to Flutter; invokeFromFlutter plays the Flutter side calling a method on a channel.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /** Calls sent to Flutter, each as {channel name, MethodCall}. */
    public final List<Object[]> sent = new ArrayList<>();

    /** Runs the channel's handler; returns the value it answered with, an error code, or null. */
    public Object invokeFromFlutter(String channel, String method, Object arguments) {
        Object[] answer = new Object[1];
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                answer[0] = result;
            }

            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = errorCode;
            }

            public void notImplemented() {
            }
        });
        return answer[0];
    }
}
