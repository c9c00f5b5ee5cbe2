/*
 * Shows one alert type's notifications in a searchable, sortable list and pages more in from the
 * server as the user scrolls. A database subscription delivers stored entries to refreshView,
 * which copies them into listOfNotifications. sortListAndDisplay then filters them by the search
 * text into filteredList, orders that list by sortOrder and asks the adapter to redraw. onResume
 * picks the header and adapter for the selected type and, when the type differs from currentType,
 * clears stored notifications and posts the first page request. Paging state lives in stepCount,
 * lastKey, usedNotificationID and networkCall, and onScroll requests another page only while no
 * call is running and no refresh is in progress.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.NotificationOrder
import com.ixlavio.kinesis.constants.NotificationOrderType
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.DisplayHelper
import com.ixlavio.kinesis.helperclasses.NotificationHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.models.notifications.BaseNotificationModel
import com.ixlavio.kinesis.models.usermodels.CustomerModel
import com.ixlavio.kinesis.views.activities.KinesisActivity
import com.ixlavio.kinesis.views.adapters.NotificationAdapter
import com.ixlavio.kinesis.views.adapters.NotificationMileageAdapter
import com.ixlavio.kinesis.views.adapters.NotificationSpeedAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException

import org.json.JSONObject

/**
 * Acts as its own list scroll listener, registered in onResume, so that onScroll can trigger
 * paging.
 */
class SelectNotificationFragment : BaseListFragment(), AbsListView.OnScrollListener {
    lateinit var speedHeader: LinearLayout
    lateinit var standardHeader: LinearLayout
    lateinit var mileageHeader: LinearLayout

    /**
     * Type whose notifications were last requested; it starts at 0, so the first onResume with a
     * non-zero selected type clears the table and fetches.
     */
    var currentType = 0
    /**
     * Paging offset passed to the notification URL; reset to 0 on a type change and raised by
     * Constants.NOTIFICATION_COUNT_STEP for each non-empty page, so 0 means the first page is
     * still loading.
     */
    var stepCount = 0
    /**
     * True from the moment refreshView receives database rows until sortListAndDisplay has asked
     * for a redraw; onScroll starts no fetch while it is set.
     */
    var updatingView = false
    /**
     * notificationId of the lastKey a scroll-triggered fetch last started from, so repeated scroll
     * callbacks at the list end do not request the same page twice.
     */
    var usedNotificationID: String? = null
    /**
     * Every entry from the latest database emission, unfiltered and in emission order.
     */
    private var listOfNotifications = ArrayList<NotificationEntry>()
    /**
     * Entries matching the search text, in the current sort order; it is the list object handed to
     * each adapter constructor here, and it is cleared and refilled in place rather than
     * reassigned.
     */
    private var filteredList = ArrayList<NotificationEntry>()
    lateinit var mSearchText: SearchView
    /**
     * Paging key from the last non-empty response; sent back as the lastkey parameter, required to
     * be non-null before onScroll fetches, and cleared in onPause.
     */
    var lastKey: Map<String, Any>? = null

    lateinit var mileageMileage: ImageView
    lateinit var mileageName: ImageView
    lateinit var mileageDate: ImageView
    lateinit var speedSpeed: ImageView
    lateinit var speedName: ImageView
    lateinit var speedDate: ImageView
    lateinit var standardDate: ImageView
    lateinit var standardName: ImageView
    /**
     * Current column and direction; changeSortOrderTo flips it, and forceSortByDate replaces it
     * with Date_Desc whenever new rows arrive.
     */
    var sortOrder = NotificationOrder.Reg_Asc

    /**
     * Spinner placed inside footerLayout by attachFooter.
     */
    private lateinit var progressBar: ProgressBar

    /**
     * Binds the headers, search box and column controls and wires search and sort clicks; the list
     * adapter is set later in onResume, once the selected type is known.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated without attaching to container, because the fragment manager adds the returned
        // view itself.
        val rootView = inflater.inflate(R.layout.fragment_select_notification, container, false)

        // initialise local variables
        speedHeader = rootView.findViewById(R.id.speed_header)
        standardHeader = rootView.findViewById(R.id.standard_header)
        mileageHeader = rootView.findViewById(R.id.mileage_header)
        mSearchText = rootView.findViewById(R.id.standard_search_box)
        // Tapping anywhere on the collapsed search box expands it for typing, not only its icon.
        mSearchText.setOnClickListener {
            mSearchText.setIconified(false)
        }
        mSearchText.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Every keystroke refilters and re-sorts the whole list; returning false leaves
            // SearchView's default handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                sortListAndDisplay()
                return false
            }

            // Submitting does nothing extra, since onQueryTextChange has already filtered for the
            // same text.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })

        // Set local variables for the filter icons
        mileageMileage = rootView.findViewById(R.id.mileage_filter_mileage)
        mileageName = rootView.findViewById(R.id.name_filter_mileage)
        mileageDate = rootView.findViewById(R.id.date_filter_mileage)
        speedSpeed = rootView.findViewById(R.id.speed_filter_speeding)
        speedName = rootView.findViewById(R.id.name_filter_speeding)
        speedDate = rootView.findViewById(R.id.date_filter_speeding)
        standardDate = rootView.findViewById(R.id.date_filter_standard)
        standardName = rootView.findViewById(R.id.name_filter_standard)

        mileageMileage.fsShow()
        mileageName.fsShow()
        mileageDate.fsShow()
        speedSpeed.fsShow()
        speedName.fsShow()
        speedDate.fsShow()
        standardDate.fsShow()
        standardName.fsShow()
        mileageMileage.fsShow()
        mileageMileage.fsShow()
        rootView.findViewById<TextView>(R.id.registration_mileage).fsShow()
        rootView.findViewById<TextView>(R.id.time_mileage).fsShow()
        rootView.findViewById<TextView>(R.id.registration_standard).fsShow()
        rootView.findViewById<TextView>(R.id.time_standard).fsShow()
        rootView.findViewById<TextView>(R.id.limit_speed).fsShow()
        rootView.findViewById<TextView>(R.id.registration_speed).fsShow()
        rootView.findViewById<TextView>(R.id.time_speed).fsShow()
        // A tap on a column's filter icon (registration: its title) sorts by it, another reverses.
        mapOf(NotificationOrderType.Reg to listOf(R.id.registration_standard, R.id.registration_speed, R.id.registration_mileage),
            NotificationOrderType.Name to listOf(R.id.name_filter_standard, R.id.name_filter_speeding, R.id.name_filter_mileage),
            NotificationOrderType.DateTime to listOf(R.id.date_filter_standard, R.id.date_filter_speeding, R.id.date_filter_mileage),
            NotificationOrderType.Speed to listOf(R.id.speed_filter_speeding), NotificationOrderType.Mile to listOf(R.id.mileage_filter_mileage)
        ).forEach { (type, ids) -> ids.forEach { rootView.findViewById<View>(it).setOnClickListener { changeSortOrderTo(type) } } }

        // Create a footer view for the list for pull to refresh events
        mActivity?.baseContext?.let { base ->
            val layoutInflater =
                ContextCompat.getSystemService(base, LayoutInflater::class.java)

            // Only runs while mActivity and its base context are present; otherwise footerView
            // stays uninitialised, and reading that lateinit field would throw.
            footerView = layoutInflater!!.inflate(R.layout.pull_to_refresh, null, false) as LinearLayout
        }

        return rootView
    }

    /**
     * Tells the adapter of the selected notification type (1: speeding, 14: mileage) that the data changed.
     */
    private fun updateList() {
        // Without an attached activity there is no list to refresh, so the call is dropped.
        if (mActivity != null) {
            try {
                // The cast must match the adapter onResume created for this type; a mismatch, or a
                // null listAdapter before onResume has run, throws and is only logged below.
                if (notifications.selectedNotificationType == 1) {
                    val adapter = listAdapter!! as NotificationSpeedAdapter
                    adapter.notifyDataSetChanged()
                } else if (notifications.selectedNotificationType == 14) {
                    val adapter = listAdapter!! as NotificationMileageAdapter
                    adapter.notifyDataSetChanged()
                } else {
                    val adapter = listAdapter!! as NotificationAdapter
                    adapter.notifyDataSetChanged()
                }
            } catch (e: java.lang.Exception) {
                log.LogError("Adapter error: " + e.message)
            }
        }
    }

    /**
     * Sort and display the list
     *
     */
    fun sortListAndDisplay() {
        // Rebuilt from scratch on each call so that removed or no longer matching entries
        // disappear.
        filteredList.clear()

        val searchTerm = mSearchText.query.toString()
        // Matching is a case-insensitive substring test on driver name or registration, and an
        // empty query keeps every entry; for example the query "ab" keeps an entry registered
        // "AB12 CDE" whatever its driver.
        listOfNotifications.forEach { t ->
            if(searchTerm.isEmpty() || t.driverName.contains(searchTerm, true) ||
                t.vehicleRegistration.contains(searchTerm, true)) {
                filteredList.add(t)
            }
        }

        // Ordering must come after filtering, because orderList sorts filteredList only.
        orderList()

        updateList()
        // Clearing the flag here lets onScroll page again once the redraw has been requested.
        updatingView = false
    }

    /**
     * Sorts filteredList in place by the field sortOrder names, ascending or descending; lists of
     * zero or one entry are left alone, and because the sort is stable, entries with equal keys
     * keep their order from listOfNotifications.
     */
    private fun orderList() {
        when (sortOrder) {
            NotificationOrder.Name_Asc ->
                if (filteredList.size > 1) {
                    filteredList.sortWith(compareBy<NotificationEntry> { it.driverName })
                }
            NotificationOrder.Name_Desc ->
                if (filteredList.size > 1) {
                    filteredList.sortWith(compareByDescending<NotificationEntry> { it.driverName })
                }
            NotificationOrder.Reg_Asc ->
                if (filteredList.size > 1) {
                    filteredList.sortWith(compareBy<NotificationEntry> { it.vehicleRegistration })
                }
            NotificationOrder.Reg_Desc ->
                if (filteredList.size > 1) {
                    filteredList.sortWith(compareByDescending<NotificationEntry> { it.vehicleRegistration })
                }
            NotificationOrder.Date_Asc ->
                if (filteredList.size > 1) {
                    filteredList.sortWith(compareBy<NotificationEntry> { it.dateTime })
                }
            NotificationOrder.Date_Desc ->
                if (filteredList.size > 1) {
                    filteredList.sortWith(compareByDescending<NotificationEntry> { it.dateTime })
                }
            NotificationOrder.Speed_Asc ->
                if (filteredList.size > 1) {
                    filteredList.sortWith(compareBy<NotificationEntry> { it.speed })
                }
            NotificationOrder.Speed_Desc ->
                if (filteredList.size > 1) {
                    filteredList.sortWith(compareByDescending<NotificationEntry> { it.speed })
                }
            NotificationOrder.Mile_Asc ->
                if (filteredList.size > 1) {
                    filteredList.sortWith(compareBy<NotificationEntry> { it.odometerValue })
                }
            NotificationOrder.Mile_Desc ->
                if (filteredList.size > 1) {
                    filteredList.sortWith(compareByDescending<NotificationEntry> { it.odometerValue })
                }
            else -> {}
        }
    }

    /**
     * Reports the row tap, makes the tapped entry the current notification and saves it through
     * the DAO when a database exists.
     */
    override fun onListItemClick(list: ListView, v: View, position: Int, id: Long) {
        val analytics = AnalyticsHelper.getInstance()
        FS.event(mActivity!!, "TableRowSelected", mapOf(
            Pair("ScreenName", analytics.ScreenName(fragmentID)))
        )

        // A tap on the footer row yields no NotificationEntry, so the type check below ignores it.
        val obj = list.getAdapter().getItem(position)
        if (obj is NotificationEntry) {
            val entry = obj
            notifications.currentNotification = entry
            val database = KinesisActivity.database
            if (database != null) {
                database.notificationDao()?.updateNotification(notifications.currentNotification)
            }
            // Types other than 14 open the map screen for the entry; type 14 stays here and builds
            // a new mileage adapter over filteredList.
            if (notifications.selectedNotificationType != 14) {
                NavigateTo(Fragments.NotificationMap)
            } else {
                if (null != mActivity) {
                    this.listAdapter = NotificationMileageAdapter(
                        mActivity!!, filteredList)
                }
            }
        }
    }

    /**
     * Resets every sort icon to inactive, then sets sortOrder for the tapped column: a second tap
     * on the same column reverses it, while any other prior order starts the column ascending, and
     * the matching icons in each header show the direction. For example, from Date_Asc a Name tap
     * gives Name_Asc, and a second Name tap gives Name_Desc.
     */
    fun changeSortOrderTo(newOrder: NotificationOrderType) {
        mileageMileage.setImageResource(R.drawable.ic_filter_inactive)
        mileageName.setImageResource(R.drawable.ic_filter_inactive)
        mileageDate.setImageResource(R.drawable.ic_filter_inactive)

        speedSpeed.setImageResource(R.drawable.ic_filter_inactive)
        speedName.setImageResource(R.drawable.ic_filter_inactive)
        speedDate.setImageResource(R.drawable.ic_filter_inactive)

        standardDate.setImageResource(R.drawable.ic_filter_inactive)
        standardName.setImageResource(R.drawable.ic_filter_inactive)

        when (newOrder) {
            NotificationOrderType.Name ->
                if (sortOrder == NotificationOrder.Name_Asc) {
                    sortOrder = NotificationOrder.Name_Desc
                    standardName.setImageResource(R.drawable.ic_filter_descending)
                    mileageName.setImageResource(R.drawable.ic_filter_descending)
                    speedName.setImageResource(R.drawable.ic_filter_descending)
                } else {
                    sortOrder = NotificationOrder.Name_Asc
                    standardName.setImageResource(R.drawable.ic_filter_ascending)
                    mileageName.setImageResource(R.drawable.ic_filter_ascending)
                    speedName.setImageResource(R.drawable.ic_filter_ascending)
                }
            // Registration has no filter icon, so after this branch every icon stays inactive.
            NotificationOrderType.Reg ->
                sortOrder = if (sortOrder == NotificationOrder.Reg_Asc) {
                    NotificationOrder.Reg_Desc
                } else {
                    NotificationOrder.Reg_Asc
                }
            NotificationOrderType.DateTime ->
                if (sortOrder == NotificationOrder.Date_Asc) {
                    sortOrder = NotificationOrder.Date_Desc
                    standardDate.setImageResource(R.drawable.ic_filter_descending)
                    mileageDate.setImageResource(R.drawable.ic_filter_descending)
                    speedDate.setImageResource(R.drawable.ic_filter_descending)

                } else {
                    sortOrder = NotificationOrder.Date_Asc
                    standardDate.setImageResource(R.drawable.ic_filter_ascending)
                    mileageDate.setImageResource(R.drawable.ic_filter_ascending)
                    speedDate.setImageResource(R.drawable.ic_filter_ascending)
                }
            NotificationOrderType.Speed ->
                if (sortOrder == NotificationOrder.Speed_Asc) {
                    sortOrder = NotificationOrder.Speed_Desc
                    speedSpeed.setImageResource(R.drawable.ic_filter_descending)
                } else {
                    sortOrder = NotificationOrder.Speed_Asc
                    speedSpeed.setImageResource(R.drawable.ic_filter_ascending)
                }
            NotificationOrderType.Mile ->
                if (sortOrder == NotificationOrder.Mile_Asc) {
                    sortOrder = NotificationOrder.Mile_Desc
                    mileageMileage.setImageResource(R.drawable.ic_filter_descending)
                } else {
                    sortOrder = NotificationOrder.Mile_Asc
                    mileageMileage.setImageResource(R.drawable.ic_filter_ascending)
                }
            else -> {}
        }
        // Applies the new order at once while keeping the current search filter.
        sortListAndDisplay()
    }

    /**
     * Sets Date_Desc and its icons without re-sorting; refreshView calls sortListAndDisplay right
     * after, so each database emission is shown newest first whatever column the user had chosen.
     */
    fun forceSortByDate() {
        mileageMileage.setImageResource(R.drawable.ic_filter_inactive)
        mileageName.setImageResource(R.drawable.ic_filter_inactive)
        mileageDate.setImageResource(R.drawable.ic_filter_inactive)

        speedSpeed.setImageResource(R.drawable.ic_filter_inactive)
        speedName.setImageResource(R.drawable.ic_filter_inactive)
        speedDate.setImageResource(R.drawable.ic_filter_inactive)

        standardDate.setImageResource(R.drawable.ic_filter_inactive)
        standardName.setImageResource(R.drawable.ic_filter_inactive)

        sortOrder = NotificationOrder.Date_Desc
        standardDate.setImageResource(R.drawable.ic_filter_descending)
        mileageDate.setImageResource(R.drawable.ic_filter_descending)
        speedDate.setImageResource(R.drawable.ic_filter_descending)
    }

    /**
     * Observes stored notifications of the selected type; the query runs on the IO scheduler and
     * results arrive on the main thread, where refreshView touches views, and the disposable is
     * kept in subscription.
     */
    override fun registerDatabaseListeners() {
        subscription = KinesisActivity.database?.notificationDao()
            ?.getSubscribeableNotifications(NotificationHelper.getInstance().selectedNotificationType)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(Consumer<List<NotificationEntry>> { items: List<NotificationEntry> -> refreshView(items) })
    }

    /**
     * Raises updatingView before replacing the list, so paging waits until the new rows are
     * displayed; the emitted list is copied into a new ArrayList.
     */
    private fun refreshView(notifications: List<NotificationEntry>) {
        updatingView = true
        listOfNotifications = ArrayList(notifications)
        forceSortByDate()
        sortListAndDisplay()
    }

    /**
     * Builds a centred footer holding a progress spinner, using one scaled size for the spinner's
     * width and height and for the padding on each side, and adds it below the list; startSpinner
     * and stopSpinner read footerLayout, so this must have run before they are called.
     */
    fun attachFooter() {
        progressBar = ProgressBar(context)
        val size = DisplayHelper.getInstance().scaleIt(26)
        val parms = RelativeLayout.LayoutParams(size, size)
        progressBar.layoutParams = parms

        footerLayout = LinearLayout(context)
        footerLayout.setPadding(size, size, size, size)
        footerLayout.gravity = Gravity.CENTER
        footerLayout.addView(progressBar)

        listView.addFooterView(footerLayout)
    }

    /**
     * Prepares the list for the selected type on every resume: attaches the footer once, moves
     * away from sort orders that the type's header has no column for, shows that type's header and
     * sets the matching adapter.
     */
    override fun onResume() {
        super.onResume()

        // Add an on scroll listener
        listView.setOnScrollListener(this)
        if (mActivity != null) {
            if (listView != null) {
                // Checking the footer count keeps repeated resumes from stacking several footers.
                if (listView.footerViewsCount == 0) {
                    attachFooter()
                }
            }
            if (null != mActivity) {
                if (notifications.selectedNotificationType == 1) {
                    // The speed header has no mileage column, so a mileage order falls back to
                    // Name_Asc through changeSortOrderTo.
                    if (sortOrder == NotificationOrder.Mile_Asc) {
                        changeSortOrderTo(NotificationOrderType.Name)
                    } else if (sortOrder == NotificationOrder.Mile_Desc) {
                        changeSortOrderTo(NotificationOrderType.Name)
                    }
                    speedHeader.visibility = View.VISIBLE
                    standardHeader.visibility = View.GONE
                    mileageHeader.visibility = View.GONE
                } else if (notifications.selectedNotificationType == 14) {
                    // Likewise, the mileage header has no speed column.
                    if (sortOrder == NotificationOrder.Speed_Asc) {
                        changeSortOrderTo(NotificationOrderType.Name)
                    } else if (sortOrder == NotificationOrder.Speed_Desc) {
                        changeSortOrderTo(NotificationOrderType.Name)
                    }
                    this.listAdapter = NotificationMileageAdapter(
                        mActivity!!, filteredList
                    )
                    speedHeader.visibility = View.GONE
                    standardHeader.visibility = View.GONE
                    mileageHeader.visibility = View.VISIBLE
                } else {
                    // The standard header has neither a speed nor a mileage column, so either
                    // order falls back to Name_Asc.
                    if (sortOrder == NotificationOrder.Speed_Asc) {
                        changeSortOrderTo(NotificationOrderType.Name)
                    } else if (sortOrder == NotificationOrder.Speed_Desc) {
                        changeSortOrderTo(NotificationOrderType.Name)
                    } else if (sortOrder == NotificationOrder.Mile_Asc) {
                        changeSortOrderTo(NotificationOrderType.Name)
                    } else if (sortOrder == NotificationOrder.Mile_Desc) {
                        changeSortOrderTo(NotificationOrderType.Name)
                    }
                    this.listAdapter = NotificationAdapter(
                        mActivity!!, filteredList
                    )
                    speedHeader.visibility = View.GONE
                    standardHeader.visibility = View.VISIBLE
                    mileageHeader.visibility = View.GONE
                }
            }

            // This assignment decides the adapter in use, chosen by the same type test as the
            // branches above.
            this.listAdapter =
                if (notifications.selectedNotificationType == 1) {
                    NotificationSpeedAdapter(mActivity!!, filteredList)
                } else if (notifications.selectedNotificationType == 14) {
                    NotificationMileageAdapter(mActivity!!, filteredList)
                } else {
                    NotificationAdapter(mActivity!!, filteredList)
                }

            // type changed: clear stored notifications and fetch them again
            if (currentType != notifications.selectedNotificationType) {
                currentType = notifications.selectedNotificationType
                stepCount = 0
                KinesisActivity.database?.notificationDao()?.clearNotifications()
                fetchAllNotifications()
            }
        }
    }

    /**
     * Posts a form-encoded page request for the selected type with a fixed page size of 50, fixed
     * start and end values and the user and customer IDs, plus the lastKey map encoded as JSON
     * whenever a paging key is held; the reply arrives through parseSuccess or parseFailure.
     */
    private fun fetchAllNotifications() {
        if (mActivity != null) {
            // get the customer ID
            val vehicleDriver = CoreVehicleDriverHelper.getInstance()
            val currentCustomer: CustomerModel? = vehicleDriver.GetCurrentCustomer()
            // Without a current customer, the request sends 0 as the customer ID.
            val customerId: Any = currentCustomer?.customer_id ?: 0

            val settings = SettingHelper.getInstance()
            val userIDString = settings.readString(SettingsConstants.SettingsKeys.User_ID)
            try {
                // set the network call type
                networkCall = NetworkCalls.Fetch_Notifications

                // set the parameters
                params.clear()
                // networkCall, set just above, marks a call in progress and keeps onScroll from
                // starting another until the response handler resets it; params is cleared first
                // so that no value from an earlier request is sent again.
                params["userId"] = userIDString.toString()
                params["pageSize"] = "50"
                params["end"] = "0"
                params["alertTypeID"] = notifications.selectedNotificationType.toString()
                params["start"] = "0"
                params["customerId"] = customerId.toString()
                // Example: when the last response returned a lastKey map holding a notificationId,
                // JSONObject serialises that map and it is sent as the lastkey field.
                if (null != lastKey) {
                    val nextKey = lastKey
                    val jsonObject =
                        JSONObject(nextKey!!)
                    params["lastkey"] = jsonObject.toString()
                }
                val data = getPostDataString(params)

                // The URL also carries the type and stepCount, so each page is requested at an
                // address built from its own offset.
                PostNetworkRequest(
                    urlConstructor.fetchNotifications(notifications.selectedNotificationType, stepCount),
                    data, MEDIA_TYPE_FORM
                )
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Clears the paging key so that no scroll fetch starts from an old key until a new response
     * arrives, marks the in-memory entries of the selected type as read, then has the activity
     * mark that type read and recount its totals.
     */
    override fun onPause() {
        super.onPause()
        lastKey = null
        usedNotificationID = null
        val activity = mActivity
        // mark the notifications of this type as read
        for (entry in listOfNotifications) {

            // if alert type is correct, mark as read
            if (entry.alertType == notifications.selectedNotificationType) {
                entry.isRead = true
            }
        }

        activity?.setNotificationRead(notifications.selectedNotificationType)
        activity?.refreshTotals()
    }

    /**
     * For a notifications call, the response is parsed with gson into a BaseNotificationModel and
     * handled on the UI thread; responses to any other call only stop the spinner.
     */
    override fun parseSuccess(response: String) {

        // log the full response
        log.LogLongEntry(response)
        if (networkCall == NetworkCalls.Fetch_Notifications) {
            // convert to a base notification model
            val notificationsObject = gson.fromJson(
                response,
                BaseNotificationModel::class.java
            )
            // process the notifications on the UI thread
            if (null != notificationsObject && mActivity != null) {
                mActivity!!.runOnUiThread {
                    populateNotifications(
                        notificationsObject
                    )
                    // Releasing networkCall only after populateNotifications has run keeps
                    // onScroll from requesting another page with a stale lastKey.
                    networkCall = NetworkCalls.No_Call
                }
            } else {
                // With nothing parsed or no activity, the call is released at once so that paging
                // is not blocked for good.
                networkCall = NetworkCalls.No_Call
            }
        }
        // Runs for every response, whatever call it answered.
        stopSpinner()
    }

    /**
     * On failure the spinner stops and networkCall is released, so a later scroll may issue
     * requests again.
     */
    override fun parseFailure(error: String) {
        stopSpinner()

        // set the network call to none
        networkCall = NetworkCalls.No_Call
    }

    /**
     * Advances the paging offset and lastKey only when the page has items; an empty page leaves
     * both unchanged, so onScroll either finds no key or finds one whose notificationId already
     * equals usedNotificationID, and it does not repeat the request. listOfNotifications is not
     * changed here; that list is replaced only through refreshView.
     */
    private fun populateNotifications(notificationsObject: BaseNotificationModel) {
        if (notificationsObject.data.items.size > 0) {
            stepCount += Constants.NOTIFICATION_COUNT_STEP

            notificationsObject.process()

            // set lastKey to the key of the next page
            lastKey = notificationsObject.data.lastKey
        }
    }

    /**
     * Scroll state changes need no handling; paging depends only on the positions passed to
     * onScroll.
     */
    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
    }

    /**
     * Fetches the next page when the end of the list is visible and a paging key is present.
     */
    override fun onScroll(
        view: AbsListView?,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        // Example: with 50 rows plus the footer, totalItemCount is 51; showing 11 items from index
        // 40 gives 40 + 11 = 51, which reaches the total and allows a fetch when lastKey is set.
        val lastInScreen = firstVisibleItem + visibleItemCount
        if (lastInScreen >= totalItemCount && lastKey != null) {
            if (networkCall == NetworkCalls.No_Call && !updatingView) {
                val nextReference = lastKey!!
                // The cast requires lastKey to hold notificationId as a String.
                val newID = nextReference.get("notificationId") as String
                if (newID != usedNotificationID) {
                    fetchAllNotifications()
                    // Recorded after the request is posted, so further scroll events at the same
                    // end of the list skip this key.
                    usedNotificationID = newID
                }
            }
        }
    }

    /**
     * Set in onCreateView from the pull_to_refresh layout.
     */
    lateinit var footerView: LinearLayout
    /**
     * Built by attachFooter and made visible only between startSpinner and stopSpinner.
     */
    private lateinit var footerLayout: LinearLayout

    /**
     * Shows the footer progress indicator; the full spinner only for the first page.
     */
    override fun startSpinner() {
        // Later pages show only the footer spinner, which keeps the list itself visible.
        if (stepCount == 0) {
            super.startSpinner()
        }
        // Posted through runOnUiThread so that callers on other threads can use it; with no
        // activity, the footer's visibility stays as it is.
        mActivity?.runOnUiThread {
            footerLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the spinner and the footer progress indicator.
     */
    override fun stopSpinner() {
        super.stopSpinner()
        mActivity?.runOnUiThread {
            footerLayout.visibility = View.GONE
        }
    }

    companion object {

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(sectionNumber: Fragments): SelectNotificationFragment {
            // Sets fragmentID and also stores the section's ordinal in the arguments bundle under
            // "x", which the framework keeps when it recreates the fragment.
            val fragment = SelectNotificationFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
