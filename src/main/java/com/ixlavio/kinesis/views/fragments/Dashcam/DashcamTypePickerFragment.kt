/*
 * Offers the first choice of the dashcam flow: individual, group or whole-fleet filtering.
 * onCreateView wires the three tiles to SelectPath and keeps the title and image views in lateinit
 * fields, which onResume then relabels for the fleet type. SelectPath writes the chosen sort type
 * to history, where later screens such as DashcamTileFragment read it when building their
 * requests, and then navigates to the matching picker.
 */
package com.ixlavio.kinesis.views.fragments.Dashcam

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

class DashcamTypePickerFragment : BaseFragment() {

    /**
     * These are assigned in onCreateView and read in onResume, which the fragment lifecycle runs
     * afterwards; reading them before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var individualText : TextView
    lateinit var groupText : TextView
    lateinit var allText : TextView

    lateinit var individualImage : ImageView
    lateinit var groupImage : ImageView
    lateinit var allImage : ImageView


    companion object {
        fun newInstance(index: Fragments): DashcamTypePickerFragment {
            val ftf = DashcamTypePickerFragment()
            ftf.fragmentID = index

            val args = Bundle()
            args.putInt("index", index.ordinal)
            ftf.arguments = args

            return ftf
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_driver_performance_type_picker, container, false)

        view?.findViewById<RelativeLayout>(R.id.journey_history_individual_drivers)?.setOnClickListener {
            SelectPath(Journey_Sort_Type.Individual_Driver)
        }

        view?.findViewById<RelativeLayout>(R.id.journey_history_driver_groups)?.setOnClickListener {
            SelectPath(Journey_Sort_Type.Driver_Group)
        }

        view?.findViewById<RelativeLayout>(R.id.journey_history_all_drivers)?.setOnClickListener {
            SelectPath(Journey_Sort_Type.All_Drivers)
        }

        // Unlike the click wiring above, these lookups use no safe calls, so if an id is absent
        // from the layout, assigning the null result to a non-null field throws.
        individualText = view.findViewById(R.id.indi_title)
        groupText = view.findViewById(com.ixlavio.fueltrace.R.id.group_title)
        allText = view.findViewById(com.ixlavio.fueltrace.R.id.all_title)

        individualImage = view.findViewById(R.id.indi_image)
        groupImage = view.findViewById(R.id.group_image)
        allImage = view.findViewById(R.id.all_image)



        return view
    }

    /**
     * The sort type is saved on history before navigating. All_Drivers goes straight to the
     * date picker and Individual_Driver to the individual picker. Every other value opens the
     * group picker.
     */
    private fun SelectPath(selection: Journey_Sort_Type){
        // The selection is saved before navigating so the next screen and the final summary
        // request both see it.
        history.sortType = selection
        when(selection){
            Journey_Sort_Type.All_Drivers ->  NavigateTo(Fragments.Dashbcam_Date_Picker_Fragment)

            Journey_Sort_Type.Individual_Driver -> NavigateTo(Fragments.Dashbcam_Individual_Picker_Fragment)
            else -> NavigateTo(Fragments.Dashbcam_Group_Picker_Fragment)
        }
    }

    /**
     * Relabelling here rather than in onCreateView makes the text and images follow the current
     * fleet type each time the screen resumes.
     */
    override fun onResume() {
        super.onResume()
        // Non_Driver_ID fleets see vehicle wording and images; every other fleet type sees driver
        // wording, with fleet as the label on the all tile.
        if(core.FleetType() == Fleet_Type.Non_Driver_ID) {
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
            individualImage.setImageResource(R.drawable.menu_dperf )
            groupImage.setImageResource(R.drawable.drivergroup)
            allImage.setImageResource(R.drawable.alldrivers)
        }

    }

}
