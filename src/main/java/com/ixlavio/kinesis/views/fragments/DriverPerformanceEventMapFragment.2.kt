package com.ixlavio.kinesis.views.fragments

import android.view.View
import android.view.ViewTreeObserver

/**
 * Runs f once, at the first layout pass where both dimensions are non-zero, then stops listening.
 */
fun View.afterMeasured(f: View.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}
