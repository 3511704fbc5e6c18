// Stand-in for Flutter's Android embedding (io.flutter.*), which no registry serves: only what this project calls.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;

public final class ActivityPluginBinding {
    private final Activity activity;
    private final HiddenLifecycleReference lifecycle;

    public ActivityPluginBinding(Activity activity, HiddenLifecycleReference lifecycle) {
        this.activity = activity;
        this.lifecycle = lifecycle;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Flutter hands the lifecycle on as an Object, to be cast to HiddenLifecycleReference. */
    public Object getLifecycle() {
        return lifecycle;
    }
}
