/*
 * Builds the rows of a driver journey-history list, one row per HistorySummary. getView inflates
 * the row layout only when no recycled view is passed in, keeps its child views in a ViewHolder
 * stored as the view's tag, and fills the text fields from the item. A row whose distance reads as
 * zero is coloured grey and its play button hidden. Any other row gets the gradient colours and a
 * visible play button.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.getShortSuffixDistance
import com.ixlavio.kinesis.models.journeyhistorys.HistorySummary

class SelectJourneyDriverAdapter(private val mActivity: Activity, values: List<HistorySummary>) : ArrayAdapter<HistorySummary>(mActivity, R.layout.list_select_journey_history_driver, values) {


    val settings = SettingHelper.getInstance()



    /**
     * Holds one row's looked-up child views so that a recycled row needs no further findViewById
     * calls.
     */
    class ViewHolder {
        var journeyNumber: TextView? = null
        var journeyReg: TextView? = null
        var journeyDistance: TextView? = null
        var journeyDetail: TextView? = null
        var heightView: View? = null
        var backView: LinearLayout? = null
        var playButton: ImageView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var holder: ViewHolder?

        var view = convertView

        // Only a null convertView is inflated; a recycled row already carries its ViewHolder in
        // the tag.
        if (view == null) {
            val layoutInflater = mActivity.layoutInflater
            view = layoutInflater.inflate(R.layout.list_select_journey_history_driver, null)
            holder = ViewHolder()
            holder.journeyNumber = view!!.findViewById<View>(R.id.numberofjourneys) as TextView
            holder.journeyReg = view.findViewById<View>(R.id.reg_number) as TextView
            holder.journeyDetail = view.findViewById<View>(R.id.journey_detail) as TextView
            holder.journeyDistance = view.findViewById<View>(R.id.totaldistance) as TextView
            holder.heightView = view.findViewById<View>(R.id.driver_strong_colour_background) as View
            holder.backView = view.findViewById<View>(R.id.driver_light_colour_background) as LinearLayout
            holder.playButton = view.findViewById<View>(R.id.play_button) as ImageView
            view.tag = holder
        }


        val mapDetails = getItem(position)!!

        // Fresh and recycled rows both get their holder back from the tag, so every inflated row
        // must have its tag set before this point.
        holder = view!!.tag as ViewHolder

        holder.journeyReg?.text = mapDetails.vehicle_registration.toString()
        holder.journeyNumber?.text = mapDetails.no_journeys
        // The distance text is the raw string, a space, then the unit suffix, so "12.5" becomes
        // "12.5" followed by the short unit.
        holder.journeyDistance?.text = mapDetails!!.distance + " " + getShortSuffixDistance(mActivity!!)
        holder.journeyDetail?.text = mapDetails.driver_name.toString()



        // Distance is compared as text, so "", "0" and "0.0" count as zero but "0.00" gets the
        // active styling. Both branches set the button and both backgrounds, so a recycled row
        // never keeps the previous item's look.
        if (mapDetails.distance.length == 0 || mapDetails.distance == "0.0" || mapDetails.distance == "0") {

            holder.playButton?.visibility = View.INVISIBLE
            holder.heightView?.setBackgroundResource(R.color.strong_grey)
            holder.backView?.setBackgroundResource(R.drawable.gradient_grey_transparent)

        } else {
            holder.playButton?.visibility = View.VISIBLE
            holder.heightView?.setBackgroundResource(R.color.jh_gradient_strong)
            holder.backView?.setBackgroundResource(R.drawable.jh_gradient)

        }





        return view
    }




}
