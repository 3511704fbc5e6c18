// Stand-in for Flutter's Android embedding (io.flutter.*), which no registry serves: only what this project calls.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugins.GeneratedPluginRegistrant;

/** Makes the engine, registers the app's plugins and attaches them to the engine and to itself. */
public class FlutterActivity extends Activity implements LifecycleOwner {
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private FlutterEngine flutterEngine;
    private FlutterPlugin.FlutterPluginBinding pluginBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes a bare engine and sets no content view, so nothing is drawn and no Dart runs,
        // unlike Flutter's FlutterActivity, which shows a FlutterView.
        flutterEngine = new FlutterEngine();
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(getApplicationContext(), flutterEngine.getDartExecutor());
        ActivityPluginBinding activityBinding = new ActivityPluginBinding(this, new HiddenLifecycleReference(lifecycle));
        for (FlutterPlugin plugin : flutterEngine.getPlugins()) {
            plugin.onAttachedToEngine(pluginBinding);
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        for (FlutterPlugin plugin : flutterEngine.getPlugins()) {
            // Always detaches through onDetachedFromActivity, even when the activity is recreated
            // for a configuration change, where Flutter calls the ForConfigChanges methods
            // instead.
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(pluginBinding);
        }
        super.onDestroy();
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
