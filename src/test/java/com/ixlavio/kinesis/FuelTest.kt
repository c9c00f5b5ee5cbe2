/*
 * Shared helpers and tests cover the vehicle performance (fuel) screens. FuelInvoiceTest provides
 * date arithmetic, menu navigation, row reading for whatever ListFragment is current, waits for
 * new dialogs, and date picking in calendar dialogs; the invoice tests reuse all of these.
 * FuelTest.choose runs a fixed order: sort picker, optional choice list, period, optional custom
 * dates, then the results screen. The tests compare the texts of each row. Expected dates are
 * computed from today, so they follow the device clock, default locale and time zone.
 */
package com.ixlavio.kinesis

import android.app.AlertDialog
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.ListFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.database.entities.Customer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar

/** The steps the fuel and invoice tests share. */
abstract class FuelInvoiceTest : AppTest() {

    /**
     * Now moved back by the given number of days. 0 gives now, and a negative count moves forward.
     */
    fun ago(days: Int): Calendar = Calendar.getInstance().apply { add(Calendar.DATE, -days) }

    /**
     * Formats as dd/MM/yyyy in the default locale and time zone; day(0) is today's date.
     */
    fun day(days: Int): String = SimpleDateFormat("dd/MM/yyyy").format(ago(days).time)

    /** Logs in, picks the customer when asked, and taps the main menu's tile. */
    fun openMenu(item: MenuItem, user: String = "fleet.manager", pass: String = "Secret123") {
        login(user, pass)
        // Login can end on either screen, so a customer row is chosen only when the chooser is
        // shown.
        waitFor("menu") { activity.currentFragment in listOf(Fragments.Select_Customer, Fragments.Main_Menu) }
        if (activity.currentFragment == Fragments.Select_Customer) {
            waitFor("customers") { (list().adapter?.count ?: 0) > 0 }
            // Always chooses customer 2001, whichever user logged in; first fails if the list has
            // no such row.
            shadowOf(list()).performItemClick((0 until list().adapter.count).first { (list().adapter.getItem(it) as Customer).customer_id == "2001" })
            waitForScreen(Fragments.Main_Menu)
        }
        var button: View? = null
        // Searches the whole window and keeps the tile in button when found, so the click after
        // the wait has a non-null target.
        waitFor("tile $item") { button = views(activity.window.decorView).firstOrNull { (it as? KinesisMenuButton)?.menuType?.buttonType == item }; button != null }
        button!!.performClick()
    }

    fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

    /** The list of the list screen on display. */
    fun list(): ListView = (activity.supportFragmentManager.findFragmentByTag(activity.currentFragment.name) as ListFragment).listView

    /** Waits for the list's rows, then gives each row's texts. */
    fun rows(count: Int): List<List<String>> {
        waitFor("$count rows") { list().adapter?.count == count }
        // Each row is built fresh with getView and its TextViews are read in pre-order, so a row's
        // strings, labels included, follow the view tree.
        return (0 until count).map { i -> views(list().adapter.getView(i, null, list())).mapNotNull { (it as? TextView)?.text?.toString() } }
    }

    /** Waits for a dialog on display other than the one given. */
    fun dialog(old: Dialog? = null): Dialog {
        // With the default null, any showing dialog is accepted. Passing the previous dialog makes
        // the wait hold until a different one shows.
        waitFor("dialog") { ShadowDialog.getLatestDialog().let { it != null && it != old && it.isShowing } }
        return ShadowDialog.getLatestDialog()
    }

    /** Taps a date label: the date picker of the calendar dialog it opens. */
    fun calendar(label: Int): DatePicker {
        find<View>(label).performClick()
        // First DatePicker anywhere in the new dialog's view tree.
        return views(dialog().window!!.decorView).first { it is DatePicker } as DatePicker
    }

    /** Picks the day some days back in a date label's calendar. */
    fun pick(label: Int, days: Int) {
        // Calendar.MONTH and DatePicker both count months from 0, so the month passes straight
        // through. The positive button then confirms, and idling runs the date label's update.
        calendar(label).updateDate(ago(days).get(Calendar.YEAR), ago(days).get(Calendar.MONTH), ago(days).get(Calendar.DATE))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

class FuelTest : FuelInvoiceTest() {

    private fun choose(type: Int, period: Int, user: String = "fleet.manager", pass: String = "Secret123") {
        openMenu(MenuItem.Vehicle_Performance, user, pass)
        waitForScreen(Fragments.Vehicle_Performance_Sort_Picker_Fragment)
        find<View>(type).performClick()
        // All vehicles has no choice list. Every other sort type opens one, waited for by the
        // screen changing and rows arriving.
        if (type != R.id.vehicle_performance_all_vehicles) {
            waitFor("choices") { activity.currentFragment != Fragments.Vehicle_Performance_Sort_Picker_Fragment && (list().adapter?.count ?: 0) > 0 }
            shadowOf(list()).performItemClick(1)
            find<View>(R.id.button_select_go).performClick()
        }
        waitForScreen(Fragments.Vehicle_Performance_Date_Picker_Fragment)
        find<View>(period).performClick()
        // A custom range runs from 13 to 10 days back, both set through the calendars before
        // confirming.
        if (period == R.id.custom_date_range) {
            pick(R.id.specific_start_date, 13)
            pick(R.id.specific_end_date, 10)
            find<View>(R.id.specific_date_select).performClick()
        }
        waitForScreen(Fragments.Vehicle_Performance)
    }

    /**
     * List minus an element removes only its first occurrence, so each row loses one "Volume
     * (litres)" label and keeps the rest in order.
     */
    private fun figures(count: Int) = rows(count).map { it - "Volume (litres)" }

    @Test
    fun fuelEconomyPerVehicleOfAGroupForTheLastSevenDays() {
        choose(R.id.vehicle_performance_vehicle_groups, R.id.seven_day_button)
        // The header names the chosen period.
        assertEquals("Last 7 Days", find<TextView>(R.id.vp_header).text.toString())
        assertEquals(listOf(
            listOf("YK21 ABC Ann Lee", "Fuel Efficiency (mpg)", "34.6", "100.5", "Distance Travelled (miles)", "764.3"),
            listOf("YK70 DEF Ben Carter", "Fuel Efficiency (mpg)", "32.8", "60.3", "Distance Travelled (miles)", "435.0")),
            figures(2))
    }

    @Test
    fun oneVehiclesFuelTransactions() {
        choose(R.id.vehicle_performance_all_vehicles, R.id.thirty_day_button)
        // Only waits for the three vehicle rows before the first is tapped.
        rows(3)
        shadowOf(list()).performItemClick(0)
        waitForScreen(Fragments.Vehicle_Performance_Detail)
        assertEquals("YK21 ABC Ann Lee", find<TextView>(R.id.vp_driver_details).text.toString())
        assertEquals("1137.1", find<TextView>(R.id.vp_distance_value).text.toString())
        val cells = find<ViewGroup>(R.id.vp_transactions_View)
        // The transaction area has three child views, and the values checked come from child 1.
        assertEquals(3, cells.childCount)
        // The expected date is five days back, formatted dd MMM yy and followed by the time of
        // day.
        assertEquals(listOf(SimpleDateFormat("dd MMM yy").format(ago(5).time) + " 16:20", "Diesel", "Wakefield Europort", "48.5"),
            listOf(R.id.vp_t_timedate, R.id.vp_t_purchase, R.id.vp_t_location, R.id.vp_t_shortnumber)
            .map { cells.getChildAt(1).findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun kilometresAndLitresPer100KmForADistanceUnitOfKm() {
        // This user's customer counts in kilometres, so the labels read L/100km and km.
        choose(R.id.vehicle_performance_individual_vehicles, R.id.seven_day_button, "depot.lead", "Depot456")
        assertEquals(listOf(listOf("LS18 QRS Finn Hale", "Fuel Efficiency (L/100km)", "7.4", "45.0", "Distance Travelled (km)", "610.0")),
            figures(1))
    }

    @Test
    fun aChosenPeriodTakesOnlyItsDays() {
        choose(R.id.vehicle_performance_all_vehicles, R.id.custom_date_range)
        // The header joins the custom start and end dates, 13 and 10 days back, with a dash.
        assertEquals("${day(13)} - ${day(10)}", find<TextView>(R.id.vp_header).text.toString())
        assertEquals(listOf("YK70 DEF Ben Carter", "Fuel Efficiency (mpg)", "33.4", "55.0", "Distance Travelled (miles)", "403.9"),
            figures(1)[0])
    }
}
