/*
 * Offers three ways to scope a vehicle performance report and routes the user to the next screen
 * for the chosen one. Each row logs its tap through fsSend with its own label, then calls
 * SelectPath. SelectPath records the sort type in vPerformance and navigates.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.extensions.fsSend

class VehiclePerformanceSelectTypeFragment : BaseFragment() {
    private var allText: TextView? = null
    private var groupText: TextView? = null
    private var individualText: TextView? = null
    private var driverIDSection: LinearLayout? = null

    /**
     * Each listener is attached only if its row is found in the inflated layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_vehicle_performance_type_picker, container, false)
        view?.findViewById<RelativeLayout>(R.id.vehicle_performance_individual_vehicles)
                ?.setOnClickListener {
                    it?.fsSend(fragmentID,"Individual_Vehicle")
                    SelectPath(Journey_Sort_Type.Individual_Vehicle)
                }
        view?.findViewById<RelativeLayout>(R.id.vehicle_performance_vehicle_groups)
                ?.setOnClickListener {
                    it?.fsSend(fragmentID,"Vehicle_Group")
                    SelectPath(Journey_Sort_Type.Vehicle_Group)
                }
        view?.findViewById<RelativeLayout>(R.id.vehicle_performance_all_vehicles)
                ?.setOnClickListener {
                    it?.fsSend(fragmentID,"All_Vehicles")
                    SelectPath(Journey_Sort_Type.All_Vehicles)
                }
        return view
    }

    /**
     * The sort type is stored before navigating because later screens read it from vPerformance.
     * For example, the group picker uses it to choose between vehicle and driver groups.
     */
    private fun SelectPath(sortType: Journey_Sort_Type) {
        vPerformance.sortType = sortType
        when (sortType) {
            // All vehicles needs no narrowing, so it goes straight to the date picker.
            Journey_Sort_Type.All_Vehicles -> {
                NavigateTo(Fragments.Vehicle_Performance_Date_Picker_Fragment)
            }
            Journey_Sort_Type.Individual_Vehicle -> {
                NavigateTo(Fragments.Vehicle_Performance_Vehicle_Picker_Fragment)
            }
            else -> {
                // Vehicle_Group, and any other sort type, goes to the group picker.
                NavigateTo(Fragments.Vehicle_Performance_Group_Picker_Fragment)
            }
        }
    }

    companion object {
        fun newInstance(index: Fragments): VehiclePerformanceSelectTypeFragment {
            val fragment = VehiclePerformanceSelectTypeFragment()
            fragment.fragmentID = index
            val args = Bundle()
            // Here the ordinal is stored under key "index", unlike the group picker's "x".
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
