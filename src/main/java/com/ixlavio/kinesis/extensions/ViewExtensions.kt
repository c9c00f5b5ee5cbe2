/*
 * Extension functions that pass a view to FS.addClass with one of three class strings, or send a
 * "Button" event through FS.event carrying a screen name from AnalyticsHelper and a text value.
 */
package com.ixlavio.kinesis.extensions

import android.view.View
import android.widget.Button
import android.widget.TextView

import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper

fun View.fsShow(){
    FS.addClass(
        this,
        "fs-unmask"
    )
}

fun View.fsHide(){
    FS.addClass(
        this,
        "fs-mask"
    )
}

fun View.fsExclude(){
    FS.addClass(
        this,
        "fs-exclude"
    )
}


/**
 * The event text is the given text if present, else the view's own text when it is a TextView,
 * else "TEXT_NEEDED". Views that are neither TextViews nor Buttons can only send the given text or
 * that placeholder.
 */
fun View.fsSend(fragment: Fragments, text: String? = null){
    if(this is TextView){
        FS.event(this@fsSend.context,"Button",
            mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragment),
                "Text" to (text ?: this.text ?: "TEXT_NEEDED") ))}
    else if (this is Button){
        FS.event(this@fsSend.context,"Button",
            mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragment),
                "Text" to (text ?: this.text ?: "TEXT_NEEDED") ))
    }else{
        FS.event(this@fsSend.context,"Button",
            mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragment),
                "Text" to (text ?: "TEXT_NEEDED") ))
    }
}
