/*
 * Gives implementing classes OkHttp POST, DELETE and GET helpers that add an Authorization header,
 * start a spinner and deliver each asynchronous response to overridable parse hooks. A response
 * whose body contains "Invalid Token", or whose status is 401 or 403, goes to invalidToken(). A
 * 400 goes to parseSuccessfulFailure. Anything else goes to parseSuccess, or to parseVehicles when
 * networkCall is one of the three vehicle calls. Because routing reads the shared networkCall
 * property when the response arrives, it must be set before each request. Vehicle loading chains
 * positions, then optionally telematics, then telematics groups, then PostVehicleCall, and gathers
 * the results into currentDeviceBase.
 */
package com.ixlavio.kinesis.interfaces

import android.os.Handler
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.communications.KOKHTTP
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.helpermethods.UnNullString
import com.ixlavio.kinesis.java.gsontypes.IntTypeAdapter
import com.ixlavio.kinesis.java.gsontypes.LongTypeAdapter
import com.ixlavio.kinesis.java.gsontypes.StringTypeAdapter
import com.ixlavio.kinesis.models.vehiclemodels.PositionModel
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsGroupModel
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsGroupObject
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsModel
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Implementers supply the storage for params, networkCall and currentDeviceBase, and they
 * implement invalidToken, PostVehicleCall, startSpinner and stopSpinner.
 */
interface NetworkInterface : ShortcutInterface {

    /**
     * The !! asserts that the literal parses as a media type; a malformed string would throw here
     * rather than return null.
     */
    val MEDIA_TYPE_JSON: MediaType
        get() = "application/json; charset=UTF-8".toMediaTypeOrNull()!!
    val client: OkHttpClient
        get() = KOKHTTP.instance.client
    /**
     * Holds the key/value pairs that postData serialises; clearParams swaps in a fresh map instead
     * of clearing this one.
     */
    var params: HashMap<String, String>
    /**
     * Holds a single slot for all requests. Each Call* method overwrites it, and every onResponse
     * reads it to choose a parse path.
     */
    var networkCall : NetworkCalls

    /**
     * Gets replaced wholesale when positions are parsed, then mutated by the telematics and group
     * steps.
     */
    var currentDeviceBase : PositionModel

    /**
     * Each default hook only stops the spinner that the request started. An override must do the
     * same or call super, or the spinner stays visible.
     */
    fun parseSuccess(response: String) {
        stopSpinner()
    }
    fun parseFailure() {
        stopSpinner()
    }
    fun parseFailure(error: String) {
        stopSpinner()
    }
    fun parseFailure(response: Response) {
        stopSpinner()
    }

    fun parseSuccessfulFailure(response: String) {
        stopSpinner()
    }

    /**
     * Has no default, so the spinner is not stopped on the invalid-token path unless the
     * implementer does it.
     */
    fun invalidToken()

    fun addParam(key: String, value: String) {
        params[key] = value
    }

    /**
     * Forwards unchanged to the other overload; only the parameter order differs. The default
     * token is fetched at call time.
     */
    fun PostNetworkRequest(url: String, mediaType: MediaType, body: String, token: String = urlConstructor.validToken()) {
        PostNetworkRequest(url, body, mediaType, token)
    }

    fun PostNetworkRequest(url: String, body: String, mediaType: MediaType, token: String = urlConstructor.validToken()){
        log.LogNetwork("POST: $url")
        log.LogNetwork("POST BODY: $body")
        startSpinner()

        // Sends the token as the raw Authorization value. "Connection: close" tells the server not
        // to keep this connection open for reuse.
        val request = Request.Builder()
                .url(url)
                .addHeader("Authorization", token)
                .addHeader("Connection", "close")
                .post(body.toRequestBody(mediaType))
                .build()

        val call = client.newCall(request)

        // OkHttp runs these callbacks on its own background thread, so every parse hook runs off
        // the main thread.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                (e.message ?: e.toString()).let {
                    parseFailure(it)
                    log.LogError(call.toString())
                    log.LogError("XX - " + it)
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                try {
                    // string() consumes the body, so this value is the only copy available to the
                    // branches below.
                    val JSON = response.body?.string()
                    log.Log("RX " + JSON)
                    if (JSON != null) {
                        // The token check runs before the 400 check. For example, a 400 whose body
                        // says "invalid token" goes to invalidToken(), not parseSuccessfulFailure.
                        // Because of the non-short-circuit "or", all three conditions are
                        // evaluated.
                        if ((JSON.contains("Invalid Token", true)) or (response.code == 401) or (response.code == 403)) {
                            LoggingService.sharedService.LogError("Invalid Token")
                            invalidToken()
                        } else {
                            if (response.code == 400) {
                                LoggingService.sharedService.LogError("Successful failure - $JSON")
                                parseSuccessfulFailure(JSON)
                            } else {
                                // Positions, telematics and telematics groups feed the vehicle
                                // chain. Every other call type ends in parseSuccess.
                                when (networkCall) {
                                    NetworkCalls.Get_Positions, NetworkCalls.Get_Telematics, NetworkCalls.Get_Telematics_Groups -> parseVehicles(JSON)
                                    else -> parseSuccess(JSON)
                                }
                            }
                        }
                    } else {

                        // Reached when the response has no body.
                        parseFailure("Server Error")
                    }
                } catch (e: Exception) {
                    e.message?.let {

                        log.LogError("$it : $url")
                    }
                    // Also reached when a parse hook or parseVehicles throws, so a failure inside
                    // parsing is reported as "Server Error" after any earlier hooks have run.
                    parseFailure("Server Error")
                }
            }
        })
    }

    fun DeleteNetworkRequest(url: String, body: String, mediaType: MediaType = MEDIA_TYPE_JSON, token: String = urlConstructor.validToken()) {
        log.LogNetwork("DELETE: $url")
        log.LogNetwork("DELETE BODY: $body")
        startSpinner()

        val request = Request.Builder()
                .url(url)
                .addHeader("Authorization", token)
                .addHeader("Connection", "close")
                .delete(body.toRequestBody(mediaType))
                .build()
        val call = client.newCall(request)

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.message?.let {
                    parseFailure(it)
                    log.LogError(call.toString())
                    log.LogError("XX - " + it)
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                try {
                    val JSON = response.body?.string()
                    log.Log("RX " + JSON)
                    if (JSON != null) {
                        if ((JSON.contains("Invalid Token", true)) or (response.code == 401) or (response.code == 403)) {
                            LoggingService.sharedService.LogError("Invalid Token")
                            invalidToken()
                        } else {
                            if (response.code == 400) {
                                LoggingService.sharedService.LogError("Successful failure - $JSON")
                                parseSuccessfulFailure(JSON)
                            } else {
                                // Unlike POST and GET, a DELETE never enters parseVehicles,
                                // whatever networkCall holds.
                                parseSuccess(JSON)
                            }
                        }
                    } else {
                        parseFailure("Server Error")
                    }
                } catch (e: Exception) {
                    e.message?.let {
                        log.LogError("$it : $url")
                    }
                    parseFailure("Server Error")
                }
            }
        })
    }

    /**
     * Sends no body. OkHttp defaults to GET when the builder is given no method.
     */
    fun GetNetworkRequest(url: String, token: String = urlConstructor.validToken()){
        log.LogNetwork("GET: $url")
        startSpinner()

        val request = Request.Builder()
                .url(url)
                .addHeader("Authorization", token)
                .addHeader("Connection", "close")
                .build()
        val call = client.newCall(request)

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.message?.let {
                    parseFailure(it)
                    log.LogError(call.toString())
                    log.LogError("XX - " + it)
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                try {

                    val JSON = response.body?.string()
                    // The let block handles a present body, and the run block after the elvis
                    // handles a missing one.
                    JSON?.let {
                        log.Log("JSON " + it)
                        if ((it.contains("Invalid Token", true)) or (response.code == 401) or (response.code == 403)) {
                            LoggingService.sharedService.LogError("Invalid Token")
                            invalidToken()
                        } else {
                            if (response.code == 400) {
                                LoggingService.sharedService.LogError("Successful failure - $it")
                                parseSuccessfulFailure(it)
                            } else {
                                when (networkCall) {
                                    NetworkCalls.Get_Positions, NetworkCalls.Get_Telematics, NetworkCalls.Get_Telematics_Groups -> parseVehicles(it)
                                    else -> parseSuccess(it)
                                }
                            }
                        }
                    } ?: run {
                        parseFailure("Server Error")
                    }
                } catch (e: Exception) {
                    e.message?.let {
                        log.LogError(it)
                    }
                    parseFailure("Server Error")
                }
            }
        })
    }

    /**
     * Runs inside onResponse, so an exception here becomes parseFailure("Server Error"). Each
     * branch ends by triggering the next step, so the chain keeps moving even when a payload is
     * empty.
     */
    fun parseVehicles(response: String) {
        log.LogLongEntry(response)
        when (networkCall) {
            NetworkCalls.Get_Positions -> {
                log.Log("V response: $response")
                // Replaces the previous device base entirely. The later steps read this instance.
                currentDeviceBase = gson.fromJson(response, PositionModel::class.java)
                // For telematics customers the spinner stays on while the telematics call runs.
                // Storage and the group call happen only after that response is handled.
                if (core.IsTelematicsCustomer()) {
                    CallTelematics()
                } else {
                    log.Log("1")
                    currentDeviceBase.AddOrUpdate()
                    core.SetCurrentVehicleList(currentDeviceBase.devices)
                    stopSpinner()
                    CallTelematicGroups()
                }
            }

            NetworkCalls.Get_Telematics -> {
                log.Log("T response: $response")
                val f = gson.fromJson(response, TelematicsModel::class.java)
                // Gson returns null for an empty body. For example, an empty string skips the
                // telematics merge and goes straight to the groups call.
                if (f == null) {
                    stopSpinner()
                    CallTelematicGroups()
                    return
                }
                f.AddOrUpdate()
                // Merges each telematics record into currentDeviceBase before it is saved and
                // before its device list is handed to core.
                SortTelematics(f.telematics)
                log.Log("2")
                currentDeviceBase.AddOrUpdate()

                // Each nullable text field is passed through UnNullString before the list reaches
                // core.SetCurrentTelematicsList.
                for (t in f.telematics) {
                    t.telematics_object_id = UnNullString(t.telematics_object_id)
                    t.driver_id = UnNullString(t.driver_id)
                    t.driver_name = UnNullString(t.driver_name)
                    t.mobile_phone = UnNullString(t.mobile_phone)
                    t.service_id = UnNullString(t.service_id)
                    t.vehicle_registration = UnNullString(t.vehicle_registration)
                    t.cardpack_ref = UnNullString(t.cardpack_ref)
                    t.type = UnNullString(t.type)
                }
                log.Log("4")
                core.SetCurrentVehicleList(currentDeviceBase.devices)
                core.SetCurrentVehicleGroup(currentDeviceBase.device_groups)
                core.SetCurrentTelematicsList(f.telematics)
                stopSpinner()
                CallTelematicGroups()
            }

            NetworkCalls.Get_Telematics_Groups -> {
                log.Log("G response: $response")
                val f = gson.fromJson(response, TelematicsGroupModel::class.java)
                // An empty body still moves on to PostVehicleCall, so the chain ends the same way
                // it does on success.
                if (f == null) {
                    stopSpinner()
                    PostVehicleCall()
                    return
                }
                f?.AddOrUpdate()
                // Rebuilds device_groups from these groups, and must run before
                // core.SetCurrentVehicleGroup reads them.
                SortTelematicsGroups(f.telematicsGroups)
                core.SetCurrentTelematicsGroup(f.telematicsGroups)
                core.SetCurrentVehicleGroup(currentDeviceBase.device_groups)
                log.Log("3")
                currentDeviceBase.AddOrUpdate()
                PostVehicleCall()
            }


            else -> {}
        }
    }

    fun CallNetworkPositions() {
        // Moving networkCall away while a live-map or stations call is pending would misroute that
        // response. This method therefore polls again every 1000 ms until networkCall holds
        // another value.
        if ((networkCall == NetworkCalls.Get_Address_Live_Map) || (networkCall == NetworkCalls.Get_Stations)) {
            log.Log("Live call blocked......")
            // The no-argument Handler binds to the calling thread's Looper, so this branch needs a
            // thread that has one.
            val handler = Handler()
            handler.postDelayed({ CallNetworkPositions() }, 1000)
        } else {
            networkCall = NetworkCalls.Get_Positions
            // Sends an empty JSON-typed body; the endpoint is taken from
            // urlConstructor.livePositions.
            PostNetworkRequest(urlConstructor.livePositions, "", MEDIA_TYPE_JSON)
        }
    }

    /**
     * Without group permission the groups request is skipped and the chain jumps straight to
     * PostVehicleCall.
     */
    fun CallTelematicGroups() {
        if (core.CanCallGroups()) {
            log.Log("Call telematics groups - permission given")
            networkCall = NetworkCalls.Get_Telematics_Groups
            GetNetworkRequest(urlConstructor.telematicsGroups)
        } else {
            log.Log("Cannot call telematics groups - no permission given")
            PostVehicleCall()
        }
    }

    fun CallTelematics() {
        networkCall = NetworkCalls.Get_Telematics
        GetNetworkRequest(urlConstructor.telematics)
    }

    /**
     * Each record is merged in turn through currentDeviceBase.updateDevice.
     */
    private fun SortTelematics(telematics_list: List<TelematicsObject>) {
        for (t in telematics_list) {
            currentDeviceBase.updateDevice(t)
        }
    }

    private fun SortTelematicsGroups(telematics_list: List<TelematicsGroupObject>) {
        // Starts from an empty list, so groups from an earlier load do not pile up.
        currentDeviceBase.device_groups = ArrayList()
        for (t in telematics_list) {
            // Sets members to the member count. For example, a group with three entries in
            // group_members gets members = 3.
            t.members = t.group_members.size
            currentDeviceBase.updateDeviceGroups(t)
        }
    }

    fun PostVehicleCall()

    /**
     * Interface properties cannot keep state, so every read builds a new Gson with the Int, String
     * and Long adapters registered.
     */
    val gson: Gson
        get() = GsonBuilder().registerTypeAdapter(Int::class.java, IntTypeAdapter())
                .registerTypeAdapter(String::class.java, StringTypeAdapter())
                .registerTypeAdapter(Long::class.java, LongTypeAdapter()).setPrettyPrinting().create()

    fun startSpinner()

    fun stopSpinner()

    /**
     * Replaces the map rather than emptying it, so code still holding the old map keeps its
     * entries.
     */
    fun clearParams() {
        params = HashMap()
    }

    /**
     * Serialises params with the pretty-printing gson, so the JSON contains line breaks. Each read
     * also logs it at error level under the tag "WRD".
     */
    val postData: String
        get() {
            val json = gson.toJson(params)
            Log.e("WRD", json)
            return json
        }
}
