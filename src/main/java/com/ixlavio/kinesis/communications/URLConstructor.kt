/*
 * Builds full request URLs by joining a server base string to fixed endpoint paths, and for some
 * endpoints it appends customer or user IDs read from SettingHelper on every call. One shared
 * instance lives in the companion object. SetServer(context) loads the base URLs from resources
 * and may swap the positions path. ServerString() then picks the base lazily, and updateServer()
 * both stores a new base and applies it. Every URL getter goes through ServerString(), so a server
 * change shows up in each URL built afterwards.
 */
package com.ixlavio.kinesis.communications

import android.content.Context

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.SettingHelper

class URLConstructor()
{

    val ENDPOINT_LOGIN = "api/v4/mobile/login/?app_platform=android&bundle_id="
    /**
     * This is declared var because SetServer replaces it with the V4 path when the resource flag
     * is true.
     */
    var ENDPOINT_POSITIONS = "vapi/v1/telematics/device-positions/customer/"
    val ENDPOINT_POSITIONS_V4 = "api/v4/mobile/kinesis/device-live-positions/"
    val ENDPOINT_TELEMATICS = "api/v4/mobile/kinesis/telematics-objects/"
    val ENDPOINT_TELEMATICS_GROUPS = "api/v4/mobile/kinesis/telematics-object-groups/"
    val ENDPOINT_DIRECTIONS = "api/v4/mobile/kinesis/directions/"
    val ENDPOINT_JOURNEYS_MINI = "api/v4/mobile/kinesis/reports/historical/map_data/"
    val ENDPOINT_JOURNEYS = "api/v4/mobile/kinesis/reports/historical/telemetry_data/"
    val ENDPOINT_INDIVIDUAL_JOURNEYS = "api/v4/mobile/kinesis/reports/historical/individual_journeys/"
    val ENDPOINT_JOURNEY_HISTORY = "api/v4/mobile/kinesis/reports/historical/journey_history_summary/"
    val ENDPOINT_JOURNEY_EVENTS = "api/v4/mobile/kinesis/reports/scores/summary/"
    val ENDPOINT_JOURNEY_EVENT_BREAKDOWNS = "api/v5/mobile/kinesis/reports/scores/events/"
    val ENDPOINT_VEHICLE_PERFORMANCE = "api/v4/mobile/kinesis/reports/mpg/summary/"
    val ENDPOINT_COMPANY_PERFORMANCE = "api/v4/mobile/kinesis/reports/scores/company/"
    val ENDPOINT_CONTACT_US = "api/v4/mobile/kinesis/contact-us/"
    val ENDPOINT_CONTACT_US_NEW = "vapi/v1/telematics/contactus/email/"
    val ENDPOINT_GEOCODE = "api/v4/mobile/kinesis/geocode/"
    val ENDPOINT_PDF_LINK = "api/v2/mobile/invoices/pdf_url/"
    val ENDPOINT_INVOICES = "api/v2/mobile/invoices/"
    val ENDPOINT_SEARCH_INVOICES = "api/v2/mobile/invoices/search/"
    val ENDPOINT_NPS = "vapi/v1/telematics/contactus/nps/"
    val ENDPOINT_NOTIFICATIONS_TOKEN = "vapi/v1/telematics/alerts/token/"
    val ENDPOINT_NOTIFICATIONS_FETCH = "vapi/v1/telematics/notifications/"
    /**
     * MARK_READ and FETCH_UNREAD hold the same path.
     */
    val ENDPOINT_NOTIFICATIONS_MARK_READ = "vapi/v1/telematics/notifications/unread/"
    val ENDPOINT_NOTIFICATIONS_FETCH_UNREAD = "vapi/v1/telematics/notifications/unread/"
    val ENDPOINT_NOTIFICATIONS_UNREAD_TOTALS = "vapi/v1/telematics/notifications/unread/totals/"
    /**
     * Unlike the paths above, these begin with a slash, and that slash is joined directly after
     * the server string.
     */
    val ENDPOINT_DASHCAM_SUMMARY_EVENT_VIDEOS = "/api/v5/mobile/kinesis/reports/scores/summary-event-videos/"
    val ENDPOINT_DASHCAM_INDIVIDUAL_VIDEOS = "/api/v5/mobile/kinesis/reports/scores/individual-event-videos/"
    val ENDPOINT_DASHCAM_ENQUIRY = "/vapi/v1/telematics/dashcam-marketing/contact/"

    val ENDPOINT_HAS_CAMERAS = "/api/v5/mobile/kinesis/reports/scores/has-cameras/"

    companion object {
        @JvmField var constructor: URLConstructor = URLConstructor()
        fun getConstructor() = constructor
    }

    var DEBUG_SERVER: String = ""
    var LIVE_SERVER: String = ""
    /**
     * An empty string means no server has been chosen yet, and ServerString() treats it that way.
     */
    var server: String = ""
    var userToken : String = ""

    /**
     * The bundle value is appended as given after bundle_id=, so login("x") yields the server,
     * then the login path, ending in bundle_id=x.
     */
    fun login(bundle: String): String {
        return ServerString() + ENDPOINT_LOGIN + bundle
    }

    fun ServerString(): String {
        // Falls back to the live server when none has been chosen
        if (server.length == 0)
        {
            server = LIVE_SERVER
        }
        return server
    }

    fun updateServer(svr: String)
    {
        // Writes the choice to settings under the Server key before applying it in memory; nothing
        // in this class reads that key back.
        SettingHelper.getInstance().writeString(SettingsConstants.SettingsKeys.Server, svr)
        server = svr
    }

    /**
     * This must run before any URL is built. Until it does, LIVE_SERVER is empty and the URLs
     * carry no server part.
     */
    fun SetServer(context: Context)
    {
        DEBUG_SERVER = context.getString(R.string.server_development)
        LIVE_SERVER = context.getString(R.string.server_live)
        if(context.resources.getBoolean(R.bool.should_use_v4_for_devices))
        {
            ENDPOINT_POSITIONS = ENDPOINT_POSITIONS_V4
        }
    }

    fun validToken(): String
    {
        var theToken = ""
        // An empty token yields an empty string, the same value userToken already holds.
        if (userToken.length > 0)
        {
            theToken = userToken
        }
        return theToken
    }

    val livePositions: String get()
    {
        // The customer ID goes in as a path segment with a trailing slash, so ID 42 gives the
        // server, the positions path and "42/".
        return ServerString() + ENDPOINT_POSITIONS + SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Customer_ID) + "/"
    }

    val telematics: String get()
    {
        // The customer ID is sent as a query parameter here, unlike livePositions, which puts it
        // in the path.
        return ServerString() + ENDPOINT_TELEMATICS + "?" + GetCustomer()
    }

    val telematicsGroups: String get()
    {
        return ServerString() + ENDPOINT_TELEMATICS_GROUPS + "?" + GetCustomer()
    }

    fun GetDirections(): String
    {
        return ServerString() + ENDPOINT_DIRECTIONS
    }

    fun GetAddress(): String
    {
        return ServerString() + ENDPOINT_GEOCODE
    }

    val journeys: String get()
    {
        return ServerString() + ENDPOINT_JOURNEYS
    }

    val miniJourneys: String get()
    {
        return ServerString() + ENDPOINT_JOURNEYS_MINI
    }

    val journeyHistory: String get()
    {
        return ServerString() + ENDPOINT_JOURNEY_HISTORY
    }


    val individualJourneys: String get()
    {
        return ServerString() + ENDPOINT_INDIVIDUAL_JOURNEYS
    }

    val eventSummary: String get()
    {
        return ServerString() + ENDPOINT_JOURNEY_EVENTS
    }

    val eventBreakdowns: String get()
    {
        return ServerString() + ENDPOINT_JOURNEY_EVENT_BREAKDOWNS
    }

    fun getContactUs(): String
    {
        return ServerString() + ENDPOINT_CONTACT_US
    }

    val contactUsNew: String get()
    {
        return ServerString() + ENDPOINT_CONTACT_US_NEW
    }

    val dashcamEnquiry: String get()
    {
        return ServerString() + ENDPOINT_DASHCAM_ENQUIRY
    }

    val hasDashcams: String get() {
        return  ServerString() + ENDPOINT_HAS_CAMERAS
    }

    val companyPerformance: String get()
    {
        return ServerString() + ENDPOINT_COMPANY_PERFORMANCE
    }

    /**
     * The ID is inserted exactly as read from settings, with no URL encoding.
     */
    private fun GetCustomer(): String
    {
        return "customer=" + SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Customer_ID)
    }

    private fun getUser(): String
    {
        return "user_id=" + SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.User_ID)
    }

    private fun getCustomerID(): String
    {
        return SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Customer_ID)
    }

    private fun getUserID(): String
    {
        return SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.User_ID)
    }


    val vehiclePerformance: String get()
    {
        return ServerString() + ENDPOINT_VEHICLE_PERFORMANCE
    }

    fun FetchInvoiceList(): String
    {
        return ServerString() + ENDPOINT_INVOICES + "?" + GetCustomer()
    }

    fun FetchPDFLink(): String
    {
        return ServerString() + ENDPOINT_PDF_LINK
    }

    fun FindInvoiceBy(): String
    {
        return ServerString() + ENDPOINT_SEARCH_INVOICES
    }

    val nps: String get()
    {
        return ServerString() + ENDPOINT_NPS
    }

    fun sendPushToken(): String
    {
        return ServerString() + ENDPOINT_NOTIFICATIONS_TOKEN
    }

    fun fetchNotifications(): String
    {
        // This overload always asks for the fixed window from 0 to 100.
        return ServerString() + ENDPOINT_NOTIFICATIONS_FETCH + "?" + getUser() + "&start=0&end=100"
    }

    fun markNotificationsRead(): String
    {
        return ServerString() + ENDPOINT_NOTIFICATIONS_MARK_READ
    }

    fun fetchNotificationCount(): String
    {
        // The user ID comes before the customer ID, so user 7 and customer 3 give
        // ".../unread/totals/7/3/".
        return ServerString() + ENDPOINT_NOTIFICATIONS_UNREAD_TOTALS + getUserID() +  "/" + getCustomerID() + "/"
    }

    fun fetchNotifications(selectedNotificationType: Int, count: Int): String
    {
        // The window starts at count and ends count + NOTIFICATION_COUNT_STEP later, so paging
        // means passing the previous end as the next count. For example, count 20 gives start=20
        // and an end of 20 plus the step.
        return ServerString() + ENDPOINT_NOTIFICATIONS_FETCH + "?" + getUser() + "&start=" + count + "&end=" + (count + Constants.NOTIFICATION_COUNT_STEP) + "&alert_type_id=" + selectedNotificationType
    }

    fun fetchEventVideosSummary(): String
    {
        return ServerString() + ENDPOINT_DASHCAM_SUMMARY_EVENT_VIDEOS
    }

    fun fetchIndividualEventVideos(): String
    {
        return ServerString() + ENDPOINT_DASHCAM_INDIVIDUAL_VIDEOS
    }
}
