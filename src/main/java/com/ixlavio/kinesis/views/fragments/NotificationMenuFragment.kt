/*
 * Shows a menu of six notification categories, each a button with an unread-count badge, and keeps
 * read notifications in step with the server. On every resume it gathers read notifications from
 * the local database, sends their ids in a delete request and marks them uploaded. The network
 * callbacks then either confirm those uploaded entries or clear their uploaded mark. Badge counts
 * come from a database observable that delivers rows on the main thread to refreshView, which
 * routes each count to a category through updateBadge. Tapping a category stores its type number
 * in NotificationHelper and navigates to the notification list.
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
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.database.entities.NotificationCount
import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.NotificationHelper
import com.ixlavio.kinesis.helpermethods.convertToInt
import com.ixlavio.kinesis.models.notifications.NotificationCountDataModel
import com.ixlavio.kinesis.views.activities.KinesisActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException

import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

class NotificationMenuFragment : BaseFragment() {

    /**
     * The button and badge fields are assigned only in onCreateView, so updateBadge must not run
     * before that, since reading an unassigned lateinit property throws.
     */
    lateinit var speedingButton: RelativeLayout
    lateinit var speedingBadge: TextView
    lateinit var oohButton: RelativeLayout
    lateinit var oohBadge: TextView
    lateinit var idleButton: RelativeLayout
    lateinit var idleBadge: TextView
    lateinit var geoButton: RelativeLayout
    lateinit var geoBadge: TextView
    lateinit var powerButton: RelativeLayout
    lateinit var powerBadge: TextView
    lateinit var mileageButton: RelativeLayout
    lateinit var mileageBadge: TextView

    /**
     * Touches the database only when the finished call was the notification delete. Every entry
     * the dao reports as uploaded is marked confirmed and written back. The spinner stops whatever
     * call finished.
     */
    override fun parseSuccess(response: String) {
        log.LogLongEntry(response)
        if(networkCall == NetworkCalls.Delete_Notifications){
            val database = KinesisActivity.database
            if(database != null){
                val dao = database.notificationDao()
                if(dao != null){
                    // The dao result is copied into a new list so the entries can be changed and
                    // handed back to insertNotifications as a batch.
                    val notifications = ArrayList(dao.uploadedNotifications)
                    for(item in notifications){
                        item.isConfirmed = true
                    }
                    dao.insertNotifications(notifications)
                }
            }
        }
        stopSpinner()
    }

    /**
     * For a failed delete, this undoes the uploaded mark that removeReadNotifications set before
     * sending, so those entries are no longer flagged as uploaded.
     */
    override fun parseFailure() {
        super.parseFailure()
        if(networkCall == NetworkCalls.Delete_Notifications){
            with(KinesisActivity.database){
                val dao = this?.notificationDao()
                if(dao != null){
                    val notifications = ArrayList(dao.uploadedNotifications)
                    for(item in notifications){
                        item.isUploaded = false
                    }
                    dao.insertNotifications(notifications)
                }
            }
        }
        stopSpinner()
    }

    /**
     * Runs the base handling for the response, then the no-argument overload, so both failure
     * paths share the same rollback and spinner stop.
     */
    override fun parseFailure(response: Response) {
        super.parseFailure(response)
        parseFailure()
    }

    /**
     * Held so the count subscription can be disposed when listeners are registered again and in
     * onDestroy.
     */
    var subscription: Disposable? = null

    /**
     * Entries that updateBadge(Int) scans to count all and unread notifications of one alert type.
     */
    var notificationList = arrayListOf<NotificationEntry>()
    var notificationCounts = NotificationCountDataModel()

    override fun registerDatabaseListeners() {
        // Disposing the previous subscription first means repeated registration never leaves two
        // streams refreshing the badges.
        subscription?.dispose()
        // The query runs on the io scheduler and results arrive on the main thread because
        // refreshView changes views. If the database or its dao is null, the chain yields null and
        // no subscription exists.
        subscription = KinesisActivity.database?.notificationCountDao()?.getNotificationCount()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe {
                    refreshView(it)
                }
    }

    private fun refreshView(notificationCount: List<NotificationCount>){
        // Only the first row is used. An empty emission leaves every badge as it was.
        if(notificationCount.isNotEmpty()){
            val notification = notificationCount[0]
            // These keys must match the when branches in updateBadge(String) exactly, including
            // the casing of "oOH". An unmatched key would fall back to the speeding views.
            updateBadge("speeding", notification.Speeding)
            updateBadge("idling", notification.Idling)
            updateBadge("oOH", notification.OOH)
            updateBadge("powerLoss", notification.PowerLoss)
            updateBadge("mileage", notification.Mileage)
            updateBadge("geofence", notification.Geofence)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs the sync each time the fragment returns to the foreground, so newly read
        // notifications are reported.
        removeReadNotifications()
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so the observable stops delivering counts to views of a
        // destroyed fragment.
        subscription?.dispose()
        subscription = null
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_notification_menu, container, false)
        log.Log("Creating menu")

        if (view == null) {
            // On this fallback the lateinit fields stay unassigned, so later badge updates would
            // throw.
            return View(context)
        }

        speedingBadge   = view.findViewById(R.id.notification_badge_speeding)
        oohBadge        = view.findViewById(R.id.notification_badge_ooh)
        geoBadge        = view.findViewById(R.id.notification_badge_geo)
        idleBadge       = view.findViewById(R.id.notification_badge_idling)
        mileageBadge    = view.findViewById(R.id.notification_badge_mileage)
        powerBadge      = view.findViewById(R.id.notification_badge_power)

        speedingButton = view.findViewById(R.id.notification_menu_speeding)
        oohButton      = view.findViewById(R.id.notification_menu_ooh)
        geoButton      = view.findViewById(R.id.notification_menu_geo)
        idleButton     = view.findViewById(R.id.notification_menu_idling)
        mileageButton  = view.findViewById(R.id.notification_menu_milage)
        powerButton    = view.findViewById(R.id.notification_menu_power)

        view.findViewById<TextView>(R.id.title_1).fsShow()
        view.findViewById<TextView>(R.id.title_2).fsShow()
        view.findViewById<TextView>(R.id.title_3).fsShow()
        view.findViewById<TextView>(R.id.title_4).fsShow()
        view.findViewById<TextView>(R.id.title_5).fsShow()
        view.findViewById<TextView>(R.id.title_6).fsShow()

        view.findViewById<ImageView>(R.id.notification_button_geo).fsShow()
        view.findViewById<ImageView>(R.id.notification_button_idling).fsShow()
        view.findViewById<ImageView>(R.id.notification_button_milage).fsShow()
        view.findViewById<ImageView>(R.id.notification_button_ooh).fsShow()
        view.findViewById<ImageView>(R.id.notification_button_power).fsShow()
        view.findViewById<ImageView>(R.id.notification_button_speeding).fsShow()

        return view
    }

    // Sends the ids of read notifications to the server and marks them as uploaded locally
    private fun removeReadNotifications(){
        // With no attached activity, the method returns before any database or network work.
        if(mActivity == null){
            return
        }

        with(KinesisActivity.database){
            if(this != null){
                val dao = notificationDao()
                if(dao != null){
                    val data = JSONObject()
                    val notificationIds = JSONArray()
                    val notifications = ArrayList(dao.readNotifications)
                    // Collects every read notification's id and sets isUploaded on the in-memory
                    // entries. The flags reach the database only if a request is sent.
                    for(item in notifications){
                        notificationIds.put(item.notificationId)
                        item.isUploaded = true
                    }
                    try {
                        // With no read notifications, nothing is sent and the in-memory flag
                        // changes are discarded.
                        if(notificationIds.length() > 0){
                            // Set before the request so the success and failure callbacks
                            // recognise this call and update the database.
                            networkCall = NetworkCalls.Delete_Notifications
                            data.put("notificationIds", notificationIds)
                            // With two read entries the body looks like {"notificationIds":[5,9]}.
                            DeleteNetworkRequest(urlConstructor.markNotificationsRead(), data.toString())
                            dao.insertNotifications(notifications)
                        }
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Refreshes every category from notificationList using the alert type numbers the menu uses: 1
     * speeding, 2 idling, 3 OOH, 4 power loss, 6 geofence and 14 mileage.
     */
    private fun updateNotificationBadges(){
        updateBadge(1)
        updateBadge(2)
        updateBadge(3)
        updateBadge(4)
        updateBadge(6)
        updateBadge(14)
    }

    /**
     * Maps a category key to its button, badge and alert type number, then always shows the button
     * at full opacity and wires its tap to that type. For example, ("geofence", 3) shows "3" on
     * the geofence badge, and a tap opens type 6. An unknown key falls back to the speeding views
     * and type 1.
     */
    fun updateBadge(badgeType: String, unread: Int, totalTemp: Int = 0){
        var type = 1
        var button: RelativeLayout = speedingButton
        var badge: TextView = speedingBadge

        when(badgeType){
            "speeding" -> {
                button = speedingButton
                badge = speedingBadge
                type = 1
            }
            "idling" ->{
                button = idleButton
                badge = idleBadge
                type = 2
            }
            "oOH" ->{
                button = oohButton
                badge = oohBadge
                type = 3
            }
            "powerLoss" ->{
                button = powerButton
                badge = powerBadge
                type = 4
            }
            "mileage"->{
                button = mileageButton
                badge = mileageBadge
                type = 14
            }
            "geofence" ->{
                button = geoButton
                badge = geoBadge
                type = 6
            }
        }

        button.alpha = 1f

        if(unread > 0) {
            if(unread > 0){
                badge.visibility = View.VISIBLE
                badge.text = unread.toString()
            }
            else{
                badge.visibility = View.GONE
            }
        }
        else{
            badge.visibility = View.GONE
        }
        // The listener is replaced on each call, so a tap always uses the type from the latest
        // update.
        button.setOnClickListener {
            showNotifications(type)
        }

    }

    /**
     * Derives counts from notificationList instead of the database rows. A number with no branch
     * keeps the speeding views while still filtering entries by that number.
     */
    fun updateBadge(badgeType: Int){
        var button: RelativeLayout = speedingButton
        var badge: TextView = speedingBadge

        when(badgeType){
            1 -> {
                button = speedingButton
                badge = speedingBadge
            }
            2 ->{
                button = idleButton
                badge = idleBadge
            }
            3 ->{
                button = oohButton
                badge = oohBadge
            }
            4 ->{
                button = powerButton
                badge = powerBadge
            }
            6 ->{
                button = geoButton
                badge = geoBadge
            }
            14 ->{
                button = mileageButton
                badge = mileageBadge
            }

        }

        val unreadNotifications = arrayListOf<NotificationEntry>()

        // Unread means the entry matches the type and isRead is false. The second pass below
        // counts all entries of the type, read or not.
        for(notification in notificationList){
            if(notification.alertTypeId == badgeType && !notification.isRead){
                unreadNotifications.add(notification)
            }
        }

        val unread = unreadNotifications.size

        val notifications = arrayListOf<NotificationEntry>()
        for(notification in notificationList){
            if(notification.alertTypeId == badgeType){
                notifications.add(notification)
            }
        }

        // For example, with three type 6 entries, one of them read, the geofence badge shows "2"
        // at full opacity. With no entries of the type, the badge hides, the button dims to half
        // opacity, and an empty listener replaces any earlier tap action.
        if(notifications.size > 0) {
            if(unread > 0){
                badge.visibility = View.VISIBLE
                badge.text = unread.toString()
            }
            else{
                badge.visibility = View.GONE
            }
            button.alpha = 1f
            button.setOnClickListener {
                showNotifications(badgeType)
            }
        }
        else{
            badge.visibility = View.GONE
            button.alpha = 0.5f
            button.setOnClickListener { }
        }
    }

    fun showNotifications(type: Int){
        log.Log("Notification type $type tapped")
        // The type is stored in the shared helper before navigating, so the selection is in place
        // when the list fragment is reached.
        NotificationHelper.getInstance().selectedNotificationType = type
        NavigateTo(Fragments.NotificationList)
    }

    /**
     * Parses the badge text and adds one. At 12 or more it navigates to the list instead of making
     * the badge visible, and the text is updated in both cases. For example, "11" becomes "12" and
     * triggers navigation.
     */
    private fun increase(badge: TextView){
        val number = convertToInt(badge.text.toString())
        val newNumber = number + 1
        if(newNumber >= 12){
            NavigateTo(Fragments.NotificationList)
        }
        else{
            badge.visibility = View.VISIBLE
        }
        badge.text = newNumber.toString()
    }

    companion object {
        /**
         * Sets fragmentID on the instance and also stores the enum's ordinal under "index" in the
         * arguments bundle, which Android keeps when it recreates the fragment.
         */
        fun newInstance(index: Fragments): NotificationMenuFragment {
            val fragment = NotificationMenuFragment()
            fragment.fragmentID = index


            val args = Bundle()
            args.putInt("index", index.ordinal)

            fragment.arguments = args
            return fragment
        }
    }
}
