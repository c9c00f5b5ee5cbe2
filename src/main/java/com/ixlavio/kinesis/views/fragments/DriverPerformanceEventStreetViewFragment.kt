/*
 * Shows a Street View panorama at the location of the event currently held by
 * DriverPerformanceHelper. onCreateView sets latlng from that event's latitude and longitude and,
 * only when the base class has no panorama yet, requests one asynchronously from the nested
 * SupportStreetViewPanoramaFragment with this fragment as the ready callback. onResume titles the
 * screen with the event's short title plus the street view word and shows an existing panorama,
 * and the close button returns to the event map.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment
import com.google.android.gms.maps.model.LatLng
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseStreetViewFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.helperclasses.DriverPerformanceHelper
import com.ixlavio.kinesis.helpermethods.shortTitleForEvent

class DriverPerformanceEventStreetViewFragment : BaseStreetViewFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_street_view, container, false)

        val currentEvent  = DriverPerformanceHelper.getInstance().currentEvent

        // The tap is reported through fsSend with this fragment's id before navigating back.
        view?.findViewById<ImageButton>(R.id.close_streetview)?.setOnClickListener{
            it?.fsSend(fragmentID, "Close Street View")
            CloseSV()
        }


        // latlng is assigned before the async request is made.
        latlng = LatLng(currentEvent.lat, currentEvent.lon)
        // An existing panorama is reused, so no second request is started.
        if (streetView == null){
            // The nullable cast means a missing child fragment simply skips the request.
            val streetPanorama =
                childFragmentManager.findFragmentById(R.id.street_view_view) as SupportStreetViewPanoramaFragment?
            streetPanorama?.getStreetViewPanoramaAsync(this as OnStreetViewPanoramaReadyCallback)
        }
        return view
    }

    private fun CloseSV() {
        NavigateTo(Fragments.Driver_Performance_Event_Map)
    }

    override fun onResume() {
        super.onResume()
        mActivity?.let{m->
            AddTitle(m.getString(DriverPerformanceHelper.getInstance().currentSelectedEventType.shortTitleForEvent()) + " " + m.getString(R.string.wrd_streetview))
            // If the panorama is not ready yet, nothing is shown from here.
            if(streetView!=null) {
                ShowStreetView()
            }
        }

    }

    companion object {
        /**
         * Stores the Fragments value in fragmentID and its ordinal under "index" in the arguments.
         */
        fun newInstance(index : Fragments): DriverPerformanceEventStreetViewFragment {
            val fragment = DriverPerformanceEventStreetViewFragment()
            val b = Bundle()
            fragment.fragmentID = index
            b.putInt("index", index.ordinal)
            fragment.arguments = b
            return fragment
        }
    }

}
