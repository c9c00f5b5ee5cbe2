/*
 * Builds request bodies in three forms: URL-encoded form text from a map, JSON from a map, and a
 * search JSON that adds the stored customer ID.
 */
package com.ixlavio.kinesis.helpermethods

import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.SettingHelper
import java.net.URLEncoder
import org.json.JSONObject

fun getPostDataString(params: HashMap<String, String>): String {


    val result = StringBuilder()
    try {


        var first = true

        // HashMap iteration order is unspecified, so parameter order can vary; {"a"="1 2", "b"=""}
        // gives "a=1+2".
        for ((key, value) in params) {

            val encodedName = URLEncoder.encode(value)

            // entries with an empty value are left out
            if (encodedName != null && encodedName.length > 0) {

                // The first flag puts "&" only between kept pairs, never before the first.
                if (first)
                    first = false
                else
                    result.append("&")

                result.append(URLEncoder.encode(key, "UTF-8"))
                result.append("=")
                result.append(URLEncoder.encode(value, "UTF-8"))
            }
        }
        LoggingService.sharedService.Log(result.toString())
    } catch (ex: Exception){
        ex.message?.let { LoggingService.sharedService.LogError(it) }
    }catch (ex: Throwable ){
    }


    return result.toString()
}

fun getPostJSONString(params: HashMap<String, String>): String {

    val jsonObject = JSONObject(params as Map<*, *>)

    val jsonBody = jsonObject.toString()

    return jsonBody
}

fun parametersToBody(search: String): String {

    val jsonBody = "{" +
            "\"customer\":\"" + SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Customer_ID) + "\"," +
            "\"search_string\":" + JSONObject.quote(search) +
            "}"

    return jsonBody
}
