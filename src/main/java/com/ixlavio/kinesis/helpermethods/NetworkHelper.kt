package com.ixlavio.kinesis.helpermethods

import okhttp3.MediaType

/**
 * parse returns null for a malformed media type, so a bad edit here throws on first use.
 */
val MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=UTF-8")!!
val MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8")!!
