/*
 * Hosts a Flutter live map in a native fragment and turns the map's method-channel calls into
 * native screens and intents for one vehicle. Each call first finds the vehicle by service id in
 * the local telematics list and makes it the core's current vehicle. It then runs one action:
 * navigating to journey history, driver performance, street view or ETA, or opening the dialer or
 * messaging app. The telematics list is reloaded from the core on resume and after
 * PostVehicleCall, and the channel handler is removed in onDestroyView.
 */
package com.ixlavio.kinesis.views.fragments.flutter

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.application.FLUTTER_ENGINE_NAME
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fleet_Type
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.helpermethods.UnNullString
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel

class LiveMapFlutterFragment : BaseFragment() {
    /**
     * Replaced as a whole from the core in fetchTelematics and PostVehicleCall; setTelematics
     * searches only this list, so while it is empty no selection can be made.
     */
    private var telematics : ArrayList<TelematicsObject> = ArrayList()
    /**
     * Set only on a match, so a lookup that matches nothing leaves the earlier selection in place.
     */
    private var selectedTelematic : TelematicsObject? = null
    /**
     * Kept so onDestroyView can detach the handler from the engine's messenger.
     */
    private var liveMapChannel : MethodChannel? = null

    companion object {
        fun newInstance(index: Fragments): LiveMapFlutterFragment {
            val fragment = LiveMapFlutterFragment()
            val args = Bundle()
            fragment.fragmentID = index
            // The enum's ordinal is stored, so the third Fragments constant is saved as 2.
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Shows the Flutter live map on the customer's cached engine (made here when there is none) and
     * joins its channel: each call names the vehicle by its "serviceID" and one of the actions
     * below, which then runs for that vehicle (also the current vehicle, which ETA reads).
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_flutter_container, container, false)
        val customerId = settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
        // Keys the cached engine by customer: customer id "42" gives FLUTTER_ENGINE_NAME + "_42",
        // so each customer gets a separate engine.
        val engineName = FLUTTER_ENGINE_NAME + "_" + customerId
        // An existing engine is reused; setFlutterEngine is called only when the cache has none
        // under this name.
        if (FlutterEngineCache.getInstance().get(engineName) == null) {
            (requireActivity().application as KinesisApplication).setFlutterEngine(customerId)
        }
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, FlutterFragment.withCachedEngine(engineName).build())
            .commit()
        // The !! relies on the engine being cached under exactly engineName; if it is not, this
        // throws NullPointerException.
        MethodChannel(FlutterEngineCache.getInstance().get(engineName)!!.dartExecutor.binaryMessenger, "radius.solutions.telematics/livemap").also { liveMapChannel = it }
            .setMethodCallHandler { call, result ->
                setTelematics(UnNullString((call.arguments as Map<*, *>)["serviceID"] as String?))
                // firstOrNull passes null to SetCurrentVehicle when no vehicle in the core list
                // has the selected service id.
                core.SetCurrentVehicle(core.GetCurrentVehicleList().firstOrNull { it.service_id == selectedTelematic?.service_id })
                // Unknown method names reply notImplemented, but only after the selection and
                // current-vehicle steps above have already run.
                when (call.method) {
                    "showStreetView" -> showStreetView()
                    "showETA" -> showETA()
                    "showJH" -> showJH()
                    "showDP" -> showDP()
                    "callDriver" -> callDriver()
                    "messageDriver" -> messageDriver()
                    else -> return@setMethodCallHandler result.notImplemented()
                }
                // Each action runs synchronously, so the reply is sent only after navigation or
                // the intent has been started.
                result.success(null)
            }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume lets channel lookups see telematics cached while this screen
        // was away.
        fetchTelematics()
    }

    override fun onDestroyView() {
        // The cached engine can outlive this view, so the handler is cleared to stop calls from
        // reaching a destroyed fragment.
        liveMapChannel?.setMethodCallHandler(null)
        liveMapChannel = null
        super.onDestroyView()
    }

    // Selects the telematic matching the given driver id or service id
    fun setTelematics(identifier: String, isDriver: Boolean = false) {
        // The loop never breaks, so when several entries share an id, the last match wins.
        for (telematic in telematics) {
            if (isDriver) {
                if (telematic.driver_id == identifier) {
                    selectedTelematic = telematic
                    // Mirrors the selection into the host activity when one is attached.
                    mActivity?.selectedTelematic = telematic
                }
            } else {
                if (telematic.service_id == identifier) {
                    selectedTelematic = telematic
                    mActivity?.selectedTelematic = telematic
                }
            }
        }
    }

    fun fetchTelematics() {
        telematics = core.GetCurrentTelematicsList()
        // Positions are fetched when the cached telematics or vehicle list is empty (the main menu
        // caches telematics alone); otherwise the cache is used as is.
        if (telematics.isNullOrEmpty() || core.GetCurrentVehicleList().isEmpty()) {
            log.Log("Calling TM")
            CallNetworkPositions()
        }
    }

    override fun PostVehicleCall() {
        super.PostVehicleCall()
        // Reloads the list once the vehicle call finishes, so later lookups by service id can find
        // the new entries.
        telematics = core.GetCurrentTelematicsList()
    }

    fun showJH() {
        // This Button is only a carrier for the label given to fsSend and is never added to a
        // layout; the other actions do the same.
        val b = Button(context)
        b.text = "Journey History"
        b.fsSend(this.fragmentID, "Journey History")
        history.sortType = Journey_Sort_Type.From_Live_Map
        history.serviceID = selectedTelematic?.service_id ?: ""
        // A driver id is passed only for Driver_ID fleets with a non-blank driver id; otherwise it
        // is empty.
        history.driverID = if (CoreVehicleDriverHelper.getInstance().FleetType() == Fleet_Type.Driver_ID && !selectedTelematic?.driver_id.isNullOrBlank()) {
            selectedTelematic?.driver_id ?: ""
        } else ""
        // Falls back to the registration when the driver name is null or empty, and to "" when
        // both are missing.
        history.titleToShow = if (selectedTelematic?.driver_name.isNullOrEmpty()) {
            selectedTelematic?.vehicle_registration ?: ""
        } else selectedTelematic?.driver_name ?: ""
        NavigateTo(Fragments.Journey_History_Date_Picker_Fragment)
    }

    fun showDP() {
        val b = Button(context)
        b.text = "Driver Performance"
        b.fsSend(this.fragmentID, "Driver Performance")
        performance.sortType = Journey_Sort_Type.From_Live_Map
        performance.titleToShow = selectedTelematic?.driver_name.isNullOrEmpty().let {
            if (it) {
                selectedTelematic?.vehicle_registration ?: ""
            } else selectedTelematic?.driver_name ?: ""
        }
        performance.serviceID = selectedTelematic?.service_id ?: ""
        // Unlike showJH, driver performance always gets an empty driver id, whatever the fleet
        // type.
        performance.driverID = ""
        NavigateTo(Fragments.Driver_Performance_Date_Picker)
    }

    fun showStreetView() {
        val b = Button(context)
        b.text = "Street View"
        b.fsSend(this.fragmentID, "Street_View")
        NavigateTo(Fragments.Street_View)
    }

    fun showETA() {
        val b = Button(context)
        b.text = "ETA"
        b.fsSend(this.fragmentID, "ETA")
        NavigateTo(Fragments.ETA)
    }

    fun callDriver() {
        val b = Button(context)
        b.text = "Call Driver"
        b.fsSend(this.fragmentID, "Call Driver")
        mActivity?.let {
            log.Log(selectedTelematic.toString())
            val phoneNumber = UnNullString(selectedTelematic?.mobile_phone)
            // With no number, an alert is shown instead of an intent.
            if (phoneNumber.isNotEmpty()) {
                val fullNumber = "tel:$phoneNumber"
                // ACTION_DIAL opens the dialer with the number filled in and places no call.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse(fullNumber)
                it.startActivity(intent)
            } else {showAlert(it.window.context, R.string.app_name, R.string.text_lmf_message_1) }
        }
    }

    fun messageDriver() {
        val b = Button(context)
        b.text = "Message Driver"
        b.fsSend(this.fragmentID, "Message Driver")
        val phoneNumber = UnNullString(selectedTelematic?.mobile_phone)
        if (phoneNumber.isNotEmpty()) {
            val fullnumber = "smsto:$phoneNumber"
            // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to that number. It
            // is started from the fragment, while the alert below still needs an attached
            // activity.
            val sendIntent = Intent(Intent.ACTION_SENDTO)
            sendIntent.data = Uri.parse(fullnumber)
            startActivity(sendIntent)
        } else {mActivity?.let {
            showAlert(it.window.context, R.string.app_name, R.string.text_lmf_message_1) }
        }
    }
}
