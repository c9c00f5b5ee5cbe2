/*
 * Loads a bitmap resource and scales it, without filtering, to 40 by 56 units multiplied by
 * DisplayHelper's screenScale.
 */
package com.ixlavio.kinesis.helpermethods

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.ixlavio.kinesis.helperclasses.DisplayHelper

fun iconAtSize(c : Context, icon : Int) : Bitmap {

    var screenScale = DisplayHelper.instance.screenScale
    val d = c.resources.getDrawable(icon) as BitmapDrawable
    val baseBitmap = d.bitmap
    // E.g. a scale of 2 gives 80 by 112 pixels, and fractions are truncated; the cast needs the
    // resource to be a BitmapDrawable.
    val iconWidth: Int = (40 * screenScale).toInt()
    val iconHeight: Int = (56 * screenScale).toInt()
    return Bitmap.createScaledBitmap(baseBitmap, iconWidth, iconHeight, false)
}
