/*
 * Shows a Street View panorama at the current vehicle's position, with a close button that goes
 * back to the Old_Live_Map fragment. On first creation, onCreateView sets latlng from the vehicle
 * and asks the child panorama fragment for its panorama asynchronously, passing this fragment as
 * the ready callback. When the fragment resumes and a panorama already exists, it moves it to the
 * vehicle's latest position through ShowStreetView.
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

class TraditionalStreetViewFragment : BaseStreetViewFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState);
        val view = inflater.inflate(R.layout.fragment_street_view, container, false);
        val vehicle = settings.getCurrentVehicle();

        view?.findViewById<ImageButton>(R.id.close_streetview)?.setOnClickListener { CloseSV() };

        vehicle?.let {
            latlng = LatLng(it.lat, it.lon);
        }

        // Only ask for a panorama when none is held yet; once streetView is set, onResume does the
        // repositioning instead of a new async request.
        if(streetView == null){
            val svFrag = childFragmentManager.findFragmentById(R.id.street_view_view) as SupportStreetViewPanoramaFragment?;
            svFrag?.getStreetViewPanoramaAsync(this);
        }

        return view;
    }

    private fun CloseSV(){
        NavigateTo(Fragments.Old_Live_Map)
    }

    override fun onResume() {
        super.onResume();
        // Before the async panorama arrives, streetView is null and nothing is shown here; after
        // that, each resume re-reads the vehicle so the view follows its latest position.
        if(streetView != null){
            val vehicle = settings.getCurrentVehicle();
            vehicle?.let {
                latlng = LatLng(it.lat, it.lon);
            }
            ShowStreetView();
        }
    }

    companion object{
        /**
         * The fragment ID is set directly on the instance and also saved as its enum ordinal under
         * "index" in the arguments bundle.
         */
        fun newInstance(index:Fragments):TraditionalStreetViewFragment{
            val frag = TraditionalStreetViewFragment();
            frag.fragmentID = index
            val bundle = Bundle();
            bundle.putInt("index",index.ordinal);
            frag.arguments = bundle;
            return frag;
        }
    }
}
