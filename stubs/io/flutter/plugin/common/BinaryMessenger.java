// Stand-in for Flutter's Android embedding (io.flutter.*), which no registry serves: only what this project calls.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Joins each channel name to the handler its plugin set on it; the public calls play the Dart side. */
public class BinaryMessenger {
    /**
     * Flutter's BinaryMessenger is an interface passing encoded byte messages; here channel names
     * map straight to handlers, with no codec.
     */
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, List<MethodCall>> received = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    void receive(String channel, MethodCall call) {
        received(channel).add(call);
    }

    /** Dart calls a method on a channel; the reply is filled in when the plugin answers. */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** Dart listens on an event channel: what the plugin sends to the sink lands in the list. */
    public List<Object> listen(String channel) {
        List<Object> events = new ArrayList<>();
        streamHandlers.get(channel).onListen(null, events::add);
        return events;
    }

    /** The calls that plugins invoked on the Dart side of a channel. */
    public List<MethodCall> received(String channel) {
        return received.computeIfAbsent(channel, name -> new ArrayList<>());
    }

    public static final class Reply implements MethodChannel.Result {
        /** "success", "error" or "not implemented"; null while the plugin has not answered. */
        public String kind;
        public Object value;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            value = errorCode + ": " + errorMessage;
        }

        @Override
        public void notImplemented() {
            kind = "not implemented";
        }

        @Override
        public String toString() {
            return kind == null ? "no reply" : "success".equals(kind) ? String.valueOf(value) : kind + (value == null ? "" : " " + value);
        }
    }
}
