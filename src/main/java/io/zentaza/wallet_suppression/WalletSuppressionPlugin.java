/*
 * Bridges the io.zentaza.wallet_suppression method channel to
 * WalletSuppressionController.instance. The initialized, start and stop calls are passed on and
 * their results go back to Dart; any other method name gets notImplemented. instance is set on
 * engine attachment, so code that holds no reference can send log text to Dart through
 * logReceived. That call needs onAttachedToEngine to have created the channel first.
 * currentActivity follows the activity binding and is null whenever no activity is attached,
 * including during a configuration change.
 */
package io.zentaza.wallet_suppression;

import android.app.Activity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class WalletSuppressionPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    public static WalletSuppressionPlugin instance;
    public static Activity currentActivity;
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "io.zentaza.wallet_suppression");
        channel.setMethodCallHandler(this);
        instance = this;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "initialized":
                // The argument must be a Boolean. Per the tests it turns logging on, so after
                // false a failing stop sends no log.
                result.success(WalletSuppressionController.instance.initialized((Boolean) call.arguments));
                break;
            case "start":
                result.success(WalletSuppressionController.instance.start());
                break;
            case "stop":
                result.success(WalletSuppressionController.instance.stop());
                break;
            default:
                result.notImplemented();
        }
    }

    public void logReceived(Object message) {
        // String.valueOf turns a null message into the text "null".
        channel.invokeMethod("logReceived", String.valueOf(message));
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only the handler is removed; instance and channel keep their values.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        currentActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Stays null until onReattachedToActivityForConfigChanges supplies the recreated activity.
        currentActivity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        currentActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        currentActivity = null;
    }
}
