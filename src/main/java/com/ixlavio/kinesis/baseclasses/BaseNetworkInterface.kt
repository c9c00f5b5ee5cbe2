/*
 * Provides screen-side networking as an interface with default methods. Implementers hold the
 * request params, a cached PositionModel, the current NetworkCalls value and a fragment id, and
 * reach shared singletons through getter properties. The GET, POST and DELETE helpers each build
 * an authorised OkHttp request, start the spinner, enqueue the request, and pass the reply to
 * invalidToken, parseSuccessfulFailure, parseVehicles, parseSuccess or parseFailure. The vehicle
 * load is a chain driven by networkCall: positions, then telematics for telematics customers, then
 * telematics groups when permitted, ending in PostVehicleCall. The reply is routed on the value
 * networkCall holds when it arrives, not when the request was sent.
 */
package com.ixlavio.kinesis.baseclasses

import android.os.Handler
import android.util.Log
import android.widget.EditText

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.communications.KOKHTTP
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.DisplayHelper
import com.ixlavio.kinesis.helperclasses.DriverPerformanceHelper
import com.ixlavio.kinesis.helperclasses.JourneyHistoryHelper
import com.ixlavio.kinesis.helperclasses.NotificationHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.VehiclePerformanceHelper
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
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

interface BaseNetworkInterface {
    /**
     * Key/value pairs that postData serialises; addParam writes into this map and clearParams
     * swaps in a new one.
     */
    var params: HashMap<String, String>
    /**
     * Replaced wholesale by each Get_Positions reply; the telematics and group replies then update
     * this same object in place.
     */
    var currentDeviceBase: PositionModel
    /**
     * Each Call method sets this before sending, and onResponse reads it to choose a parser.
     * CallNetworkPositions also reads it to decide whether to wait.
     */
    var networkCall: NetworkCalls
    var fragmentID: Fragments

    // Setup
    abstract fun PostVehicleCall()
    abstract fun CompleteFragmentCreation()
    abstract fun AddTitle(title: String)

    abstract fun NavigateTo(fragment: Fragments)
    abstract fun closeKeyboard(closingTarget: EditText)
    /**
     * Each request helper calls startSpinner before enqueueing. The default parse handlers only
     * call stopSpinner, so an override of them takes over that step.
     */
    fun startSpinner()
    fun stopSpinner()

    /**
     * The default registers nothing and only logs an error.
     */
    fun registerDatabaseListeners() {
        log.LogError("register Database Listeners may need overriding")
    }

    /**
     * The getter builds a new Gson on every access, with the custom Int, String and Long adapters
     * and pretty printing, so postData and each parse step get a fresh instance.
     */
    val gson: Gson
        get() = GsonBuilder()
            .registerTypeAdapter(Int::class.java, IntTypeAdapter())
            .registerTypeAdapter(String::class.java, StringTypeAdapter())
            .registerTypeAdapter(Long::class.java, LongTypeAdapter())
            .setPrettyPrinting()
            .create()

    // SERVICES & HELPERS
    val log: LoggingService
        get() = LoggingService.getSharedService()

    val core: CoreVehicleDriverHelper
        get() = CoreVehicleDriverHelper.getInstance()

    val history: JourneyHistoryHelper
        get() = JourneyHistoryHelper.getInstance()

    val performance: DriverPerformanceHelper
        get() = DriverPerformanceHelper.getInstance()

    val settings: SettingHelper
        get() = SettingHelper.getInstance()

    val vPerformance: VehiclePerformanceHelper
        get() = VehiclePerformanceHelper.getInstance()

    val notifications: NotificationHelper
        get() = NotificationHelper.getInstance()

    /**
     * Every request helper uses the one client held by the KOKHTTP instance.
     */
    val client: OkHttpClient
        get() = KOKHTTP.instance.client

    val display: DisplayHelper
        get() = DisplayHelper.getInstance()

    val urlConstructor: URLConstructor
        get() = URLConstructor.getConstructor()

    /**
     * Serialises params as a JSON object of strings on each access and logs it at error level
     * under tag WRD. For example, {"a" to "1"} becomes a pretty-printed {"a": "1"}.
     */
    val postData: String
        get() {
            val json = gson.toJson(params)
            Log.e("WRD", json)
            return json
        }

    fun CallNetworkPositions() {
        // While a live-map address or stations call is current, this re-posts itself every 1000 ms
        // on a no-argument Handler, which needs a Looper on the calling thread. It keeps polling
        // until networkCall holds another value.
        if (networkCall == NetworkCalls.Get_Address_Live_Map || networkCall == NetworkCalls.Get_Stations) {
            log.Log("Live call blocked......")
            Handler().postDelayed({
                CallNetworkPositions()
            }, 1000)
        } else {
            // Set before sending so the reply routes to parseVehicles. The request body is an
            // empty string sent with the JSON media type.
            networkCall = NetworkCalls.Get_Positions
            PostNetworkRequest(urlConstructor.livePositions, "", MEDIA_TYPE_JSON)
        }
    }

    fun CallTelematicGroups() {
        // Without permission this skips straight to PostVehicleCall, so the chain still reaches
        // its end.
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
     * The token default is evaluated on each call, so every request asks urlConstructor for a
     * token at send time.
     */
    fun GetNetworkRequest(url: String, token: String = urlConstructor.validToken()) {
        log.LogNetwork("GET: $url")

        startSpinner()
        val request = Request.Builder()
            .url(url)
            .addHeader("Authorization", token)
            .addHeader("Connection", "close")
            .build()
        // OkHttp runs these callbacks on a background thread, so the parse handlers and
        // invalidToken are invoked off the main thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Reports the exception message, or "Server Error" when it is null. The call and
                // message are logged only when a message exists.
                parseFailure(e.message ?: "Server Error")
                if (e.message != null) {
                    log.LogError(call.toString())
                    log.LogError("XX - " + e.message)
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                try {
                    // string() reads the whole body. A null body goes to parseFailure("Server
                    // Error") below.
                    val responseBody = response.body?.string()
                    if (responseBody != null) {
                        log.Log("JSON $responseBody")

                        // The token check comes first. A 401 or 403, or any body containing
                        // "Invalid Token" in any case, goes to invalidToken whatever networkCall
                        // is; for example, a 200 whose body reads "invalid token" still counts.
                        if (responseBody.contains("Invalid Token", true) || response.code == 401 || response.code == 403) {
                            LoggingService.getSharedService().LogError("Invalid Token")
                            invalidToken()
                        } else {
                            // Only 400 is treated as a server-reported failure. Any other code not
                            // caught above, 2xx or not, takes the networkCall routing.
                            when (response.code) {
                                400 -> {
                                    LoggingService.getSharedService().LogError("Successful failure - $responseBody")
                                    parseSuccessfulFailure(responseBody)
                                }
                                else -> when (networkCall) {
                                        // The three vehicle-chain calls all share parseVehicles,
                                        // which branches on networkCall again; every other call
                                        // goes to parseSuccess.
                                        NetworkCalls.Get_Positions -> parseVehicles(responseBody)
                                        NetworkCalls.Get_Telematics -> parseVehicles(responseBody)
                                        NetworkCalls.Get_Telematics_Groups -> parseVehicles(responseBody)
                                        else -> parseSuccess(responseBody)
                                }
                            }
                        }
                    } else {
                        parseFailure("Server Error")
                    }
                } catch (e: Exception) {
                    // This catch also covers exceptions thrown inside the parse handlers. Each one
                    // ends in parseFailure("Server Error"), whose default stops the spinner.
                    if (e.message != null) {
                        log.LogError(e.message as String)
                    }
                    parseFailure("Server Error")
                }
            }
        })
    }

    /**
     * Same reply handling as GET. The difference is a body posted with the given media type, and
     * the raw reply logged as "RX" before the null check, so a missing body logs "RX null".
     */
    fun PostNetworkRequest(url: String, body: String, mediaType: MediaType, token: String = urlConstructor.validToken()) {
        log.LogNetwork("POST: $url")
        log.LogNetwork("POST BODY: $body")

        startSpinner()
        val request = Request.Builder()
            .url(url)
            .addHeader("Authorization", token)
            .addHeader("Connection", "close")
            .post(RequestBody.create(mediaType, body)).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                parseFailure(e.message ?: "Server Error")
                if (e.message != null) {
                    log.LogError(call.toString())
                    log.LogError("XX - " + e.message)
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                try {
                    val responseBody = response.body?.string()
                    log.Log("RX $responseBody")
                    if (responseBody != null) {

                        if (responseBody.contains("Invalid Token", true) || response.code == 401 || response.code == 403) {
                            LoggingService.getSharedService().LogError("Invalid Token")
                            invalidToken()
                        } else {
                            when (response.code) {
                                400 -> {
                                    LoggingService.getSharedService().LogError("Successful failure - $responseBody")
                                    parseSuccessfulFailure(responseBody)
                                }
                                else -> when (networkCall) {
                                        NetworkCalls.Get_Positions -> parseVehicles(responseBody)
                                        NetworkCalls.Get_Telematics -> parseVehicles(responseBody)
                                        NetworkCalls.Get_Telematics_Groups -> parseVehicles(responseBody)
                                        else -> parseSuccess(responseBody)
                                }
                            }
                        }
                    } else {
                        parseFailure("Server Error")
                    }
                } catch (e: Exception) {
                    if (e.message != null) {
                        // Logs the failing url alongside the message, unlike the GET helper.
                        log.LogError("${e.message} : $url")
                    }
                    parseFailure("Server Error")
                }
            }
        })
    }

    /**
     * Overload taking mediaType before body; it only forwards to the main POST helper.
     */
    fun PostNetworkRequest(url: String, mediaType: MediaType, body: String, token: String = urlConstructor.validToken()) {
        PostNetworkRequest(url, body, mediaType, token)
    }

    /**
     * Media type defaults to JSON. Unlike GET and POST, every reply other than a token failure or
     * 400 goes to parseSuccess, never parseVehicles, whatever networkCall holds.
     */
    fun DeleteNetworkRequest(url: String, body: String, mediaType: MediaType = MEDIA_TYPE_JSON, token: String = urlConstructor.validToken()) {
        log.LogNetwork("DELETE: $url")
        log.LogNetwork("DELETE BODY: $body")

        startSpinner()

        val request = Request.Builder()
            .url(url)
            .addHeader("Authorization", token)
            .addHeader("Connection", "close")
            .delete(RequestBody.create(mediaType, body)).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                parseFailure(e.message ?: "Server Error")
                if (e.message != null) {
                    log.LogError(call.toString())
                    log.LogError("XX - " + e.message)
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                try {
                    val responseBody = response.body?.string()
                    log.Log("RX $responseBody")
                    if (responseBody != null) {

                        if (responseBody.contains("Invalid Token", true) || response.code == 401 || response.code == 403) {
                            LoggingService.getSharedService().LogError("Invalid Token")
                            invalidToken()
                        } else {
                            when (response.code) {
                                400 -> {
                                    LoggingService.getSharedService().LogError("Successful failure - $responseBody")
                                    parseSuccessfulFailure(responseBody)
                                }
                                else -> parseSuccess(responseBody)
                            }
                        }
                    } else {
                        parseFailure("Server Error")
                    }
                } catch (e: Exception) {
                    if (e.message != null) {
                        log.LogError("${e.message} : $url")
                    }
                    parseFailure("Server Error")
                }
            }
        })
    }

    /**
     * Parsed into a new MediaType on each access.
     */
    val MEDIA_TYPE_JSON: MediaType
        get() = "application/json; charset=UTF-8".toMediaType()

    /**
     * A duplicate key overwrites the earlier value.
     */
    fun addParam(key: String, value: String) {
        params.put(key, value)
    }

    fun clearParams() {
        // Assigns a new map rather than clearing the old one, so anything still holding the
        // previous map keeps its entries.
        params = HashMap()
    }


    // NETWORK RESPONSE
    fun parseSuccess(response: String) {
        // The default handlers below only stop the spinner and ignore their argument.
        stopSpinner()
    }

    fun parseSuccessfulFailure(response: String) {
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

    /**
     * No default body, so every implementer must supply the token-failure handling.
     */
    fun invalidToken()

    /**
     * Pushes each telematics object into currentDeviceBase through updateDevice; an empty list
     * leaves it unchanged.
     */
    private fun SortTelematics(telematics_list: MutableList<TelematicsObject>) {
        for (telematics in telematics_list) {
            currentDeviceBase.updateDevice(telematics)
        }
    }

    private fun SortTelematicsGroups(telematics_list: MutableList<TelematicsGroupObject>) {
        // Resets the groups so they are rebuilt from this reply only. Each group's members is set
        // from its member list size; for example, three group_members gives members = 3.
        currentDeviceBase.device_groups = ArrayList()
        for (group in telematics_list) {
            group.members = group.group_members.size
            currentDeviceBase.updateDeviceGroups(group)
        }
    }

    fun parseVehicles(response: String) {
        log.LogLongEntry(response)
        if (networkCall == NetworkCalls.Get_Positions) {
            log.Log("V response: $response")
            // Replaces the cached model. Telematics customers then fetch telematics before
            // anything is saved, while others save now and move on to groups.
            currentDeviceBase = gson.fromJson(response, PositionModel::class.java)

            if (core.IsTelematicsCustomer()) {
                CallTelematics()
            } else {
                log.Log("1")
                currentDeviceBase.AddOrUpdate()
                core.SetCurrentVehicleList(currentDeviceBase.devices)
                // Stops the spinner before CallTelematicGroups, which starts it again if the group
                // request is sent.
                stopSpinner()
                CallTelematicGroups()


            }
        } else if (networkCall == NetworkCalls.Get_Telematics) {
            log.Log("T response: $response")
            // A null result, which Gson returns for an empty body, skips saving and goes straight
            // on to groups.
            val model = gson.fromJson(response, TelematicsModel::class.java) ?: run {
                stopSpinner()
                CallTelematicGroups()
                return
            }

            model.AddOrUpdate()

            // Runs before the cleanup loop below, so updateDevice receives the field values as
            // parsed.
            SortTelematics(model.telematics)

            log.Log("2")
            currentDeviceBase.AddOrUpdate()
            // Update models string values, with trimmed nullstrings
            for (telematics in model.telematics) {
                telematics.telematics_object_id = UnNullString(telematics.telematics_object_id)
                telematics.driver_id = UnNullString(telematics.driver_id)
                telematics.driver_name = UnNullString(telematics.driver_name)
                telematics.mobile_phone = UnNullString(telematics.mobile_phone)
                telematics.service_id = UnNullString(telematics.service_id)
                telematics.vehicle_registration = UnNullString(telematics.vehicle_registration)
                telematics.cardpack_ref = UnNullString(telematics.cardpack_ref)
                telematics.type = UnNullString(telematics.type)
            }
            log.Log("4")

            core.SetCurrentVehicleList(currentDeviceBase.devices)
            // Pushes the groups currentDeviceBase holds at this point; the group reply later
            // rebuilds them and pushes them again.
            core.SetCurrentVehicleGroup(currentDeviceBase.device_groups)



            core.SetCurrentTelematicsList(model.telematics)
            stopSpinner()
            CallTelematicGroups()
        } else if (networkCall == NetworkCalls.Get_Telematics_Groups) {
            log.Log("G response: $response")
            // A null group result skips saving and ends the chain directly.
            val model = gson.fromJson(response, TelematicsGroupModel::class.java) ?: run {
                stopSpinner()
                PostVehicleCall()
                return
            }

            model.AddOrUpdate()

            // Groups are rebuilt on currentDeviceBase before core receives both lists, so the
            // device groups pushed next reflect this reply.
            SortTelematicsGroups(model.telematicsGroups)
            core.SetCurrentTelematicsGroup(model.telematicsGroups)

            core.SetCurrentVehicleGroup(currentDeviceBase.device_groups)

            log.Log("3")
            currentDeviceBase.AddOrUpdate()

            // The final step for every path through the vehicle chain.
            PostVehicleCall()
        }
    }

}
