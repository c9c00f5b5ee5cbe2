/*
 * Builds one StreetViewView per platform view that Flutter requests, decoding the creation
 * arguments with the standard message codec.
 */
package dev.flutter.example

import android.content.Context

import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class StreetViewFactory : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // A non-string argument, including null, throws here.
        val creationParams: String = args as String
        return StreetViewView(context, viewId, creationParams)
    }
}
