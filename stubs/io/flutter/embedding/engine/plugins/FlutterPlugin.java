// Plain stand-in for a Flutter plugin and what it is handed when attached to an engine.
package io.flutter.embedding.engine.plugins;

import io.flutter.plugin.platform.PlatformViewRegistry;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {
        private final PlatformViewRegistry platformViewRegistry;

        public FlutterPluginBinding(PlatformViewRegistry platformViewRegistry) {
            this.platformViewRegistry = platformViewRegistry;
        }

        public PlatformViewRegistry getPlatformViewRegistry() {
            return platformViewRegistry;
        }
    }
}
