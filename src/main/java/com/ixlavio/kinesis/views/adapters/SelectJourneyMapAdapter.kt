/*
 * Builds rows for a list of individual journey trips, each showing driver details, a local start
 * date, start and end times and a minimap. getView reuses recycled rows through a ViewHolder and
 * picks the minimap path from the trip's imageURL. A blank URL triggers a form-encoded POST for
 * the journey data, a URL longer than 15 characters is loaded with Picasso, and "Unknown" shows
 * the unavailable text. When the POST succeeds, PassResponse builds the journey with MapHelper,
 * stores it and a generated image URL on the item, then posts notifyDataSetChanged to the UI
 * thread. The redraw runs getView again, which now takes the Picasso path.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.DisplayHelper
import com.ixlavio.kinesis.helperclasses.JourneyHistoryHelper
import com.ixlavio.kinesis.helperclasses.MapHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.java.gsontypes.IntTypeAdapter
import com.ixlavio.kinesis.java.gsontypes.LongTypeAdapter
import com.ixlavio.kinesis.java.gsontypes.StringTypeAdapter
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyTrip
import com.squareup.picasso.Picasso
import com.branerix.kotlinplayground.Communications.OKHTTPInstance
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.TimeZone

class SelectJourneyMapAdapter(private val mActivity: Activity, values: List<IndividualJourneyTrip>) : ArrayAdapter<IndividualJourneyTrip>(mActivity, R.layout.list_select_individual_journey_map, values) {


    val gson: Gson = GsonBuilder()
            .registerTypeAdapter(Int::class.javaObjectType, IntTypeAdapter())
            .registerTypeAdapter(String::class.java, StringTypeAdapter())
            .registerTypeAdapter(Long::class.javaPrimitiveType, LongTypeAdapter())
            .setPrettyPrinting()
            .create()
    /**
     * Shared by every request: loadJourneys clears and refills it, and getPostDataString reads it
     * before the call is queued.
     */
    protected val params = HashMap<String, String>()
    /**
     * Read once when the adapter is built, so every request from this adapter sends this same
     * Authorization value.
     */
    val token = URLConstructor.getConstructor().validToken()
    val maphelper = MapHelper.getInstance()
    val client = OKHTTPInstance
    val settings = SettingHelper.getInstance()

    class ViewHolder {
        var eventDate: TextView? = null
        var eventSTime: TextView? = null
        var eventFTime: TextView? = null
        var eventDetail: TextView? = null
        var eventMinimap: ImageView? = null
        var thisPosition: Int = 0
        var cannotDisplay: TextView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var holder: ViewHolder?

        var view = convertView
        if (view == null) {

            val layoutInflater = mActivity.layoutInflater
            view = layoutInflater.inflate(R.layout.list_select_individual_journey_map, null)

            holder = ViewHolder()
            holder.eventDetail = view!!.findViewById(R.id.journey_map_vehicle_details) as TextView
            holder.eventDate = view.findViewById(R.id.journey_map_journeydate) as TextView
            holder.eventSTime = view.findViewById(R.id.journey_map_journeystarttime) as TextView
            holder.eventFTime = view.findViewById(R.id.journey_map_journeyendtime) as TextView
            holder.cannotDisplay = view.findViewById(R.id.journey_map_unavailable) as TextView
            holder.eventMinimap = view.findViewById(R.id.journey_map_minimap) as ImageView

            holder.eventDate?.fsShow()
            holder.eventSTime?.fsShow()
            holder.eventFTime?.fsShow()

            // The minimap is three quarters of the screen width at a 2:1 ratio, so a 1080 px
            // screen gives 810 by 405. The size is set only on inflate because recycled rows keep
            // their layout params.
            val widthPX = (DisplayHelper.getInstance().screenWidth * 0.75f).toInt()

            val heightPX = widthPX / 2
            val layoutParam = LinearLayout.LayoutParams(widthPX, heightPX)

            holder.eventMinimap?.layoutParams = layoutParam


            view.tag = holder
        }

        var theTripToShow = getItem(position)!!

        holder = view!!.tag as ViewHolder

        //SET EVENT DATE AFTER PARSE
        val serverdateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        // The server timestamp has no zone suffix and is read as UTC, then formatted in the device
        // zone, so near midnight the shown date can differ from the UTC date.
        serverdateFormat.timeZone = TimeZone.getTimeZone("UTC")

        try {
            val serverData = serverdateFormat.parse(theTripToShow.date_start_utc)
            val format = mActivity!!.getResources().getString(R.string.dateformat)
            // The display pattern is the resource date format with "/yy" appended.
            val displayLocalDate = SimpleDateFormat(format + "/yy")
            displayLocalDate.timeZone = TimeZone.getDefault()

            holder.eventDate!!.text = displayLocalDate.format(serverData)
        } catch (e: Exception) {
            // an unparsable start date leaves the date field unchanged
        }


        holder.thisPosition = position
        holder.eventDetail?.text = JourneyHistoryHelper.getInstance().driverDetails
        holder.eventSTime?.text = theTripToShow.display_start_time
        holder.eventFTime?.text = theTripToShow.display_end_time


        // Both views start hidden and each branch shows only the one it needs. A URL of 15
        // characters or fewer that is not "Unknown" leaves both hidden.
        holder.cannotDisplay?.visibility = View.GONE
        holder.eventMinimap?.visibility = View.GONE;


        val url = theTripToShow.imageURL
        // A blank URL means no image has been made yet. The pending Picasso load into this reused
        // ImageView is cancelled and the image cleared so another trip's map cannot appear here,
        // then the journey data is fetched.
        if (url.isNullOrBlank()) {

            holder.cannotDisplay?.visibility = View.GONE
            holder.eventMinimap?.visibility = View.VISIBLE
            holder.eventMinimap?.let {
                Picasso.with(mActivity.baseContext).cancelRequest(it)
                it.setImageDrawable(null)
            }
            loadJourneys(theTripToShow, position)

        } else {

            if (theTripToShow.imageURL.length > 15) {

                holder.cannotDisplay?.visibility = View.GONE
                holder.eventMinimap?.visibility = View.VISIBLE

                Picasso.with(mActivity!!.baseContext).load(theTripToShow.imageURL).into(holder.eventMinimap)

            } else {

                if (theTripToShow.imageURL.equals("Unknown", true)) {

                    holder.cannotDisplay?.visibility = View.VISIBLE
                    holder.eventMinimap?.visibility = View.GONE

                }
            }
        }
        return view
    }





    /**
     * Builds the form fields for one trip's journey request and sends them. The search key and
     * selected ID come from JourneyHistoryHelper, the time window from the trip's UTC start and
     * end, and the units and timezone from settings and the device. An
     * UnsupportedEncodingException is only printed, so no request is sent.
     */
    private fun loadJourneys(theTripToShow: IndividualJourneyTrip, position: Int) {

        params.clear()

        val instance = JourneyHistoryHelper.getInstance()

        params.put("customer", settings.readString(SettingsConstants.SettingsKeys.Customer_ID))

        // The field name itself comes from the helper's search type, so the key changes with the
        // kind of search.
        params.put(instance.GetSearchType(), instance.GetSelectedID())
        params.put("search_by_type", instance.GetSearchByType())

        params.put("date_start_utc", theTripToShow.date_start_utc)
        params.put("date_end_utc", theTripToShow.date_end_utc)

        params.put("distance_unit", settings.readString(SettingsConstants.SettingsKeys.Distance_Unit))
        params.put("journey_playback", "true")
        params.put("user_timezone", TimeZone.getDefault().id)

        try {
            val parms = getPostDataString(params)

            callNetwork(URLConstructor.getConstructor().miniJourneys, parms, position)


        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the form body as a POST with the stored token; OkHttp runs the callbacks on a
     * background thread. A failure or an unsuccessful status leaves the item's imageURL blank.
     */
    private fun callNetwork(url: String, body: String, position: Int) {

        LoggingService.getSharedService().LogNetwork("(Adapter) POST: $url")
        LoggingService.getSharedService().LogNetwork("(Adapter) POST: $body")

        val request = Request.Builder()
                .url(url)
                .addHeader("Authorization", token)
                .post(RequestBody.create(MEDIA_TYPE_FORM, body))
                .build()

        client.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                // failed requests are ignored
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {

                    PassResponse(response, position)

                } else {
                    // Unsuccessful responses are closed here to release the connection; successful
                    // ones are consumed by body.string() in PassResponse.
                    response.close()
                }

            }
        })
    }



    /**
     * Runs on the network thread and looks up the item again by the position captured when the
     * request was made. It sets the item's journey response and image URL there, and posts only
     * notifyDataSetChanged to the UI thread.
     */
    private fun PassResponse(response: Response, position: Int) {


        try {

            // A missing body ends processing with the item's URL still blank.
            val responseBody = response.body?.string() ?: return

            val item = getItem(position)!!

            val journey = maphelper.createJourneyObject(responseBody)
            val m_responseJourney = maphelper.processJourney(journey)


            item.setJourneyResponse(m_responseJourney)
            // Once this URL is set, the next getView for the row loads it with Picasso, provided
            // it is longer than 15 characters.
            item.imageURL = maphelper.createJourneyURL(mActivity!!.baseContext, m_responseJourney)

            mActivity.runOnUiThread {

                notifyDataSetChanged()

            }

        } catch (e: IOException) {
            // Only IOException is caught here; any other exception from the map helper propagates
            // out of the OkHttp callback.
            e.printStackTrace()
        }

    }

}
