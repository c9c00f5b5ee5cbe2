/*
 * Treats an empty, non-null error as no error, clearing the message while still placing the given
 * icon as the right-hand drawable.
 */
package com.ixlavio.kinesis.customcomponents

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.EditText

class ErrorlessEditText : EditText {

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}


    override fun setError(error: CharSequence?, icon: Drawable?) {
        if (error != null && error.length == 0) {
            super.setError(null, icon)
            // Replaces all four compound drawables, so only the right one survives.
            setCompoundDrawables(null, null, icon, null)
        } else {
            super.setError(error, icon)
            setCompoundDrawables(null, null, icon, null)
        }
    }
}
