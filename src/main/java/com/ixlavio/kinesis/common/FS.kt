package com.ixlavio.kinesis.common

import android.content.Context
import android.view.View

/**
 * Session recording hooks: views are tagged with a recording class (fs-unmask, fs-mask,
 * fs-exclude) and named events are recorded with their properties. Both go to the log.
 */
object FS {
    @JvmStatic
    fun addClass(view: View, className: String) {
        LoggingService.sharedService.Log("FS class $className: $view")
    }

    @JvmStatic
    fun event(context: Context, name: String, properties: Map<String, *>) {
        LoggingService.sharedService.Log("FS event $name: $properties")
    }
}
