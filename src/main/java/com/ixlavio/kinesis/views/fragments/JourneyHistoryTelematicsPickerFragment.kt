/*
 * Offers six journey history choices (individual, group or all, for drivers and for vehicles),
 * stores the chosen sort type on the shared history object and navigates to the matching next
 * picker. Each option's click listener passes fragmentID and a label to fsSend, then calls
 * SelectPath, which records the type and picks the destination. onResume shows or hides the driver
 * section by fleet type, after onCreateView has found it. newInstance sets fragmentID, which the
 * listeners read when clicked.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fleet_Type
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow

class JourneyHistoryTelematicsPickerFragment : BaseFragment() {

    private var individualText : TextView? = null
    private var groupText      : TextView? = null
    private var allText        : TextView? = null
    /**
     * Kept as a field because onResume, not onCreateView, sets its visibility; it stays null until
     * the view has been inflated.
     */
    private var driverIDSection: LinearLayout? = null

    // OVERRIDES

    override fun onCreateView(  inflater           : LayoutInflater,
                                container          : ViewGroup?,
                                savedInstanceState : Bundle?) : View? {

        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the view is returned to the fragment framework, which adds
        // it to the container itself.
        val view = inflater.inflate(R.layout.fragment_journey_history_type_picker, container, false)

        //Navigation for when user selects Individual driver
        view?.findViewById<RelativeLayout>(R.id.journey_history_individual_drivers)?.setOnClickListener { given ->
            given?.fsSend(fragmentID, "Individual_Driver")
            // Each label passed to fsSend is the same text as the enum constant's name that
            // follows it.
            SelectPath(Journey_Sort_Type.Individual_Driver)
        }

        //Navigation for when user selects Driver Groups
        view?.findViewById<RelativeLayout>(R.id.journey_history_driver_groups)?.setOnClickListener { given ->
            given?.fsSend(fragmentID, "Driver_Group")
            SelectPath(Journey_Sort_Type.Driver_Group)
        }

        //Navigation for when user selects All Drivers
        view?.findViewById<RelativeLayout>(R.id.journey_history_all_drivers)?.setOnClickListener { given ->
            given?.fsSend(fragmentID, "All_Drivers")
            SelectPath(Journey_Sort_Type.All_Drivers)
        }

        //Navigation for when user selects Individual vehicles
        view?.findViewById<RelativeLayout>(R.id.journey_history_individual_vehicles)?.setOnClickListener { given ->
            given?.fsSend(fragmentID, "Individual_Vehicle")
            SelectPath(Journey_Sort_Type.Individual_Vehicle)
        }

        //Navigation for when user selects Vehicle Groups
        view?.findViewById<RelativeLayout>(R.id.journey_history_vehicle_groups)?.setOnClickListener { given ->
            given?.fsSend(fragmentID, "Vehicle_Group")
            SelectPath(Journey_Sort_Type.Vehicle_Group)
        }

        //Navigation for when user selects All Vehicles
        view?.findViewById<RelativeLayout>(R.id.journey_history_all_vehicles)?.setOnClickListener { given ->
            given?.fsSend(fragmentID, "All_Vehicles")
            SelectPath(Journey_Sort_Type.All_Vehicles)
        }

        // Get our driver ID section
        driverIDSection = view?.findViewById<LinearLayout>(R.id.driver_id_section)

        // Mark the button texts, images and titles with fsShow
        view.findViewById<TextView>(R.id.button_1_text).fsShow()
        // The images and the texts of buttons 1, 3 and 5 are passed to fsShow, along with the
        // three section titles; the texts of buttons 2, 4 and 6 are not.
        view.findViewById<ImageView>(R.id.button_1_image).fsShow()
        view.findViewById<ImageView>(R.id.button_2_image).fsShow()
        view.findViewById<TextView>(R.id.button_3_text).fsShow()
        view.findViewById<ImageView>(R.id.button_3_image).fsShow()
        view.findViewById<ImageView>(R.id.button_4_image).fsShow()
        view.findViewById<TextView>(R.id.button_5_text).fsShow()
        view.findViewById<ImageView>(R.id.button_5_image).fsShow()
        view.findViewById<ImageView>(R.id.button_6_image).fsShow()
        view.findViewById<TextView>(R.id.individual_title).fsShow()
        view.findViewById<TextView>(R.id.group_title).fsShow()
        view.findViewById<TextView>(R.id.all_title).fsShow()

        return view
    }

    // NAVIGATION

    private fun SelectPath( sortType : Journey_Sort_Type ) {
        // The enum name is logged, for example "Selecting: All_Vehicles".
        log.Log("Selecting: " + sortType.name)

        // Save the type of search to the history class
        history.sortType = sortType

        // Direct the user depending on the sort type they have chosen
        when (sortType) {
            // Both "all" types go to the date picker and both individual types go to the
            // individual picker. Any other value, such as Driver_Group or Vehicle_Group, falls to
            // the else branch and opens the group picker.
            Journey_Sort_Type.All_Drivers             -> NavigateTo( Fragments.Journey_History_Date_Picker_Fragment )
            Journey_Sort_Type.Individual_Driver       -> NavigateTo( Fragments.Journey_History_Individual_Picker_Fragment )
            Journey_Sort_Type.All_Vehicles            -> NavigateTo( Fragments.Journey_History_Date_Picker_Fragment )
            Journey_Sort_Type.Individual_Vehicle      -> NavigateTo( Fragments.Journey_History_Individual_Picker_Fragment )
            else                                      -> NavigateTo( Fragments.Journey_History_Group_Picker_Fragment )
        }
    }

    /**
     * This runs on every return to the fragment, so the fleet type is checked again each time and
     * the section follows its current value.
     */
    override fun onResume() {
        super.onResume()

        // Hide driver info if this is non-driver ID mode
        if (core.FleetType() == Fleet_Type.Non_Driver_ID) driverIDSection?.visibility = View.GONE
        else driverIDSection?.visibility = View.VISIBLE

    }

    // FACTORY

    companion object {
        /**
         * fragmentID is set on the new instance before it is returned, so the click listeners have
         * it before any click can happen.
         */
        fun newInstance(index: Fragments) : JourneyHistoryTelematicsPickerFragment {

            val journeyHistoryTelematicsPickerFragment = JourneyHistoryTelematicsPickerFragment()
            journeyHistoryTelematicsPickerFragment.fragmentID = index

            val args = Bundle()
            // Only the ordinal is stored, so the saved number depends on the declaration order of
            // Fragments; reordering that enum changes what an existing index points to.
            args.putInt("index", index.ordinal)
            journeyHistoryTelematicsPickerFragment.arguments = args

            return journeyHistoryTelematicsPickerFragment
        }
    }
}
