package com.branerix.kotlinplayground.Communications

import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Kotlin object, so one client instance is shared across the whole process. Calls run on a copy
 * that adds the timeouts and shares this client's dispatcher and connection pool.
 */
object OKHTTPInstance : OkHttpClient() {
    private val configured: OkHttpClient

    init {
        configured = newBuilder()
            .connectTimeout(40, TimeUnit.SECONDS)
            .writeTimeout(40, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    override fun newCall(request: Request): Call = configured.newCall(request)
}
