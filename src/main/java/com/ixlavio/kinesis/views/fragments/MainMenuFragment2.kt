/*
 * Builds the main menu tiles and sends each tap to a screen in Fragments through NavigateTo.
 * onCreateView binds the views and wires the tiles whose targets never change. It also shows or
 * hides the contact-us tile from a boolean resource. onResume runs after onCreateView and
 * re-checks three gated tiles (live map, journey history, driver performance) against core. Each
 * gated tile shows either its own icon and target or a lock icon with a click that does nothing.
 * newInstance is the factory that tags the fragment with its Fragments entry.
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
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper

import io.reactivex.disposables.Disposable

class MainMenuFragment2 : BaseFragment() {

    /**
     * These views are bound once in onCreateView and used again in every onResume, which changes
     * the three tile images and listeners each time.
     */
    lateinit var liveMapButton : RelativeLayout
    lateinit var journeyHistoryButton : RelativeLayout
    lateinit var driverPerformanceButton : RelativeLayout
    lateinit var liveMapImage : ImageView
    lateinit var journeyHistoryImage : ImageView
    lateinit var driverPerformanceImage : ImageView
    lateinit var notificationBadge : TextView
    lateinit var notificationButton : RelativeLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The let block binds the views and sets the fixed click targets. Its last expression, it,
        // becomes template. A null inflation result instead returns an empty View built from the
        // context, and the log line below is skipped.
        val template = inflater.inflate(R.layout.fragment_main_menu_2, container, false)?.let {

            liveMapButton = it.findViewById(R.id.main_menu_live_map)
            journeyHistoryButton = it.findViewById(R.id.main_menu_journey_history)
            driverPerformanceButton = it.findViewById(R.id.main_menu_driver_performance)

            liveMapImage = it.findViewById(R.id.live_map_button)
            journeyHistoryImage = it.findViewById(R.id.jh_button)
            driverPerformanceImage = it.findViewById(R.id.dp_button)

            // The safe call means that if the layout has no such tile, no listener is set and
            // nothing fails.
            it.findViewById<RelativeLayout>(R.id.main_menu_vehicle_performance)?.apply {
                setOnClickListener { NavigateTo(Fragments.Vehicle_Performance_Sort_Picker_Fragment) }
            }

            // Show/Hide contact us button from config setting
            it.findViewById<RelativeLayout>(R.id.main_menu_contact_us).apply {

                // When the resource is false, the tile is hidden and given a no-op listener, so a
                // tap on it does nothing.
                if (this@MainMenuFragment2.resources.getBoolean(R.bool.shows_contact_us)) {
                    this?.setOnClickListener { NavigateTo(Fragments.Contact_Us_Menu) }
                    this?.visibility = View.VISIBLE
                } else {
                    this?.setOnClickListener { }
                    this?.visibility = View.GONE
                }

            }

            it.findViewById<RelativeLayout>(R.id.main_menu_invoices).apply {
                this?.setOnClickListener { NavigateTo(Fragments.Invoice_Tiles) }
            }

            it.findViewById<RelativeLayout>(R.id.main_menu_info).apply {
                this?.setOnClickListener { NavigateTo(Fragments.OnBoarding) }
            }

            it.findViewById<RelativeLayout>(R.id.main_menu_scanner).apply {
                this?.setOnClickListener { NavigateTo(Fragments.Barcode_Fragment) }
            }

            it.findViewById<RelativeLayout>(R.id.main_menu_speeding).apply {
                this?.setOnClickListener { NavigateTo(Fragments.Speeding_Search_Type_Picker) }
            }

            notificationButton = it.findViewById(R.id.main_menu_notifications)
            notificationButton.setOnClickListener { NavigateTo(Fragments.Notification_Menu) }
            notificationBadge = it.findViewById(R.id.main_notification_badge)

            it
        } ?: return View(context)

        log.Log("Menu Page 1 Created")

        return template
    }

    var subscription: Disposable? = null

    override fun onResume() {
        super.onResume()
        log.Log("Menu Page 1 Resumed")

        // This is read once per resume, so the live-map target is fixed at resume time, not at tap
        // time: true opens Live_Map, false opens Old_Live_Map.
        val newUI = CoreVehicleDriverHelper.getInstance().ShoulSeeNewUI()

        // Each gated tile is checked again on every resume. If allowed, it gets its icon and
        // target. If not, it shows the lock drawable and gets a no-op listener, which replaces any
        // target set on an earlier resume, so a lost permission takes effect on the next resume.
        if(core.CanShowLiveMap()) {
            liveMapImage.setImageResource(R.drawable.menu_livemap)
            liveMapButton.setOnClickListener { NavigateTo(if(newUI) Fragments.Live_Map else Fragments.Old_Live_Map) }
        } else {
            liveMapImage.setImageResource(R.drawable.lock)
            liveMapButton.setOnClickListener { }
        }

        if(core.CanShowJH()) {
            journeyHistoryImage.setImageResource(R.drawable.menu_jhistory)
            journeyHistoryButton.setOnClickListener { NavigateTo(Fragments.Journey_History_Sort_Picker_Fragment) }
        } else {
            journeyHistoryImage.setImageResource(R.drawable.lock)
            journeyHistoryButton.setOnClickListener { }
        }

        if(core.CanShowDP()) {
            driverPerformanceImage.setImageResource(R.drawable.menu_dperf)
            driverPerformanceButton.setOnClickListener { NavigateTo(Fragments.Driver_Performance_Search_Type_Picker) }
        } else {
            driverPerformanceImage.setImageResource(R.drawable.lock)
            driverPerformanceButton.setOnClickListener { }
        }

    }

    companion object {

        /**
         * The given Fragments entry is stored in fragmentID and also as its ordinal under "index"
         * in the arguments; for example, the fourth constant of the enum is stored as 3.
         */
        fun newInstance(index: Fragments): MainMenuFragment2 {
            return MainMenuFragment2().apply {
                this.fragmentID = index

                arguments = Bundle().apply {
                    putInt("index", index.ordinal)
                }

            }
        }
    }
}
