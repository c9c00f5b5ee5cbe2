/*
 * Caches the pixel metrics of an Activity's default display and derives layout sizes from them.
 * updateDisplaySettings must run before the values are read; until then every field is zero and
 * both scaling methods return 0.
 */
package com.ixlavio.kinesis.helperclasses

import android.app.Activity
import android.util.DisplayMetrics

class DisplayHelper {

    var screenInitialised = false
    var screenScale: Float = 0F
    var screenWidth = 0
    var halfScreenWidth = 0
    var screenHeight = 0
    var margin = 0
    var dialWidth = 0

    companion object {
        @JvmField val instance: DisplayHelper = DisplayHelper()
        fun getInstance(): DisplayHelper {
            return instance
        }
    }

    fun updateDisplaySettings(c: Activity) {
        val metrics = DisplayMetrics()
        c.windowManager.defaultDisplay.getMetrics(metrics)
        screenScale = metrics.density
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        // For example, a width of 1080 gives a margin of 43 (43.2 truncated), a half width of 540
        // and a dial width of 360.
        margin  = (screenWidth * 0.04F).toInt()
        halfScreenWidth = (screenWidth * 0.5F).toInt()
        dialWidth = (screenWidth/3)
        screenInitialised = true
    }

    /**
     * Multiplies by display density and truncates toward zero; scaled computes the same result.
     */
    fun scaleIt(theValueToScale: Int): Int {
        return (theValueToScale * screenScale).toInt()
    }

    fun scaled(theValueToScale: Int): Int {
        return (theValueToScale * this.screenScale).toInt()
    }

}
