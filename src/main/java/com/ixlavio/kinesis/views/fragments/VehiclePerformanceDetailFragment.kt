/*
 * Shows one vehicle's performance summary and its fuel transactions, taking the summary that the
 * list screen placed in the shared vPerformance state. onCreateView inflates the screen and fills
 * a single collapsable cell with registration, driver, efficiency, volume and distance. It then
 * appends one transaction cell per entry, each built by getToggledView. Because onCreateView reads
 * selectedSummary directly, that summary must be set before this fragment is shown. onResume
 * refreshes the vehicle list and sends the user back to the list screen when no summary is
 * selected.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper
import com.ixlavio.kinesis.models.vehicleperformance.VPerformanceTransactions

import java.text.SimpleDateFormat

class VehiclePerformanceDetailFragment : BaseFragment()
{
    private lateinit var dateRange: TextView

    companion object {
        /**
         * Records the section both as fragmentID and as its ordinal under the "x" argument key,
         * the same pattern the list fragment uses.
         */
        fun newInstance(sectionNumber: Fragments): VehiclePerformanceDetailFragment {
            val fragment = VehiclePerformanceDetailFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.fragment_vehicle_performance_detail, container, false)
        dateRange = rootView.findViewById(R.id.vpd_header)

        dateRange.text = getString(TimeAndDateHelper.getInstance().getReadableRange(this.vPerformance.currentDateRange))
        updateRange()

        val scroller = rootView.findViewById(R.id.vp_scroller) as ScrollView
        // A ScrollView may host only one direct child, so any existing child is cleared before the
        // cell is added at the end.
        scroller.removeAllViews()

        // Inflated with no parent, so its root layout params are dropped; the addView call at the
        // end supplies match-parent width and wrap-content height as -1 and -2.
        val layout = inflater.inflate(R.layout.vehicle_performance_collapsable_cell, null)

        // A stored value of "1" selects the miles label; any other value, including a missing one,
        // falls back to kilometres.
        val distanceId = if ((this.settings.readString(SettingsConstants.SettingsKeys.Distance_Unit) == "1")) R.string.wrd_text_distance_travled_miles else R.string.wrd_text_distance_travled_km

        val summary = this.vPerformance.selectedSummary

        val vp_details = layout.findViewById(R.id.vp_driver_details) as TextView

        vp_details.text = summary.vehicle_registration + " " + summary.driver_name

        val vp_efficiency_title = layout.findViewById(R.id.vp_efficiency_title) as TextView

        // fuelMeasurement is the label the list fragment builds when results arrive: the
        // efficiency word followed by the unit text.
        vp_efficiency_title.text = this.vPerformance.fuelMeasurement

        val vp_efficiency_value = layout.findViewById(R.id.vp_efficiency_value) as TextView

        vp_efficiency_value.text = summary.fuel_efficiency

        val vp_volume_value = layout.findViewById(R.id.vp_volume_value) as TextView

        val vp_volume_title1 = layout.findViewById(R.id.vp_volume_title) as TextView

        vp_volume_title1.setText(R.string.volume_litres)

        vp_volume_value.text = summary.volume

        val vp_distance_title = layout.findViewById(R.id.vp_distance_title) as TextView

        vp_distance_title.setText(distanceId)

        val vp_distance_value = layout.findViewById(R.id.vp_distance_value) as TextView

        vp_distance_value.text= summary.distance

        (layout.findViewById(R.id.vp_efficiency_title) as TextView).fsShow()
        (layout.findViewById(R.id.vp_efficiency_value) as TextView).fsShow()
        (layout.findViewById(R.id.vp_volume_value) as TextView).fsShow()
        (layout.findViewById(R.id.vp_distance_title) as TextView).fsShow()
        (layout.findViewById(R.id.vp_distance_value) as TextView).fsShow()

        val vp_transactions_View = layout.findViewById(R.id.vp_transactions_View) as LinearLayout

        // Cleared first so the cell holds only this summary's transactions, in the order of
        // transaction_list.
        vp_transactions_View.removeAllViews()

        for (transaction in summary.transaction_list)
        {
            vp_transactions_View.addView(this.getToggledView(transaction, inflater), -1, -2)
        }

        scroller.addView(layout, -1, -2)

        return rootView
    }

    private fun getToggledView(transaction: VPerformanceTransactions, inflater: LayoutInflater): View {

        val layout = inflater.inflate(R.layout.vehicle_performance_transaction_cell, null)

        val myFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

        // The datetime is read without a zone and shown as day, short month, two-digit year and
        // time; if parsing fails, the time view keeps the layout's own text and the rest of the
        // cell is still filled.
        try {
            val testDate = myFormat.parse(transaction.datetime)
            val myDateFormat = SimpleDateFormat("dd MMM yy HH:mm")
            val vpttimeDate = layout.findViewById(R.id.vp_t_timedate) as TextView
            vpttimeDate.text = myDateFormat.format(testDate)
        } catch (ignored: Exception) {

        }

        val longnumber = layout.findViewById(R.id.vp_t_longnumber) as TextView
        longnumber.text = transaction.card_no

        val vptPurchase = layout.findViewById(R.id.vp_t_purchase) as TextView
        // Only a product equal to "diesel" in any letter case shows the diesel label; every other
        // product, including an empty one, is shown as unleaded.
        if (transaction.product.equals("diesel", ignoreCase = true))
        {
            vptPurchase.setText(R.string.fuel_type_diesel)
        } else {
            vptPurchase.setText(R.string.fuel_type_unleaded)
        }

        val vpt_location = layout.findViewById(R.id.vp_t_location) as TextView
        vpt_location.text = transaction.location

        var amount = transaction.volume

        val longNumberView = layout.findViewById(R.id.vp_t_shortnumber) as TextView

        // Keeps one digit after the decimal point when more than one digit follows it
        if (amount.contains(".") && amount.lastIndexOf(".") < amount.length - 2) {
            // Truncates rather than rounds at the last dot: "12.345" has length 6 and its dot at
            // index 2, below 6-2=4, so it becomes "12.3". "12.39" also becomes "12.3", while
            // "12.3" and "12" pass through unchanged.
            amount = amount.substring(0, amount.lastIndexOf(".") + 2)
        }
        longNumberView.text = amount

        // Looked up as nullable, so the following call is skipped when the cell layout has no such
        // view.
        val tdView = layout.findViewById(R.id.vp_t_timedate) as TextView?

        tdView?.fsShow()

        val pView = layout.findViewById(R.id.vp_t_purchase) as TextView?

        pView?.fsShow()

        return layout

    }

    fun updateRange(){

    }

    override fun onResume() {
        super.onResume()

        // Refreshes the shared vehicle list each time the screen returns to the foreground.
        this.vPerformance.currentDevices = this.core.GetCurrentVehicleList()

        // With no selected summary there is nothing to show, so control goes back to the vehicle
        // performance list.
        if (vPerformance.selectedSummary == null) {
            NavigateTo(Fragments.Vehicle_Performance)
        }
        else{
            ShowDetail()
        }

    }

    private fun ShowDetail() {

    }
}
