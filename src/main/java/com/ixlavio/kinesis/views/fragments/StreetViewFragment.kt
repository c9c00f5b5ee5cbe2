/*
 * Shows a full-screen Street View panorama at the selected vehicle's position. Each resume
 * requests vehicle positions from the network. When the response arrives, parseVehicles lets the
 * base class save the vehicles, then finds the one whose service id matches the activity's
 * selected telematic. That vehicle's coordinates go to loadLocation, which stores them and asks
 * the child panorama fragment for its panorama, with this fragment as the ready callback. The
 * close button returns to whichever live map variant the helper selects.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import com.google.android.gms.maps.SupportStreetViewPanoramaFragment
import com.google.android.gms.maps.model.LatLng
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseStreetViewFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper

/**
 * Exactly like it sounds, the full screen Street View fragment
 */
class StreetViewFragment : BaseStreetViewFragment() {

    override fun parseVehicles(response: String) {
        super.parseVehicles(response)//Save vehicles to core

        val activity = mActivity

        for (m in core.GetCurrentVehicleList()) {
            // The first vehicle with a matching service id wins and the loop stops. With no match,
            // the location and the panorama stay unchanged.
            if (m.getService_id() == activity?.selectedTelematic?.service_id) {

                loadLocation(LatLng(m.getLat(), m.getLon())) //Get that vehicle, update location and display
                break
            }
        }

    }

    fun loadLocation(location: LatLng) {
        // Stored on the base class before the async request, so the panorama-ready callback can
        // position the view at it.
        latlng = location
        // The cast is nullable, so if the child panorama fragment is not found, no panorama
        // request is made.
        val streetViewPanoramaFragment = childFragmentManager.findFragmentById(R.id.street_view_view) as SupportStreetViewPanoramaFragment?
            activity?.runOnUiThread { streetViewPanoramaFragment?.getStreetViewPanoramaAsync(this) }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_street_view, container, false)
        settings.getCurrentVehicle()
        v?.findViewById<ImageButton>(R.id.close_streetview)?.setOnClickListener { view -> this@StreetViewFragment.CloseSV() }
        return v
    }

    private fun CloseSV() {
        // Picks the new or the old live map screen, depending on the helper's UI check.
        if(CoreVehicleDriverHelper.getInstance().ShoulSeeNewUI()){
            NavigateTo(Fragments.Live_Map)
        }else NavigateTo(Fragments.Old_Live_Map)
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume refreshes the panorama through parseVehicles with the latest
        // vehicle position.
        CallNetworkPositions()
    }

    companion object {

        /**
         * The index is kept both as fragmentID and as its ordinal under "index" in the arguments.
         */
        fun newInstance(index: Fragments): StreetViewFragment {
            val f = StreetViewFragment()
            // Supply index input as an argument.

            val args = Bundle()
            f.fragmentID = index
            args.putInt("index", index.ordinal)
            f.arguments = args

            return f
        }
    }

}
