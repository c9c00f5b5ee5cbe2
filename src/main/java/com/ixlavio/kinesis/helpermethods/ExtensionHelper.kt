/*
 * Receiver forms that only forward to the same-named top-level helpers, passing the receiver as
 * their first argument. Each returns whatever that helper returns.
 */
package com.ixlavio.kinesis.helpermethods

import android.app.Activity
import android.content.Context
import java.util.Date

// Receiver forms of the helpers, for callers that write them as extensions.

fun Context.showAlert(header: Int, body: Int) = showAlert(this, header, body)

/**
 * This one needs an Activity, not just a Context.
 */
fun Activity.checkCamera() = checkCamera(this)

fun String.isValidEmailAddress() = isValidEmailAddress(this)

fun HashMap<String, String>.getPostDataString() = getPostDataString(this)

fun HashMap<String, String>.getPostJSONString() = getPostJSONString(this)

fun Date.datetimeToReadableString(context: Context) = datetimeToReadableString(this, context)

fun Int.shortTitleForEvent() = shortTitleForEvent(this)
