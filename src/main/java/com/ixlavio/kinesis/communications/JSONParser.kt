/*
 * Top-level helpers read one field from an org.json JSONObject by name, or from a JSONArray by
 * index, and return a fixed fallback instead of throwing. Each overload catches JSONException, so
 * a missing or wrong-typed value never reaches the caller as an exception. The fallbacks are -1
 * for numbers, false for booleans, null for objects, an empty JSONArray for arrays and an empty
 * string for strings. JInt on an object is the one exception: it returns 0 when the key is absent.
 */
package com.ixlavio.kinesis.communications

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Array overloads skip the has() check because org.json throws JSONException for an index out of
 * range, and that exception is caught here.
 */
fun JFloat(theJO: JSONArray, thefield: Int): Float {
    return try {
        theJO.getDouble(thefield).toFloat()
    } catch (e: JSONException) {
        -1f
    }
}

fun JDouble(theJO: JSONObject, thefield: String): Double {
    return if (theJO.has(thefield)) {
        try {
            theJO.getDouble(thefield)
        } catch (jse: JSONException) {
            -1.0
        }
    } else -1.0
}

fun JFloat(theJO: JSONObject, thefield: String): Float {
    return if (theJO.has(thefield)) {
        try {
            theJO.getDouble(thefield).toFloat()
        } catch (jse: JSONException) {
            -1f
        }
    } else -1f
}

fun JLong(theJO: JSONObject, thefield: String): Long {
    return if (theJO.has(thefield)) {
        try {
            theJO.getLong(thefield)
        } catch (jse: JSONException) {
            -1
        }
    } else -1
}

fun JBool(theJO: JSONObject, thefield: String): Boolean {
    return if (theJO.has(thefield)) {
        try {
            theJO.getBoolean(thefield)
        } catch (jse: JSONException) {
            false
        }
    } else false
}

/**
 * Reads the field as an integer and compares it with 1, so 1 gives true, while 0, 2 or a value
 * that cannot be read as an int all give false.
 */
fun JBoolfromnt(theJO: JSONObject, thefield: String): Boolean {
    return if (theJO.has(thefield)) {
        try {
            theJO.getInt(thefield) == 1
        } catch (jse: JSONException) {
            false
        }
    } else false
}

fun JObject(theJO: JSONObject, thefield: String): JSONObject? {
    return if (theJO.has(thefield)) {
        try {

            theJO.getJSONObject(thefield)
        } catch (jse: JSONException) {
            null
        }
    } else null

}

fun JObject(theJO: JSONArray, theKey: Int): JSONObject? {
    return try {
        theJO.getJSONObject(theKey)
    } catch (jse: JSONException) {
        null
    }

}

/**
 * Returns a new empty array rather than null, so callers can take length() or loop over the result
 * without a null check.
 */
fun JArray(theJO: JSONObject, thefield: String): JSONArray {
    return if (theJO.has(thefield)) {
        var ja: JSONArray
        ja = try {
            theJO.getJSONArray(thefield)
        } catch (jse: JSONException) {
            JSONArray()
        }
        ja
    } else {
        JSONArray()
    }
}

fun JArray(theJO: JSONArray, thefield: Int): JSONArray {
    var ja: JSONArray
    ja = try {
        theJO.getJSONArray(thefield)
    } catch (jse: JSONException) {
        JSONArray()
    }
    return ja
}

fun JInt(theJO: JSONArray, thefield: Int): Int {
    return try {
        theJO.getInt(thefield)
    } catch (jse: JSONException) {
        -1
    }
}
/**
 * An absent key leaves the initial 0, while a present but unreadable value gives -1, so callers
 * that test for -1 will not catch a missing field.
 */
fun JInt(theJO: JSONObject, thefield: String): Int {
    var value = 0
    if (theJO.has(thefield)) {
        try {
            value = theJO.getInt(thefield)
        } catch (jse: JSONException) {
            value = -1
        }
    }
    return value
}

fun JString(theJO: JSONObject, thefield: String): String {
    var value = ""
    if (theJO.has(thefield)) {
        try {
            value = theJO.getString(thefield)
        } catch (e: JSONException) {
            value = ""
            // Only this overload logs the failure; every other reader drops the exception
            // silently.
            e.printStackTrace()
        }

    }
    return value
}

fun JString(theJO: JSONArray, thefield: Int): String {
    var value: String
    try {
        value = theJO.getString(thefield)
    } catch (jse: JSONException) {
        value = ""

    }
    return value
}
