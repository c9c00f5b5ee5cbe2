/*
 * Lists dashcam event videos for the current event type and adds a street address to each before
 * showing them. onResume sends the event-video request. parseSuccess keeps entries that have a
 * start value and non-zero coordinates, numbers them, then walks them one at a time through
 * findNextAddress and getAddress, with each address reply advancing videoIndex and starting the
 * next lookup. Requests run one after another because params and networkCall are shared, and
 * networkCall tells parseSuccess how to read each reply. Once the index passes the end, the list
 * adapter is rebuilt, and tapping a row stores that entry in VideoHelper and opens the map.
 */
package com.ixlavio.kinesis.views.fragments.Dashcam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.EventVideo
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.interfaces.JourneyHistorySelectionInterface
import com.ixlavio.kinesis.models.Dashcam
import com.ixlavio.kinesis.models.DashcamVideoList
import com.ixlavio.kinesis.models.directions.Address
import com.ixlavio.kinesis.views.adapters.SelectDashcamAdapter
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat

class DashcamHistoryFragment: BaseListFragment(), JourneyHistorySelectionInterface {
    private var showMapView: Boolean = false
    private var theButton: LinearLayout? = null
    private var theDate: TextView? = null
    private var startLocation: TextView? = null
    private var endLocation: TextView? = null
    private var distance: TextView? = null
    private var journeyTime: TextView? = null
    private var thePopup: RelativeLayout? = null
    private var journeyHeaders: LinearLayout? = null
    /**
     * Position in dashcamVideos whose address lookup is pending; set to 0 after each video fetch
     * and incremented once per address reply.
     */
    var videoIndex:Int = 0
    /**
     * Replaced as a whole by the filtered fetch result; the list only shows it once showList
     * builds a new adapter from it.
     */
    var dashcamVideos = java.util.ArrayList<Dashcam>()

    /**
     * Evaluated once when the fragment is constructed, so a later change to
     * history.currentDateRange is not seen by this instance.
     */
    private var startDateValue = history.StartDateForJourneysForDate(history.currentDateRange)
    private var endDateValue = history.EndDateForJourneysForDate(history.currentDateRange)

    private val outgoingDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    private val outgoingEndDateFormat = SimpleDateFormat("yyyy-MM-dd'T'23:59:59")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

                val view: View = inflater.inflate(R.layout.fragment_dashcam_selector, container,false)

                thePopup = view.findViewById(R.id.wrd_id_popup_layout)
                view.findViewById<ImageButton>(R.id.wrd_id_close_popup).setOnClickListener { closePopup() }
                thePopup?.visibility = View.GONE

                theDate = view.findViewById(R.id.wrd_id_ij_date)
                startLocation = view.findViewById(R.id.wrd_id_ij_start)
                endLocation = view.findViewById(R.id.wrd_id_ij_end)
                distance = view.findViewById(R.id.wrd_id_ij_distance)
                journeyTime = view.findViewById(R.id.wrd_id_ij_drivetime)
                theButton = view.findViewById(R.id.wrd_id_show_journey_button)


                journeyHeaders = view.findViewById(R.id.journey_list_headers)


                theButton?.setOnClickListener {
                   showMap()
                }

                // Shows whatever dashcamVideos holds now, which is empty on first creation, until
                // the fetch and address chain finishes.
                updateList()


        return view
    }

    private fun closePopup() {
        thePopup?.visibility = View.GONE
    }




    private fun showMap() {
        NavigateTo(Fragments.Dashbcam_Map)
    }




    private fun updateList() {
        log.Log("Updating list")
        showList()


    }


    private fun showList() {
        if (mActivity != null) {
            journeyHeaders?.visibility = View.GONE

            // A new adapter is built over the current dashcamVideos on each call, so a list
            // replaced in parseSuccess appears here.
            val adapter = SelectDashcamAdapter(mActivity!!, dashcamVideos, this)
            listAdapter = adapter

            try {
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {
                log.Log(e.localizedMessage)
            }

        }


    }


    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // Assumes every adapter item is a Dashcam; the selection is kept on the shared VideoHelper
        // instance before navigating.
        val clickedItem = listAdapter?.getItem(position) as Dashcam
        VideoHelper.instance.selectedFootage = clickedItem
        showMap()

    }


    override fun SelectWithDates(start: String, end: String, duration: Int, distance: String, useUTC: Boolean) {


    }


    override fun onResume() {
        super.onResume()
        showMapView = false

        // Refetches on every resume, which restarts the filter, numbering and address chain from
        // the beginning.
        getEventVideos()



        // There is no else branch, so any other event type leaves the title unchanged.
        when(VideoHelper.instance.currentType) {
            EventVideo.ACCELERATION -> {
                AddTitle(resources.getString(R.string.accelerating_events_short))
            }
            EventVideo.BRAKING -> {
                AddTitle(resources.getString(R.string.braking_events_short))
            }
            EventVideo.CORNERING -> {
                AddTitle(resources.getString(R.string.wrd_cornering))
            }
            EventVideo.INCIDENTS -> {
                AddTitle(resources.getString(R.string.wrd_suspected_incidents))

            }
        }


    }

    fun getAddress(latLong:LatLng) {
        // params is shared with getEventVideos and must be cleared so no fetch fields leak into
        // the address request.
        params.clear()
        params.put("customer",settings.readString(SettingsConstants.SettingsKeys.Customer_ID))
        // Makes sure the coordinates are sent with a dot as the decimal separator.
        params.put("lat",latLong.latitude.toString().replace(",","."))
        params.put("lon",latLong.longitude.toString().replace(",","."))
        params.put("force_google_lookup","true")
        try {
            // networkCall must be set before posting because parseSuccess chooses how to parse the
            // reply from it.
            networkCall = NetworkCalls.Get_Address

            PostNetworkRequest(urlConstructor.GetAddress(),MEDIA_TYPE_FORM, getPostDataString(params))

        } catch (e:UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    fun getEventVideos() {
        var tmpStartDate: String?
        var tmpEndDate: String?
        params.clear()

        try {
            params.put("customer",settings.readString(SettingsConstants.SettingsKeys.Customer_ID))
            params.put("video_events","true")
            params.put("event_type",VideoHelper.instance.currentType.code.toString())
            params.put("include_event_breakdowns", "true")
            params.put("include_event_icons", "true")

            params.put("distance_unit",settings.readString(SettingsConstants.SettingsKeys.Distance_Unit))
            params.put("search_by", VideoHelper.instance.searchByTypes.get(history.sortType).toString())


            // An empty ID means no filter, so the key is left out rather than sent blank.
            if (history.serviceID != "") {
                params.put("services",history.serviceID)
            }
            if (history.driverID != "") {
                params.put("drivers",history.driverID)
            }


            // The explicit range is used only when both ends are set; if either one is empty, both
            // ends fall back to the defaults computed at construction.
            if (history.startDate != "" && history.endDate != "") {
                tmpStartDate = history.startDate
                tmpEndDate = history.endDate

                params.put("date_start", tmpStartDate)
                params.put("date_end", tmpEndDate)
            } else {
                // Keeps only the text before the first space, so a value holding a date and a time
                // part sends just the date part.
                tmpStartDate = startDateValue.split(' ')[0]
                tmpEndDate = endDateValue.split(' ')[0]

                params.put("date_start", tmpStartDate)
                params.put("date_end", tmpEndDate)
            }


        } catch (e:Exception) {
            log.Log(e.toString())
        }
        // Set after params are filled, so a failure while filling still sends whatever params were
        // added.
        networkCall = NetworkCalls.Fetch_Individual_Event_Videos
        var  data = getPostDataString(params)



        PostNetworkRequest(urlConstructor.fetchIndividualEventVideos(),data, MEDIA_TYPE_FORM)

    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)



        if (networkCall == NetworkCalls.Get_Address) {
            mActivity?.runOnUiThread {
                // joinToString uses ", " as the separator, so an address list of "a" and "b"
                // becomes "a, b".
                val theResponse = gson.fromJson(response,Address::class.java)

                // Writes to the entry whose lookup was started last, relying on the lookups
                // running one at a time in order.
                dashcamVideos[videoIndex].address = theResponse.address.joinToString()
                videoIndex++
                findNextAddress()
            }
        }



        if (networkCall == NetworkCalls.Fetch_Individual_Event_Videos) {
            // Parsed on the calling thread; only the list work below runs on the UI thread, and
            // none of it runs if mActivity is null.
            val theResponse = gson.fromJson(response,DashcamVideoList::class.java)


            mActivity?.runOnUiThread {

                var tmpArray = java.util.ArrayList<Dashcam>()
                var eventI = 0
                for (item: Dashcam in theResponse.data) {

                    // Entries without a start value or at coordinate 0.0 are dropped, and
                    // numbering counts kept entries only: if three arrive and the second has lat
                    // 0.0, the kept ones get numbers 1 and 2.
                    if (item.start != "" && item.lat != 0.0 && item.lon != 0.0) {
                        eventI++
                        item.dashcamNumber = eventI

                        tmpArray.add(item)


                    }

                }
                // Receives the filtered list before it replaces dashcamVideos and before any
                // addresses are filled in.
                VideoHelper.instance.indexDaysForService(tmpArray, mActivity!!)

                dashcamVideos = tmpArray

                videoIndex = 0
                findNextAddress()


            }


        }


    }

    private fun findNextAddress() {
        // Ends the chain: with an empty list, index 0 is already out of range, so the list is
        // shown immediately with no lookups.
        if (dashcamVideos.indices.contains(videoIndex)) {


            val item = dashcamVideos[videoIndex]

            getAddress(LatLng(item.lat, item.lon))

        } else {
            updateList()
        }

    }


    companion object {
        fun newInstance(index: Fragments): DashcamHistoryFragment {
            val fragment: DashcamHistoryFragment = DashcamHistoryFragment()

            // Supply index input as an argument.
            val args: Bundle = Bundle()
            // fragmentID is set directly on the instance, while the bundle carries the enum
            // ordinal under "index".
            fragment.fragmentID = index
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
