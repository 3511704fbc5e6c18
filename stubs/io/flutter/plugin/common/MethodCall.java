// Stand-in for Flutter's Android embedding (io.flutter.*), which no registry serves: only what this project calls.
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        // Accepts a null method, unlike Flutter.
        this.method = method;
        this.arguments = arguments;
    }
}
