/*
 * Offers three ways to scope a speeding report: individual drivers or vehicles, groups, or the
 * whole fleet. A tap on a row stores the chosen sort type in performance and moves to the matching
 * next screen. onCreateView wires the taps and binds the six label and icon views, and onResume
 * then fills them with vehicle wording for non-driver-ID fleets and driver wording otherwise.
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
import com.ixlavio.kinesis.constants.Fleet_Type
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.extensions.fsShow

class SpeedTypePickerFragment : BaseFragment() {
    /**
     * The sort type is saved before navigating so the next screen can read it; All_Drivers skips
     * straight to the date picker, Individual_Driver opens the individual picker, and every other
     * value, here Driver_Group, opens the group picker.
     */
    private fun SelectPath(sort: Journey_Sort_Type) {
        performance.sortType = sort

        when (sort) {
            Journey_Sort_Type.All_Drivers -> NavigateTo(Fragments.Speeding_Date_Picker)
            Journey_Sort_Type.Individual_Driver -> NavigateTo(Fragments.Speeding_Individual_Picker_Fragment)
            else -> NavigateTo(Fragments.Speeding_Group_Picker_Fragment)
        }
    }

    lateinit var individualText: TextView
    lateinit var groupText: TextView
    lateinit var allText: TextView
    lateinit var individualImage: ImageView
    lateinit var groupImage: ImageView
    lateinit var allImage: ImageView

    companion object {
        /**
         * Records the section as fragmentID and as its ordinal in the arguments under key "index".
         */
        fun newInstance(index: Fragments): SpeedTypePickerFragment {
            val fragment = SpeedTypePickerFragment()
            fragment.fragmentID = index
            val args = Bundle()
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val fragment = inflater.inflate(R.layout.fragment_driver_performance_type_picker, container, false)


        // Each row maps to one sort type; the ?. calls skip a row that is missing from the layout.
        fragment?.findViewById<RelativeLayout>(R.id.journey_history_individual_drivers)?.setOnClickListener {
            SelectPath(Journey_Sort_Type.Individual_Driver)

        }

        fragment?.findViewById<RelativeLayout>(R.id.journey_history_driver_groups)?.setOnClickListener {
            SelectPath(Journey_Sort_Type.Driver_Group)


        }

        fragment?.findViewById<RelativeLayout>(R.id.journey_history_all_drivers)?.setOnClickListener {
            SelectPath(Journey_Sort_Type.All_Drivers)


        }
        // Assigned here because onResume, which runs after onCreateView, relabels these views on
        // every return to the screen.
        individualText = fragment.findViewById(R.id.indi_title)
        // The group and all titles resolve their ids through the com.ixlavio.fueltrace R class,
        // not this module's R.
        groupText = fragment.findViewById(com.ixlavio.fueltrace.R.id.group_title)
        allText = fragment.findViewById(com.ixlavio.fueltrace.R.id.all_title)
        individualImage = fragment.findViewById(R.id.indi_image)
        groupImage = fragment.findViewById(R.id.group_image)
        allImage = fragment.findViewById(R.id.all_image)


        individualText.fsShow()
        groupText.fsShow()
        allText.fsShow()
        individualImage.fsShow()
        groupImage.fsShow()
        allImage.fsShow()


        return fragment

    }

    override fun onResume() {
        super.onResume()
        // Non_Driver_ID fleets track vehicles, so the three rows say individual vehicles, vehicle
        // groups and all vehicles; every other fleet type gets driver wording and the fleet label
        // for the whole-fleet row.
        if (this.core.FleetType() == Fleet_Type.Non_Driver_ID) {
            individualText.setText(R.string.individual_vehicles)
            allText.setText(R.string.filter_all_vehicles)
            groupText.setText(R.string.filter_vehicle_groups)
            individualImage.setImageResource(R.drawable.menu_vperf)
            groupImage.setImageResource(R.drawable.vehiclegroup)
            allImage.setImageResource(R.drawable.jhalldriver)

        } else {
            individualText.setText(R.string.individual_drivers)
            allText.setText(R.string.fleet)
            groupText.setText(R.string.filter_driver_groups)
            individualImage.setImageResource(R.drawable.menu_dperf)
            groupImage.setImageResource(R.drawable.drivergroup)
            allImage.setImageResource(R.drawable.alldrivers)

        }
    }
}
