// Stand-in for Flutter's Android embedding (io.flutter.*), which no registry serves: only what this project calls.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private final BinaryMessenger dartExecutor = new BinaryMessenger();
    private final List<FlutterPlugin> plugins = new ArrayList<>();

    /** The plugins that GeneratedPluginRegistrant added. */
    public List<FlutterPlugin> getPlugins() {
        // Plain list; Flutter's registry attaches each plugin when added.
        return plugins;
    }

    /** The messenger between the plugins and the Dart side. */
    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }
}
