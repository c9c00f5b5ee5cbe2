package com.ixlavio.kinesis.communications

import com.branerix.kotlinplayground.Communications.OKHTTPInstance
import okhttp3.OkHttpClient

/**
 * Hands out the one OkHttp client shared by the whole process.
 */
class KOKHTTP private constructor() {
    val client: OkHttpClient = OKHTTPInstance

    companion object {
        @JvmField val instance = KOKHTTP()
    }
}
