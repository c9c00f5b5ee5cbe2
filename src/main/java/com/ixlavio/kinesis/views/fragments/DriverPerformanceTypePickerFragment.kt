/*
 * Presents three choices for grouping driver performance data: individual, group or all. Tapping a
 * row sends that row's label with this fragment's ID through fsSend, stores the matching
 * Journey_Sort_Type on performance and navigates to the next picker. onCreateView binds the six
 * label and icon views and calls fsShow on each. onResume then sets their text and images by fleet
 * type, so it relies on onCreateView having run first.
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
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow

class DriverPerformanceTypePickerFragment : BaseFragment() {

    /**
     * These lateinit views are assigned only in onCreateView, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var individualText : TextView
    lateinit var groupText : TextView
    lateinit var allText : TextView
    lateinit var individualImage : ImageView
    lateinit var groupImage : ImageView
    lateinit var allImage : ImageView

    companion object {
        /**
         * The enum is kept twice: directly in fragmentID and as its ordinal under "index" in the
         * arguments Bundle, so reading the Bundle back depends on the Fragments enum order staying
         * unchanged.
         */
        fun newInstance(index: Fragments) =
                DriverPerformanceTypePickerFragment().apply {
                    fragmentID = index
                    arguments = Bundle().apply {
                        putInt("index", index.ordinal)
                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view =  inflater.inflate(R.layout.fragment_driver_performance_type_picker, container, false)

        // The row lookups use safe calls, so a row missing from the layout simply gets no
        // listener. Each tap sends its label before SelectPath navigates away.
        view?.findViewById<RelativeLayout>(R.id.journey_history_individual_drivers)?.setOnClickListener {
            it?.fsSend(fragmentID, "Individual_Driver")
            SelectPath(Journey_Sort_Type.Individual_Driver)
        }

        view?.findViewById<RelativeLayout>(R.id.journey_history_driver_groups)?.setOnClickListener {
            it?.fsSend(fragmentID, "Driver_Group")
            SelectPath(Journey_Sort_Type.Driver_Group)
        }

        view?.findViewById<RelativeLayout>(R.id.journey_history_all_drivers)?.setOnClickListener {
            it?.fsSend(fragmentID, "All_Drivers")
            SelectPath(Journey_Sort_Type.All_Drivers)
        }

        // Unlike the row lookups, these assignments are not null-guarded, and a missing id fails
        // here.
        individualText = view.findViewById(R.id.indi_title)
        groupText = view.findViewById(com.ixlavio.fueltrace.R.id.group_title)
        allText = view.findViewById(com.ixlavio.fueltrace.R.id.all_title)

        individualImage = view.findViewById(R.id.indi_image)
        groupImage = view.findViewById(R.id.group_image)
        allImage = view.findViewById(R.id.all_image)

        individualText.fsShow()
        groupText.fsShow()
        allText.fsShow()
        individualImage.fsShow()
        groupImage.fsShow()
        allImage.fsShow()
        return view
    }

    /**
     * The sort type is written to performance before NavigateTo runs. All_Drivers opens the date
     * picker, Individual_Driver the individual picker, and Driver_Group or any other value the
     * group picker.
     */
    private fun SelectPath(sortType : Journey_Sort_Type) {
        performance.sortType = sortType
        when (sortType) {
            Journey_Sort_Type.All_Drivers -> {
                NavigateTo(Fragments.Driver_Performance_Date_Picker)
            }
            Journey_Sort_Type.Individual_Driver -> {
                NavigateTo(Fragments.Driver_Performance_Individual_Picker_Fragment)
            }
            else -> {
                NavigateTo(Fragments.Driver_Performance_Group_Picker_Fragment)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A Non_Driver_ID fleet gets vehicle wording and icons, and every other fleet type gets
        // driver wording. This check repeats on every resume.
        if(core.FleetType() == Fleet_Type.Non_Driver_ID){
            individualText.setText(R.string.individual_vehicles)
            allText.setText(R.string.filter_all_vehicles)
            groupText.setText(R.string.filter_vehicle_groups)

            individualImage.setImageResource(R.drawable.menu_vperf)
            groupImage.setImageResource(R.drawable.vehiclegroup)
            allImage.setImageResource(R.drawable.jhalldriver)
        }
        else{
            individualText.setText(R.string.individual_drivers)
            allText.setText(R.string.fleet)
            groupText.setText(R.string.filter_driver_groups)

            individualImage.setImageResource(R.drawable.menu_dperf)
            groupImage.setImageResource(R.drawable.drivergroup)
            allImage.setImageResource(R.drawable.alldrivers)
        }
    }
}
