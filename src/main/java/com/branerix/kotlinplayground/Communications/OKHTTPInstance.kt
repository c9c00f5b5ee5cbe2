package com.branerix.kotlinplayground.Communications

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * Kotlin object, so one client instance is shared across the whole process.
 */
object OKHTTPInstance : OkHttpClient() {
    init {
        OkHttpClient.Builder()
            .connectTimeout(40, TimeUnit.SECONDS)
            .writeTimeout(40, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }
}
