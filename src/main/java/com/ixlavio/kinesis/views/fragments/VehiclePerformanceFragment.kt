/*
 * Lists vehicle performance summaries for the current date range and vehicle selection, and opens
 * the detail screen for a tapped row. onResume writes the range header and the distance label,
 * then either requests vehicle positions when no vehicles are known or requests performance data
 * directly. CallVehiclePerformance builds a JSON body from the shared vPerformance state and posts
 * it, tagging networkCall so that parseSuccess handles only that response. The parsed result
 * becomes the list adapter in RefreshView on the UI thread. Tapping a row stores its summary in
 * vPerformance.selectedSummary before navigating, and the detail fragment reads it from there.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_JSON
import com.ixlavio.kinesis.models.vehicleperformance.VPerformance
import com.ixlavio.kinesis.models.vehicleperformance.VPerformanceSummary
import com.ixlavio.kinesis.views.adapters.VehiclePerformanceAdapter

import java.text.SimpleDateFormat
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

class VehiclePerformanceFragment : BaseListFragment() {

    private lateinit var dateRange: TextView
    /**
     * Matches the form of the custom start and end strings in vPerformance, which are also sent
     * unchanged in the request body.
     */
    private val outgoingDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * Default display pattern, replaced in onCreateView with one built from the localized resource
     * pattern.
     */
    private var displayDateFormat = SimpleDateFormat("dd/MM/yyyy")

    companion object {
        fun newInstance(sectionNumber: Fragments): VehiclePerformanceFragment {
            val fragment = VehiclePerformanceFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val resources = this.mActivity?.resources
        var dPattern = resources?.getString(R.string.dateformat)
        // The resource pattern is extended with the year, so a pattern "dd/MM" would become
        // "dd/MM/yyyy".
        dPattern += "/yyyy"
        displayDateFormat = SimpleDateFormat(dPattern)

        val rootView = inflater.inflate(R.layout.fragment_vehicle_performance,
                container, false)
        dateRange = rootView.findViewById(R.id.vp_header)

        return rootView
    }

override fun onResume()
{
    super.onResume()

    // A custom range needs both ends set; otherwise the preset range's readable name is shown. The
    // same test chooses the date fields in the request body.
    if (vPerformance.startDate.isNotEmpty() && vPerformance.endDate.isNotEmpty())
    {
        val startDate = outgoingDateFormat.parse(vPerformance.startDate)
        val endDate = outgoingDateFormat.parse(vPerformance.endDate)
        dateRange.text = "${displayDateFormat.format(startDate)} - ${displayDateFormat.format(endDate)}"
    }
    else
    {
        dateRange.text = getString(TimeAndDateHelper.getInstance().getReadableRange(this.vPerformance.currentDateRange))
    }

    // A stored unit of "1" selects the miles label and anything else selects kilometres; the label
    // is kept in the shared state rather than written to a view.
    if (this.settings.readString(SettingsConstants.SettingsKeys.Distance_Unit) == "1")
    {
        this.vPerformance.distanceTitle = getString(R.string.wrd_text_distance_travled_miles)
    } else
    {
        this.vPerformance.distanceTitle = getString(R.string.wrd_text_distance_travled_km)
    }

    this.vPerformance.currentDevices = this.core.GetCurrentVehicleList()

    // With no vehicles known, a positions request is made instead of the performance request. The
    // All_Vehicles service list in that request is built from this same vehicle list.
    if (vPerformance.currentDevices == null || vPerformance.currentDevices!!.isEmpty())
    {
        this.CallNetworkPositions()
    } else
    {
        this.CallVehiclePerformance()
    }
}

private fun CallVehiclePerformance()
{
    // Set before posting so that parseSuccess can tell the response belongs to this request.
    networkCall = NetworkCalls.Get_Vehicle_Performance

    val obj = JSONObject()
    obj.put("customer", this.settings.readString(SettingsConstants.SettingsKeys.Customer_ID))
    if (vPerformance.startDate.isNotEmpty() && vPerformance.endDate.isNotEmpty()){
        obj.put("date_start_utc", vPerformance.startDate)
        obj.put("date_end_utc", vPerformance.endDate)
    }
    else {
        // Without a custom range, the preset value is sent as its string form.
        obj.put("date_preset", vPerformance.currentDateRange.toString() + "")
    }
    obj.put("user_timezone", TimeZone.getDefault().id)

    obj.put("distance_unit", this.settings.readString(SettingsConstants.SettingsKeys.Distance_Unit))

    // The vehicle filter depends on the sort type: the chosen service ids, the chosen device group
    // ids, or every service id from the current vehicle list. Any other sort type sends neither
    // field.
    if (vPerformance.sortType == Journey_Sort_Type.Individual_Vehicle)
    {
        val serviceIds = JSONArray()
        for (service_id in vPerformance.vehiclesToSelect)
        {
            serviceIds.put(service_id)
        }

        obj.put("services", serviceIds)
    } else if (vPerformance.sortType == Journey_Sort_Type.Vehicle_Group)
    {
        val groupIds = JSONArray()
        for (group_id in vPerformance.groupsToSelect)
        {
            groupIds.put(group_id)
        }
        obj.put("device_groups", groupIds)
    } else if (vPerformance.sortType == Journey_Sort_Type.All_Vehicles){
        val serviceIds = JSONArray()
        for (model in core.GetCurrentVehicleList())
        {

            serviceIds.put(model.service_id)

        }
        obj.put("services", serviceIds)
    }

    val url = urlConstructor.vehiclePerformance

    val jsonString = obj.toString()

    this.PostNetworkRequest(url, jsonString, MEDIA_TYPE_JSON)
}

    override fun parseSuccess(response: String) {
        this.log.LogLongEntry(response)

        if (this.networkCall == NetworkCalls.Get_Vehicle_Performance)
        {
            // The whole body is mapped onto VPerformance; a null result only stops the spinner.
            val accountsList = this.gson.fromJson(response, VPerformance::class.java)

            if (accountsList != null) {
                // View and adapter changes are posted to the UI thread.
                mActivity?.runOnUiThread {
                    RefreshView(accountsList)
                }
            }
            else{
                mActivity?.runOnUiThread {
                    this.stopSpinner()
                }
            }
        }
    }

override fun PostVehicleCall()
{
    mActivity?.runOnUiThread {
        this.stopSpinner()
        // The spinner is stopped, then after 500 ms it is stopped again and the performance
        // request is sent. Handler() binds to the main looper here because this block runs on the
        // UI thread.
        Handler().postDelayed({
            this.stopSpinner()
            CallVehiclePerformance()
        }, 500)
    }
}


    override fun onListItemClick(l: ListView, v: View,  position: Int, id: Long)
    {
        // Logs a row selection event with the screen name for this fragment's ID before
        // navigating.
        FS.event(this.mActivity!!, "TableRowSelected", mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragmentID)))

        val summary = this.listAdapter!!.getItem(position) as VPerformanceSummary
        // The detail fragment reads this shared field in onCreateView, so it must be set before
        // navigation.
        this.vPerformance.selectedSummary = summary
        NavigateTo(Fragments.Vehicle_Performance_Detail)
    }

    private fun RefreshView(accountsList: VPerformance)
    {
        this.stopSpinner()

        this.mActivity?.let {
            // Built as the efficiency label followed by the unit text in parentheses, as in "label
            // (unit)"; the detail screen shows it as its efficiency title.
            this.vPerformance.fuelMeasurement = it.getString(R.string.fuel_efficiency) + " (" + accountsList.fuel_efficiency_measure_text + ")"



            // Replacing the adapter swaps the whole list for the new summaries; row positions in
            // onListItemClick index into it.
            this.listAdapter = VehiclePerformanceAdapter(it, accountsList.summaries)

        }

    }
}
