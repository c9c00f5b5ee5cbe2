/*
 * Shows the app's options as checkboxes and spinners, loads them from the stored settings and
 * writes them back as soon as any of them changes. onCreateView binds the views and attaches
 * listeners, and each listener ends in UpdateOptions, which saves every option at once. onResume
 * calls populateViewValues, which copies the stored settings into the views. The vehicle
 * checkboxes and the map checkboxes each behave as a pair where exactly one stays checked, and the
 * click handlers keep it that way. The showStationsBool flag is set from a boolean resource, and
 * both loading and saving use it to decide whether the station option counts.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Spinner
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helpermethods.getSectionFromSize
import com.ixlavio.kinesis.helpermethods.getSectionFromTime
import com.ixlavio.kinesis.helpermethods.getSizeFromSection
import com.ixlavio.kinesis.helpermethods.getTimeFromSection

class OptionsFragment : BaseFragment() {

    //region Property Views
    private lateinit var mVehicleCheckGroup01: CheckBox
    private lateinit var mVehicleCheckGroup02: CheckBox
    private lateinit var mMapCheckGroup01: CheckBox
    private lateinit var mMapCheckGroup02: CheckBox
    private lateinit var mStationCheck: CheckBox
    private lateinit var mTrafficCheck: CheckBox
    private lateinit var mSpinner: Spinner
    private lateinit var mClusterCheckbox: CheckBox
    private lateinit var mClusterSpinner: Spinner

    /**
     * Set once in onCreateView from R.bool.shows_service_stations. When it is false, the station
     * checkbox is forced unchecked on load and Show_Services is saved as false whatever the box
     * says.
     */
    private var showStationsBool: Boolean = false
    //endregion

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        val rootView = inflater.inflate(R.layout.fragment_options, container, false)

        //Bind our options views
        mVehicleCheckGroup01 = rootView.findViewById(R.id.checkbox_of_11)
        // The tag tells the shared pair handler which box of the pair was clicked; it must be an
        // Int because the handler reads it with "as Int".
        mVehicleCheckGroup01.tag = 1
        mVehicleCheckGroup01.setOnClickListener {
            onClickCheckedChangedVehicle(it)
        }

        mVehicleCheckGroup02 = rootView.findViewById(R.id.checkbox_of_12)
        mVehicleCheckGroup02.tag = 2
        mVehicleCheckGroup02.setOnClickListener {
            onClickCheckedChangedVehicle(it)
        }

        // The map pair uses the same tags 1 and 2 but goes through its own handler, so its tags
        // never clash with the vehicle pair.
        mMapCheckGroup01 = rootView.findViewById(R.id.checkbox_of_21)
        mMapCheckGroup01.tag = 1
        mMapCheckGroup01.setOnClickListener {
            onClickCheckedChangedMap(it)
        }

        mMapCheckGroup02 = rootView.findViewById(R.id.checkbox_of_22)
        mMapCheckGroup02.tag = 2
        mMapCheckGroup02.setOnClickListener {
            onClickCheckedChangedMap(it)
        }

        mTrafficCheck = rootView.findViewById(R.id.checkbox_of_31)
        mSpinner = rootView.findViewById(R.id.spinner_of_32)

        // Shows or hides the whole station row according to the resource flag.
        val mSegmentBg = rootView.findViewById<LinearLayout>(R.id.station_option_view)
        if (resources.getBoolean(R.bool.shows_service_stations)) {
            showStationsBool = true
            mSegmentBg.visibility = View.VISIBLE

            mStationCheck = rootView.findViewById<CheckBox>(R.id.checkbox_of_41)
            mStationCheck.setOnClickListener {
                this.UpdateOptions()
            }
        } else {
            showStationsBool = false
            mSegmentBg.visibility = View.GONE

            // The checkbox is still bound when the row is hidden, because populateViewValues sets
            // isChecked on it in that case and an unbound lateinit property would throw.
            mStationCheck = rootView.findViewById<CheckBox>(R.id.checkbox_of_41)
            mStationCheck.setOnClickListener {
                //DO Nothing
            }
        }

        mTrafficCheck.setOnClickListener {
            this.UpdateOptions()
        }

        // Any item selection saves all options, not only the refresh time.
        mSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapter: AdapterView<*>?, v: View?, position: Int, p3: Long) {
                this@OptionsFragment.UpdateOptions()
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
                //Empty
            }
        }
        // The adapter is attached only while the fragment has an activity. The entries come from a
        // string array resource, and the selected position is later converted by
        // getTimeFromSection.
        activity?.let {
            ArrayAdapter.createFromResource(
                    it.baseContext,
                    R.array.spinner_entries_of_32,
                    R.layout.spinner_item
            ).also { adapter ->
                // Specify the layout to use when the list of choices appears
                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
                // Apply the adapter to the spinner
                mSpinner.adapter = adapter
            }
        }

        mClusterCheckbox = rootView.findViewById(R.id.clustering_checkbox)
        mClusterCheckbox.setOnClickListener {
            this@OptionsFragment.UpdateOptions()
        }
        mClusterSpinner = rootView.findViewById(R.id.cluster_spinner)
        mClusterSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapter: AdapterView<*>?, v: View?, position: Int, p3: Long) {
                this@OptionsFragment.UpdateOptions()
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
                //Empty
            }
        }
        activity?.let {
            ArrayAdapter.createFromResource(
                    it.baseContext,
                    R.array.cluster_spinner_entries,
                    R.layout.spinner_item
            ).also { adapter ->
                // Specify the layout to use when the list of choices appears
                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
                // Apply the adapter to the spinner
                mClusterSpinner.adapter = adapter
            }
        }


        return rootView
    }

    /**
     * Check the group that matches the current settings to true (checked).
     */
    private fun populateViewValues() {
        // Show_Services is read with an explicit default of true, so stations start checked when
        // nothing has been stored yet.
        val usingRegNumber = settings.readBoolean(SettingsConstants.SettingsKeys.Using_Registration_Number)
        val currentMapType = settings.readInt(SettingsConstants.SettingsKeys.Map_Type, 0)

        val shouldSeeStations = settings.readBoolean(
                SettingsConstants.SettingsKeys.Show_Services, true
        )
        val showTraffic = settings.readBoolean(SettingsConstants.SettingsKeys.Show_Traffic)

        this.mClusterCheckbox.isChecked = settings.readBoolean(SettingsConstants.SettingsKeys.Should_Cluster)
        // The stored cluster size is mapped to a spinner position by getSectionFromSize, the
        // inverse direction of the getSizeFromSection call used when saving.
        this.mClusterSpinner.setSelection(
                getSectionFromSize(
                        settings.readInt(
                                SettingsConstants.SettingsKeys.Cluster_Size
                        )
                )
        )



        if (usingRegNumber) {
            mVehicleCheckGroup01.isChecked = true
            mVehicleCheckGroup02.isChecked = false
        } else {
            mVehicleCheckGroup01.isChecked = false
            mVehicleCheckGroup02.isChecked = true
        }

        // Stored types 0 and 1 both select the first map box and any other value selects the
        // second. For example, a stored 4 checks the second box. UpdateOptions only ever writes 1
        // or 4, so a stored 0 becomes 1 after the next save.
        if (currentMapType == 0 || currentMapType == 1) {
            mMapCheckGroup01.isChecked = true
            mMapCheckGroup02.isChecked = false
        } else {
            mMapCheckGroup01.isChecked = false
            mMapCheckGroup02.isChecked = true
        }

        mTrafficCheck.isChecked = showTraffic

        // Without the station feature, the stored preference is ignored and the box shows
        // unchecked.
        if (showStationsBool) {
            mStationCheck.isChecked = shouldSeeStations
        } else {
            mStationCheck.isChecked = false
        }

        mSpinner.setSelection(getSectionFromTime(settings.readInt(SettingsConstants.SettingsKeys.Refresh_Time)))

    }

    /**
     * Handles when a viewgroup 1 is clicked
     */
    private fun onClickCheckedChangedVehicle(view: View) {
        // A click has already toggled the box before this runs. If the box became checked, its
        // partner is cleared. If the user tapped the box that was already checked, it is now
        // unchecked, and the code checks it again. For example, when box 1 is checked and tapped
        // it turns false, then is set back to true, so one box always stays checked.
        val tagNum = view.tag as Int
        val isChecked = (view as CheckBox).isChecked
        if (tagNum == 1) {
            if (isChecked) {
                mVehicleCheckGroup02.isChecked = false
            } else {
                mVehicleCheckGroup01.isChecked = true
            }
        } else {
            if (isChecked) {
                mVehicleCheckGroup01.isChecked = false
            } else {
                mVehicleCheckGroup02.isChecked = true
            }
        }

        //Save our options
        this.UpdateOptions()
    }

    /**
     * Handles when a viewgroup 2 is clicked
     */
    private fun onClickCheckedChangedMap(view: View) {
        // Uses the same pair logic as the vehicle handler, applied to the two map boxes.
        val tagNum = view.tag as Int
        val isChecked = (view as CheckBox).isChecked

        if (tagNum == 1) {
            if (isChecked) {
                mMapCheckGroup02.isChecked = false
            } else {
                mMapCheckGroup01.isChecked = true
            }
        } else {
            if (isChecked) {
                mMapCheckGroup01.isChecked = false
            } else {
                mMapCheckGroup02.isChecked = true
            }
        }

        //Save our options
        this.UpdateOptions()
    }

    /**
     * Saves the current option values to the settings
     */
    fun UpdateOptions() {
        // The first map box saves as type 1 and the second as type 4; populateViewValues reads
        // these back into the matching box.
        val newMapType: Int = when {
            mMapCheckGroup01.isChecked -> 1 //Applies default to this one
            else -> 4
        }

        // Registration number mode is stored as true exactly when the first vehicle box is
        // checked.
        settings.writeBool(SettingsConstants.SettingsKeys.Using_Registration_Number, mVehicleCheckGroup01.isChecked)
        settings.writeInt(SettingsConstants.SettingsKeys.Map_Type, newMapType)
        settings.writeBool(SettingsConstants.SettingsKeys.Show_Traffic, mTrafficCheck.isChecked)

        if (showStationsBool) {
            settings.writeBool(SettingsConstants.SettingsKeys.Show_Services, mStationCheck.isChecked)
        } else {
            settings.writeBool(SettingsConstants.SettingsKeys.Show_Services, false)
        }

        // Saves the value that getTimeFromSection gives for the selected position, not the
        // position itself; populateViewValues reverses this with getSectionFromTime.
        settings.writeInt(
                SettingsConstants.SettingsKeys.Refresh_Time,
                getTimeFromSection(mSpinner.selectedItemPosition)
        )
        settings.writeBool(
                SettingsConstants.SettingsKeys.Should_Cluster,
                this.mClusterCheckbox.isChecked
        )
        // Saves the value that getSizeFromSection gives for the cluster spinner's selected
        // position.
        settings.writeInt(
                SettingsConstants.SettingsKeys.Cluster_Size,
                getSizeFromSection(this.mClusterSpinner.selectedItemPosition)
        )
    }

    /**
     * Only calls super; nothing is saved here because every change is already written by
     * UpdateOptions.
     */
    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // The views are refilled from settings each time the fragment resumes, after onCreateView
        // has bound every lateinit view.
        populateViewValues()
    }

    companion object {
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(index: Fragments): OptionsFragment {
            // Sets fragmentID to the given value and also stores the enum's ordinal under "index"
            // in the fragment's arguments.
            return OptionsFragment().apply {
                val args = Bundle()
                fragmentID = index
                args.putInt("index", index.ordinal)
                arguments = args
            }
        }
    }
}
