/*
 * Parsed OkHttp media types for JSON and URL-encoded form request bodies, both in UTF-8.
 */
package com.ixlavio.kinesis.helpermethods

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

val MEDIA_TYPE_JSON = "application/json; charset=UTF-8".toMediaType()
val MEDIA_TYPE_FORM = "application/x-www-form-urlencoded; charset=UTF-8".toMediaType()
