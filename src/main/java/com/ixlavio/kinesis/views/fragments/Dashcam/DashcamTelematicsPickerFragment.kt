/*
 * Shows the dashcam search type choices, six tappable rows for individual, grouped or all drivers
 * and vehicles, and routes the user on from the tapped row. Each tap stores the sort type in
 * history.sortType before navigating, and the next screens read it; the individual picker, for
 * example, uses it to choose between driver and vehicle lists. On each resume the driver ID
 * section is hidden for Non_Driver_ID fleets and shown otherwise.
 */
package com.ixlavio.kinesis.views.fragments.Dashcam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.Fleet_Type
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type

class DashcamTelematicsPickerFragment : BaseFragment() {

    /**
     * Kept from onCreateView so onResume can hide or show it; it stays null if the layout lacks
     * it.
     */
    private  var driverIDSection: LinearLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.fragment_journey_history_type_picker, container, false)

        // Each row is looked up separately and wired only if present, so a layout missing a row
        // simply skips it.
        val indiDrivers = rootView?.findViewById<RelativeLayout>(R.id.journey_history_individual_drivers)
        if (indiDrivers != null) {
            indiDrivers.setOnClickListener { SelectPath(Journey_Sort_Type.Individual_Driver) }
        }

        val groupDrivers = rootView?.findViewById<RelativeLayout>(R.id.journey_history_driver_groups)
        if (groupDrivers != null) {
            groupDrivers.setOnClickListener { SelectPath(Journey_Sort_Type.Driver_Group) }
        }

        val allDrivers = rootView?.findViewById<RelativeLayout>(R.id.journey_history_all_drivers)
        if (allDrivers != null) {
            allDrivers.setOnClickListener { SelectPath(Journey_Sort_Type.All_Drivers) }
        }

        val indiVc = rootView?.findViewById<RelativeLayout>(R.id.journey_history_individual_vehicles)
        if (indiVc != null) {
            indiVc.setOnClickListener { SelectPath(Journey_Sort_Type.Individual_Vehicle) }
        }

        val groupVc = rootView?.findViewById<RelativeLayout>(R.id.journey_history_vehicle_groups)
        if (groupVc != null) {
            groupVc.setOnClickListener { SelectPath(Journey_Sort_Type.Vehicle_Group) }
        }

        val allVc = rootView?.findViewById<RelativeLayout>(R.id.journey_history_all_vehicles)
        if (allVc != null) {
            allVc.setOnClickListener { SelectPath(Journey_Sort_Type.All_Vehicles) }
        }

        driverIDSection = rootView?.findViewById(R.id.driver_id_section)

        return rootView
    }

    /**
     * All-drivers and all-vehicles go straight to the date picker, and the individual choices go
     * to the individual picker. Every other type, including both group types, goes to the group
     * picker.
     */
    private fun SelectPath(sortType: Journey_Sort_Type) {
        log.Log("Selecting: " + sortType.name)
        // Set before navigating so the target screen sees the new type when it loads.
        history.sortType = sortType
        when (sortType) {
            Journey_Sort_Type.All_Drivers -> NavigateTo(Fragments.Dashbcam_Date_Picker_Fragment)
            Journey_Sort_Type.All_Vehicles -> NavigateTo(Fragments.Dashbcam_Date_Picker_Fragment)
            Journey_Sort_Type.Individual_Driver -> NavigateTo(Fragments.Dashbcam_Individual_Picker_Fragment)
            Journey_Sort_Type.Individual_Vehicle -> NavigateTo(Fragments.Dashbcam_Individual_Picker_Fragment)
            else -> NavigateTo(Fragments.Dashbcam_Group_Picker_Fragment)
        }
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume rather than at creation, so a changed fleet type shows when the
        // user returns.
        if (core.FleetType() == Fleet_Type.Non_Driver_ID) {
            driverIDSection?.setVisibility(View.GONE)
        } else {
            driverIDSection?.setVisibility(View.VISIBLE)
        }
    }

    companion object {
        /**
         * Keeps the Fragments value in fragmentID and its ordinal in the arguments under the key
         * "index".
         */
        fun newInstance(index: Fragments): DashcamTelematicsPickerFragment {
            val fragment = DashcamTelematicsPickerFragment()
            fragment.fragmentID = index
            val args = Bundle()
            args.putInt("index",index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
