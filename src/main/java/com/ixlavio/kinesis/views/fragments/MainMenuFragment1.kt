/*
 * Shows the first page of the main menu, a set of tiles that each navigate to another fragment.
 * onCreateView binds the views and wires the fixed tiles; onResume, which needs those bound views,
 * re-decides on every resume whether the live map, journey history and driver performance tiles
 * are active or locked. onResume may also post the stored push token once. It sets networkCall
 * first, and parseSuccess later switches on that value to handle the reply. Notification replies
 * are parsed with gson and handed to populateNotifications on the UI thread.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.getPostJSONString
import com.ixlavio.kinesis.models.notifications.BaseNotificationModel
import io.reactivex.disposables.Disposable
import java.io.UnsupportedEncodingException
import okhttp3.Response

class MainMenuFragment1: BaseFragment() {

    /**
     * Assigned only in onCreateView; reading any of these lateinit fields before that throws.
     */
    lateinit var liveMapButton: RelativeLayout
    lateinit var journeyHistoryButton: RelativeLayout
    lateinit var driverPerformanceButton: RelativeLayout

    lateinit var liveMapImage: ImageView
    lateinit var journeyHistoryImage: ImageView
    lateinit var driverPerformanceImage: ImageView

    lateinit var notificationBadge: TextView
    lateinit var notificationButton: RelativeLayout

    var subscription: Disposable? = null

    companion object {
        /**
         * The ordinal is also stored under "index" in the arguments bundle, which the framework
         * keeps when it recreates the fragment.
         */
        fun newInstance(index: Fragments): MainMenuFragment1 {
            val f = MainMenuFragment1()
            f.fragmentID = index

            val args = Bundle()
            args.putInt("index", index.ordinal)
            f.arguments = args
            return f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val returnView = inflater.inflate(R.layout.fragment_main_menu_1, container, false)
        // Falls back to an empty placeholder view, and none of the fields below are assigned on
        // this path.
        if (returnView == null) {
            return View(context)
        } else {
            liveMapButton = returnView.findViewById<RelativeLayout>(R.id.main_menu_live_map)
            journeyHistoryButton = returnView.findViewById<RelativeLayout>(R.id.main_menu_journey_history)
            driverPerformanceButton = returnView.findViewById<RelativeLayout>(R.id.main_menu_driver_performance)

            liveMapImage = returnView.findViewById<ImageView>(R.id.live_map_button)
            journeyHistoryImage = returnView.findViewById<ImageView>(R.id.jh_button)
            driverPerformanceImage = returnView.findViewById<ImageView>(R.id.dp_button)

            // The safe call skips the listener when a tile is absent from the layout.
            // notificationButton, being non-null, instead fails at assignment if its view is
            // missing.
            returnView.findViewById<RelativeLayout>(R.id.main_menu_vehicle_performance)?.setOnClickListener {
                NavigateTo(Fragments.Vehicle_Performance_Sort_Picker_Fragment)
            }

            returnView.findViewById<RelativeLayout>(R.id.main_menu_speeding)?.setOnClickListener {
                NavigateTo(Fragments.Speeding_Search_Type_Picker)
            }

            returnView.findViewById<RelativeLayout>(R.id.main_menu_invoices)?.setOnClickListener {
                NavigateTo(Fragments.Invoice_Tiles)
            }

            returnView.findViewById<RelativeLayout>(R.id.main_menu_info)?.setOnClickListener {
                NavigateTo(Fragments.OnBoarding)
            }

            notificationButton = returnView.findViewById<RelativeLayout>(R.id.main_menu_notifications)
            notificationButton.setOnClickListener {
                NavigateTo(Fragments.Notification_Menu)
            }

            notificationBadge = returnView.findViewById<TextView>(R.id.main_notification_badge)

            log.Log("Menu Page 1 Created")
            return returnView
        }
    }

    /**
     * Counts only entries whose alert type is in the set. For example, type 1 unread, type 2 read
     * and type 5 unread give timePeriodCount 2 and unreadCount 1, so the badge shows "1". With
     * only the type 5 entry both counts are 0 and the badge is hidden.
     */
    private fun refreshView(listOfNotifications: List<NotificationEntry>) {
        val types = intArrayOf(1, 2, 3, 4, 6, 14)
        val unreadCount = listOfNotifications.filter { it.alertTypeId in types && !it.isRead }.size
        val timePeriodCount = listOfNotifications.filter { it.alertTypeId in types }.size
        if (timePeriodCount > 0) {
            if (unreadCount > 0) {
                notificationBadge.visibility = View.VISIBLE
                notificationBadge.text = unreadCount.toString()
            } else {
                notificationBadge.visibility = View.GONE
            }
        } else {
            notificationBadge.visibility = View.GONE
        }
    }

    /**
     * Runs only while attached to an activity and while the Update_Token flag is set.
     */
    private fun updateTokenIfRequired() {
        mActivity?.let { activity ->
            if (SettingHelper.instance.readBoolean(SettingsConstants.SettingsKeys.Update_Token)) {
                val pushToken = SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Push_Token)
                LoggingService.sharedService.SendFeedback(pushToken)
                // params is shared with other requests, so it is cleared first to keep earlier
                // keys out of this body.
                params.clear()
                params["customer_surr_id"] = SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Customer_ID)
                params["user_id"] = SettingHelper.instance.readString(SettingsConstants.SettingsKeys.User_ID)
                params["push_token"] = pushToken
                params["bundle_id"] = activity.packageName
                try {
                    LoggingService.sharedService.Log("Attempting connection")
                    val body = params.getPostJSONString()
                    LoggingService.sharedService.Log("body = $body")
                    // Must be set before posting so parseSuccess routes the reply to the
                    // Send_Token branch.
                    networkCall = NetworkCalls.Send_Token
                    PostNetworkRequest(urlConstructor.sendPushToken(), body, MEDIA_TYPE_JSON)
                    LoggingService.sharedService.Log("Posted")
                    stopSpinner()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                // Cleared after the attempt whether posting completed or threw, so later resumes
                // don't resend the token until the flag is set again.
                SettingHelper.instance.writeBool(SettingsConstants.SettingsKeys.Update_Token, false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        log.Log("Menu Page 1 Resumed")

        // Read once per resume and captured by the live map listener, so the chosen map fragment
        // stays fixed until the next resume.
        val showNewUI = CoreVehicleDriverHelper.instance.ShoulSeeNewUI()

        if (core.CanShowLiveMap()){
            liveMapImage.setImageResource(R.drawable.menu_livemap)
            liveMapButton.setOnClickListener {
                NavigateTo(if (showNewUI) Fragments.Live_Map else Fragments.Old_Live_Map)
            }
        } else {
            liveMapImage.setImageResource(R.drawable.lock)
            liveMapButton.setOnClickListener { }
        }

        if (core.CanShowJH()){
            journeyHistoryImage.setImageResource(R.drawable.menu_jhistory)
            journeyHistoryButton.setOnClickListener {
                NavigateTo(Fragments.Journey_History_Sort_Picker_Fragment)
            }
        } else {
            journeyHistoryImage.setImageResource(R.drawable.lock)
            journeyHistoryButton.setOnClickListener { }
        }

        // Checked before CanShowDP, so these customers get the marketing page even when driver
        // performance is permitted.
        if (core.IsAtomCustomer()) {
            driverPerformanceImage.setImageResource(R.drawable.menu_dperf)
            driverPerformanceButton.setOnClickListener {
                NavigateTo(Fragments.Driver_Performance_Marketing_Page)
            }
        } else if (core.CanShowDP()) {
            driverPerformanceImage.setImageResource(R.drawable.menu_dperf)
            driverPerformanceButton.setOnClickListener {
                NavigateTo(Fragments.Driver_Performance_Search_Type_Picker)
            }
        } else {
            driverPerformanceImage.setImageResource(R.drawable.lock)
            driverPerformanceButton.setOnClickListener { }
        }

        updateTokenIfRequired()
    }

    override fun parseSuccess(response: String) {
        log.LogLongEntry(response)
        // networkCall holds the last request type this fragment set; Send_Token replies need no
        // handling.
        when (networkCall) {
            NetworkCalls.Send_Token -> {}
            NetworkCalls.Fetch_Notifications -> {
                // If gson yields null, as it does for empty input, no notification work is done.
                gson.fromJson(response, BaseNotificationModel::class.java)?.let { notificationsObject ->
                    mActivity?.runOnUiThread {
                        populateNotifications(notificationsObject)
                    }
                }
            }
            else -> {}
        }
        // Runs for every call type, including ones no branch matches.
        stopSpinner()
    }

    override fun parseFailure(response: Response) {
        super.parseFailure(response)
        stopSpinner()
    }

    /**
     * Unlike the Response overload, this one does not call super before stopping the spinner.
     */
    override fun parseFailure(error: String) {
        stopSpinner()
    }

    /**
     * All handling is delegated to the model's process(); the badge is not refreshed here.
     */
    private fun populateNotifications(notificationsObject: BaseNotificationModel) {
        notificationsObject.process()
    }
}
