/*
 * Drives the journey history screens through the app's UI under Robolectric and checks the
 * summaries, lists and maps against journeys placed relative to the current day. Each test starts
 * with open, which logs in, selects a customer, taps the journey history tile and a sort type.
 * From there choose sets the picker's selection, summary taps a date preset and compares the
 * summary rows, and rangeMap and journeys go on to the range map and the list of trips by day.
 * Lists are read by building each row with the adapter's getView, so rows are compared as text
 * without scrolling. Expected dates come from the single `today` taken when the test instance is
 * built.
 */
package com.ixlavio.kinesis

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.PolyUtil
import com.ixlavio.kinesis.baseclasses.BaseMapFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.database.entities.Customer
import com.ixlavio.kinesis.models.filtercontainers.FilterDriver
import com.ixlavio.kinesis.models.journeyhistorys.HistorySummary
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyTrip
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Journey history (jobs 27-30) against data/journeys.json, whose journeys the backend places relative to the current
 * day: for Northline Haulage, Ann Lee drives Leeds-Bradford (8.5 mi) at 07:30 and back at 12:10 today, Leeds-York
 * (22.9 mi) yesterday, Leeds-Sheffield and back (28.5 mi each) 3 days ago and Leeds-Manchester (37.9 mi) 12 days ago;
 * Ben Carter 37.9 mi yesterday, Cara Singh 28.5 mi 5 days ago, Dev Patel 22.9 mi today, Eve Moss nothing.
 */
class JourneyTest : AppTest() {

    /**
     * Captured once per test instance; day() and the custom-range test derive every expected date
     * from it, so they agree with the screens unless a test runs across midnight.
     */
    private val today = LocalDate.now()

    /**
     * Flattens the view tree depth first, parent before its children; for example, a group holding
     * two plain views yields three views. Used where a lookup by id cannot reach the view: menu
     * tiles found by label, and the DatePicker inside a dialog window.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Logs in, chooses the customer, opens the journey history tile and chooses the type. */
    private fun open(customer: String, type: Int) {
        login("fleet.manager", "Secret123")
        waitForScreen(Fragments.Select_Customer)
        // list() first waits for rows to be bound, then the row whose Customer entity has the
        // given id is tapped.
        pick(list(android.R.id.list)) { (it as Customer).customer_id == customer }
        waitForScreen(Fragments.Main_Menu)
        val title = activity.getString(R.string.journey_history_title)
        // The tile is identified by its shown label, compared with the string resource. The wait
        // lasts until such a tile exists, and the tile is then looked up again and clicked.
        waitFor("tile") { views(activity.window.decorView).any { it is KinesisMenuButton && it.buttonText.text == title } }
        views(activity.window.decorView).first { it is KinesisMenuButton && it.buttonText.text == title }.performClick()
        waitForScreen(Fragments.Journey_History_Sort_Picker_Fragment)
        // type is the sort picker's button id, such as all drivers or individual drivers; each
        // caller waits for whichever screen that choice leads to.
        click(type)
    }

    private fun list(id: Int): ListView {
        // A list with no adapter yet counts as zero rows, so the wait also covers a list that is
        // not bound yet.
        waitFor("list") { (find<ListView>(id).adapter?.count ?: 0) > 0 }
        return find(id)
    }

    private fun pick(list: ListView, match: (Any) -> Boolean) {
        // Finds the first adapter position whose item matches and throws NoSuchElementException if
        // none does; the click passes a freshly built row view and the adapter's own item id, as a
        // real tap would.
        val i = (0 until list.adapter.count).first { match(list.adapter.getItem(it)) }
        list.performItemClick(list.adapter.getView(i, null, list), i, list.adapter.getItemId(i))
    }

    /** What each row of the list shows in the given text views (empty ones left out). */
    private fun rows(list: ListView, vararg ids: Int) = (0 until list.adapter.count).map { i ->
        val row = list.adapter.getView(i, null, list)
        // Blank text views are dropped so rows with unused fields still join with single spaces; a
        // day's first trip row therefore starts with the date header, while a later trip of the
        // same day starts with its start time.
        ids.map { row.findViewById<TextView>(it).text }.filter { it.isNotEmpty() }.joinToString(" ")
    }

    private fun click(id: Int) = find<View>(id).performClick()

    /**
     * Unlike rows(), empty texts are kept, so every id keeps its place in the joined string.
     */
    private fun text(vararg ids: Int) = ids.joinToString(" ") { find<TextView>(it).text }

    /** Deselects every row of the picker, then selects those named, and goes on to the dates. */
    private fun choose(vararg names: String) {
        // Builds a matcher per name that accepts a driver row by driver name or registration, or a
        // group row by group name, so one helper serves the driver, vehicle and group pickers.
        val named = { n: String -> { it: Any -> (it as? FilterDriver)?.driverName == n || (it as? FilterDriver)?.registration == n || (it as? GroupModel)?.name == n } }
        val list = find<ListView>(android.R.id.list)
        // Waits until every named row is present, so pick below cannot fail on rows still loading.
        waitFor("rows") { names.all { n -> (0 until (list.adapter?.count ?: 0)).any { named(n)(list.adapter.getItem(it)) } } }
        // When the button's label offers to deselect all, one click clears the selection, so
        // afterwards only the rows picked below are selected.
        if (find<TextView>(R.id.button_select_all).text == activity.getString(R.string.deselect_all)) click(R.id.button_select_all)
        names.forEach { pick(list, named(it)) }
        click(R.id.button_select_go)
        waitForScreen(Fragments.Journey_History_Date_Picker_Fragment)
    }

    /** Chooses the dates and checks the summary's rows once they are shown. */
    private fun summary(dates: Int, vararg expected: String) {
        waitForScreen(Fragments.Journey_History_Date_Picker_Fragment)
        click(dates)
        waitForScreen(Fragments.Journey_History_Driver_Picker)
        // Reads the summary as registration, driver, journey count and distance per row, or null
        // while the list has no adapter.
        val shown = { find<ListView>(R.id.journey_driver_list).let { l -> l.adapter?.let { rows(l, R.id.reg_number, R.id.journey_detail, R.id.numberofjourneys, R.id.totaldistance) } } }
        // runCatching swallows a timed-out wait, so the assertion that follows reports the
        // expected rows beside the ones actually shown.
        runCatching { waitFor("summary") { shown() == expected.toList() } }
        assertEquals(expected.toList(), shown())
    }

    /** Taps the summary's row of the driver and waits for the range map to be drawn. */
    private fun rangeMap(driver: String): GoogleMap {
        // Taps the summary row whose HistorySummary carries that driver name.
        pick(find(R.id.journey_driver_list)) { (it as HistorySummary).driver_name == driver }
        waitForScreen(Fragments.Driver_Full_Journey_History_Map)
        // The range map counts as drawn once it has exactly one polyline; the whole range's route
        // is a single line.
        waitFor("range map") { map(Fragments.Driver_Full_Journey_History_Map)?.polylines?.size == 1 }
        return map(Fragments.Driver_Full_Journey_History_Map)!!
    }

    /**
     * Map fragments are tagged with the Fragments enum name. This returns null when the fragment
     * is absent, is not a BaseMapFragment, or has no map view yet.
     */
    private fun map(screen: Fragments): GoogleMap? = (activity.supportFragmentManager.findFragmentByTag(screen.name) as? BaseMapFragment)?.mapView

    /**
     * Icon resource ids of the map's markers in marker order, so tests can compare which icons are
     * present and in what sequence.
     */
    private fun GoogleMap.icons() = markers.map { it.icon.resourceId }

    /**
     * Four decimals absorb floating-point noise in decoded or drawn points; at(53.8008, -1.758)
     * gives "53.8008,-1.7580".
     */
    private fun at(lat: Double, lon: Double) = "%.4f,%.4f".format(lat, lon)

    /**
     * The all-drivers seven-day summary, longest total first. The first row's 5 journeys add up to
     * 8.5 + 8.5 + 22.9 + 28.5 + 28.5 = 96.9 mi, and the journey from 12 days back falls outside
     * the range. A driver with no journeys is still listed, with 0 and 0.0 mi.
     */
    private val week = arrayOf("YK21 ABC Ann Lee 5 96.9 mi", "YK70 DEF Ben Carter 1 37.9 mi", "SH19 GHJ Cara Singh 1 28.5 mi",
        "YO68 KLM Dev Patel 1 22.9 mi", "BD20 NOP Eve Moss 0 0.0 mi")

    /** Ann Lee's range map of the last 7 days. */
    private fun annLee(): GoogleMap {
        open("2001", R.id.journey_history_all_drivers)
        summary(R.id.seven_day_button, *week)
        return rangeMap("Ann Lee")
    }

    /**
     * Opens the trip list of the driver whose range map is on display and returns it once it has
     * rows.
     */
    private fun journeys(): ListView {
        click(R.id.individual_journeys_button)
        waitForScreen(Fragments.Driver_Journey_History)
        return list(android.R.id.list)
    }

    /**
     * Formats the date `days` before today; the default pattern gives a two-digit year, and
     * callers pass "dd/MM/yyyy" where a screen shows four digits.
     */
    private fun day(days: Long, pattern: String = "dd/MM/yy") = today.minusDays(days).format(DateTimeFormatter.ofPattern(pattern))

    @Test
    fun chosenDriversAndDatesGiveTheirSummary() {
        open("2001", R.id.journey_history_individual_drivers)
        waitForScreen(Fragments.Journey_History_Individual_Picker_Fragment)
        // With all but one chosen, the button deselects all, as its label says.
        pick(list(android.R.id.list)) { (it as FilterDriver).driverName == "Ann Lee" }
        assertEquals(activity.getString(R.string.deselect_all), find<TextView>(R.id.button_select_all).text.toString())
        // Pressing deselect all leaves nothing selected, so go is refused with an alert whose
        // message is read through its Robolectric shadow.
        click(R.id.button_select_all)
        click(R.id.button_select_go)
        assertEquals(activity.getString(R.string.no_vehicle_selected), ShadowAlertDialog.getLatestAlertDialog().let { shadowOf(it).message })
        choose("Ann Lee", "Ben Carter")
        // The rows are ordered by distance, so 37.9 mi comes ahead of 22.9 mi even though the
        // drivers were picked in the other order.
        summary(R.id.yesterday_button, "YK70 DEF Ben Carter 1 37.9 mi", "YK21 ABC Ann Lee 1 22.9 mi")
    }

    @Test
    fun allDriversForTheWeekLongestFirstAndEmptyRowsInert() {
        open("2001", R.id.journey_history_all_drivers)
        summary(R.id.seven_day_button, *week)
        // Row 4 is the driver with no journeys, the last row of the week; its play button is
        // hidden.
        val row = find<ListView>(R.id.journey_driver_list).adapter.getView(4, null, find(R.id.journey_driver_list))
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.play_button).visibility)
        // Tapping the zero-journey row must not navigate, so after a looper turn the screen is
        // still the driver picker.
        pick(find(R.id.journey_driver_list)) { (it as HistorySummary).driver_name == "Eve Moss" }
        waitFor { true }
        assertEquals(Fragments.Journey_History_Driver_Picker, activity.currentFragment)
    }

    @Test
    fun aDriversJourneysByDayWithMapThumbnails() {
        annLee()
        val trips = journeys()
        // Each day's first row carries the date header with its journey count, trips run newest
        // first within a day, and trip_number counts from the earliest trip. Durations show as
        // hours and minutes: 12:10 to 12:35 gives 00 25.
        assertEquals(listOf("${day(0)} - 2 Journeys 12:10 12:35 7 Canal Road, Bradford 12 Wellington Street, Leeds 00 25 8.5 2",
            "07:30 07:58 12 Wellington Street, Leeds 7 Canal Road, Bradford 00 28 8.5 1",
            "${day(1)} Journey 09:00 09:44 12 Wellington Street, Leeds 88 Hull Road, York 00 44 22.9 1",
            "${day(3)} - 2 Journeys 17:05 17:52 3 Attercliffe Road, Sheffield 12 Wellington Street, Leeds 00 47 28.5 2",
            "14:00 14:50 12 Wellington Street, Leeds 3 Attercliffe Road, Sheffield 00 50 28.5 1"),
            rows(trips, R.id.journey_detail_header_date, R.id.journey_detail_header_journeys, R.id.journey_detail_start_time,
                R.id.journey_detail_end_time, R.id.journey_detail_start_address, R.id.journey_detail_end_address,
                R.id.journey_detail_hours, R.id.journey_detail_minutes, R.id.journey_history_distance, R.id.trip_number))
        assertEquals(View.GONE, trips.adapter.getView(1, null, trips).findViewById<View>(R.id.journey_detail_footer).visibility)
        // Switches the same trips to the thumbnail list, whose first row is today's latest trip.
        click(R.id.select_journey_maps_on)
        val maps = find<ListView>(android.R.id.list)
        assertEquals("YK21 ABC - Ann Lee ${day(0)} 12:10 12:35",
            rows(maps, R.id.journey_map_vehicle_details, R.id.journey_map_journeydate, R.id.journey_map_journeystarttime, R.id.journey_map_journeyendtime)[0])
        val trip = { i: Int -> maps.adapter.getItem(i) as IndividualJourneyTrip }
        // Waits until every trip has a thumbnail URL.
        waitFor("thumbnails") { (0 until maps.adapter.count).all { trip(it).imageURL.isNotEmpty() } }
        // Each thumbnail URL carries the route as an encoded polyline after "|enc:" up to the next
        // "&"; PolyUtil.decode turns it back into points.
        val routes = (0 until maps.adapter.count).map { PolyUtil.decode(trip(it).imageURL.substringAfter("|enc:").substringBefore("&")) }
        // Five trips in the seven days, whose thumbnails hold 6, 8, 7, 6 and 7 points.
        assertEquals(listOf(6, 8, 7, 6, 7), routes.map { it.size })
        assertEquals(listOf(at(53.8008, -1.758), at(53.7965, -1.553)), listOf(routes[0].first(), routes[0].last()).map { at(it.latitude, it.longitude) })
        pick(maps) { it == trip(0) }
        waitForScreen(Fragments.Journey_Map)
        // The opened journey draws the same 6 points as its thumbnail.
        waitFor("its journey") { map(Fragments.Journey_Map)?.polylines?.firstOrNull()?.points?.size == 6 }
        click(R.id.journey_playback_button)
        assertEquals(listOf(R.drawable.idling), map(Fragments.Journey_Map)!!.icons().take(1))
    }

    @Test
    fun theRangeMapThenOneJourneyReplayedWithTheSeekBar() {
        val range = annLee()
        // The range route joins every trip of the week: 6 + 8 + 7 + 6 + 7 = 34 points.
        assertEquals(34, range.polylines[0].points.size)
        assertEquals(listOf(R.drawable.ic_journey_start, R.drawable.ic_journey_end), range.icons())
        // The range starts at the earliest trip (3 days ago, 14:00) and ends at today's 12:35. The
        // time shown is the sum of the trip times, 25 + 28 + 44 + 47 + 50 = 194 minutes, which
        // displays as 03 14.
        assertEquals("Ann Lee ${day(3, "dd/MM/yyyy")} 14:00 ${day(0, "dd/MM/yyyy")} 12:35 03 14 96.9 mi 5", text(R.id.drivername,
            R.id.full_journey_start, R.id.text_jhf_stime, R.id.full_journey_end, R.id.text_jhf_ftime, R.id.journey_history_map_hours,
            R.id.journey_history_map_minutes, R.id.text_jhf_dtravelled, R.id.number_of_journeys))
        pick(journeys()) { (it as IndividualJourneyTrip).display_start_time == "07:30" }
        waitForScreen(Fragments.Journey_Map)
        waitFor("journey") { map(Fragments.Journey_Map)?.polylines?.size == 1 }
        val journey = map(Fragments.Journey_Map)!!
        assertEquals("07:30 07:58 00 28 8.5 mi", text(R.id.text_jhf_stime, R.id.text_jhf_ftime, R.id.journey_history_map_hours,
            R.id.journey_history_map_minutes, R.id.text_jhf_dtravelled))
        assertEquals(8, journey.polylines[0].points.size)
        // Before playback the map has the start and end markers plus one whose icon has no
        // resource id.
        assertEquals(listOf(R.drawable.ic_journey_start, R.drawable.ic_journey_end, 0), journey.icons())
        click(R.id.journey_playback_button)
        // Starting playback puts this trip's event markers, high braking and medium speeding,
        // ahead of the start and end markers.
        assertEquals(listOf(R.drawable.braking_high, R.drawable.speeding_medium, R.drawable.ic_journey_start, R.drawable.ic_journey_end), journey.icons())
        val seek = find<SeekBar>(R.id.playback_seekbar)
        // The bar's range 0..7 has eight positions, as many as the route has points, so reaching 7
        // at the end means the whole route was played.
        assertEquals(7, seek.max)
        // Moving to step 5 updates the panel to that point's time, status, speed against limit and
        // place, and moves the last marker there.
        seek.progress = 5
        assertEquals("07:50:00 Speeding 38 mph 30 mph 7 Canal Road, Bradford", text(R.id.playback_time, R.id.playback_status,
            R.id.wrd_speed_value, R.id.wrd_speed_measure, R.id.playback_speed, R.id.playback_location))
        assertEquals(at(53.8077, -1.6913), journey.markers.last().position.let { at(it.latitude, it.longitude) })
        click(R.id.playack_play)
        waitFor("replay to the end") { seek.progress == 7 }
    }

    @Test
    fun aCoreCustomersDayOnTheMapWithANumberedPinPerJourney() {
        // The second customer, whose single driver has two journeys today.
        open("2002", R.id.journey_history_individual_drivers)
        waitForScreen(Fragments.Journey_History_Individual_Picker_Fragment)
        choose("Finn Hale")
        summary(R.id.today_button, "LS18 QRS Finn Hale 2 17.0 mi")
        rangeMap("Finn Hale")
        val trips = journeys()
        // Row 1 is the day's last trip, whose footer gives the day total to two decimals, 17.04
        // mi, where the summary rounded it to 17.0.
        val first = trips.adapter.getView(1, null, trips)
        assertEquals("17.04 mi", listOf(R.id.journey_detail_footer_distance, R.id.journey_detail_footer_distance_metric).joinToString(" ") { first.findViewById<TextView>(it).text })
        // Tapping the footer opens the whole day on one journey map instead of a single trip.
        first.findViewById<View>(R.id.journey_detail_footer).performClick()
        waitForScreen(Fragments.Journey_Map)
        waitFor("day") { map(Fragments.Journey_Map)?.polylines?.size == 1 }
        assertEquals(10, map(Fragments.Journey_Map)!!.polylines[0].points.size)
        // The day's map has a 10-point route and two markers without a resource icon, one per
        // journey.
        assertEquals(2, map(Fragments.Journey_Map)!!.icons().count { it == 0 })
        assertEquals("00 51 17.04 mi", text(R.id.journey_history_map_hours, R.id.journey_history_map_minutes, R.id.text_jhf_dtravelled))
    }

    @Test
    fun aCustomRangeKeepsItsEndWithin31DaysOfItsStartAndNotPastToday() {
        open("2001", R.id.journey_history_all_drivers)
        waitForScreen(Fragments.Journey_History_Date_Picker_Fragment)
        click(R.id.custom_date_range)
        val date = { d: LocalDate -> d.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) }
        // Opens the date dialog of a field. With a date it sets the picker and confirms. With null
        // it cancels, and the picker is returned only so its bounds can be read.
        fun calendar(id: Int, set: LocalDate?): DatePicker {
            click(id)
            waitFor("calendar") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            val picker = views(dialog.window!!.decorView).filterIsInstance<DatePicker>().single()
            set?.let { picker.updateDate(it.year, it.monthValue - 1, it.dayOfMonth) }
            dialog.getButton(if (set == null) DialogInterface.BUTTON_NEGATIVE else DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor { true }
            return picker
        }
        // DatePicker bounds are epoch milliseconds; converting them in the system zone gives the
        // local date to compare.
        val day = { millis: Long -> Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate() }
        calendar(R.id.specific_start_date, today.minusDays(40))
        // A start 40 days back pulls the end forward to 31 days after it, which is 9 days back.
        assertEquals("${date(today.minusDays(40))} ${date(today.minusDays(9))}", text(R.id.specific_start_date, R.id.specific_end_date))
        // The end dialog only allows dates from the start to 31 days after it.
        assertEquals(listOf(today.minusDays(40), today.minusDays(9)), calendar(R.id.specific_end_date, null).let { listOf(day(it.minDate), day(it.maxDate)) })
        calendar(R.id.specific_start_date, today.minusDays(20))
        // With a start 20 days back, the 9-day-back end is within 31 days and stays, and the end's
        // limit becomes today because start plus 31 would pass it.
        assertEquals("${date(today.minusDays(20))} ${date(today.minusDays(9))}", text(R.id.specific_start_date, R.id.specific_end_date))
        assertEquals(today, day(calendar(R.id.specific_end_date, null).maxDate))
        // Of the week's data, only the journey from 12 days ago lies between 40 and 9 days back.
        summary(R.id.specific_date_select, "YK21 ABC Ann Lee 1 37.9 mi", "YK70 DEF Ben Carter 0 0.0 mi", "SH19 GHJ Cara Singh 0 0.0 mi",
            "YO68 KLM Dev Patel 0 0.0 mi", "BD20 NOP Eve Moss 0 0.0 mi")
        assertEquals(6, rangeMap("Ann Lee").polylines[0].points.size)
        assertEquals("${date(today.minusDays(12))} 1", text(R.id.full_journey_start, R.id.number_of_journeys))
    }

    @Test
    fun eachSortTypeSummarisesItsVehiclesOrGroups() {
        open("2001", R.id.journey_history_individual_vehicles)
        waitForScreen(Fragments.Journey_History_Individual_Picker_Fragment)
        choose("YK70 DEF")
        summary(R.id.yesterday_button, "YK70 DEF Ben Carter 1 37.9 mi")
        // Each entry is the sort type, group name, date button and expected rows; the list holds
        // mixed types, hence the casts below.
        for ((type, group, dates, expected) in listOf(
            listOf(R.id.journey_history_vehicle_groups, "South Yorkshire trucks", R.id.today_button,
                listOf("YO68 KLM Dev Patel 1 22.9 mi", "SH19 GHJ Cara Singh 0 0.0 mi", "BD20 NOP Eve Moss 0 0.0 mi")),
            listOf(R.id.journey_history_driver_groups, "Night shift drivers", R.id.yesterday_button,
                listOf("YK70 DEF Ben Carter 1 37.9 mi", "YO68 KLM Dev Patel 0 0.0 mi")))) {
            // Steps back through the navigation until the sort picker shows, however deep the
            // previous pass went.
            while (activity.currentFragment != Fragments.Journey_History_Sort_Picker_Fragment) {
                activity.findViewById<View>(R.id.left_nav_button).performClick()
                waitFor { true }
            }
            click(type as Int)
            waitForScreen(Fragments.Journey_History_Group_Picker_Fragment)
            choose(group as String)
            summary(dates as Int, *(expected as List<String>).toTypedArray())
        }
    }
}
