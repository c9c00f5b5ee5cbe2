/*
 * Registers a factory with the Flutter engine so Dart code can embed native Street View panoramas
 * under the view type "StreetView".
 */
package dev.flutter.example

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding

class PlatformViewPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        binding
            .platformViewRegistry
            .registerViewFactory("StreetView", StreetViewFactory())
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {}
}
