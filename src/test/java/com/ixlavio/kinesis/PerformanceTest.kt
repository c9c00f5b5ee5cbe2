/*
 * Tests the driver performance and speeding screens for one customer, and then the backend's
 * scoring endpoints over HTTP. choose walks from login through the customer, the menu tile, an
 * optional search-filtered picker and a date preset. Scores appear on animated dials, so dial
 * waits until a dial has counted to its final text. expect and pick tolerate views that are not
 * built yet, treating a thrown exception as not ready. Ids are used bare through the R.id wildcard
 * import.
 */
package com.ixlavio.kinesis

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import android.widget.VideoView
import com.google.android.gms.maps.model.LatLng
import com.ixlavio.kinesis.R.id.*
import com.ixlavio.kinesis.animations.AnimatedCircle
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.database.entities.Customer
import com.ixlavio.kinesis.java.GraphLayouts.GraphColumn
import com.ixlavio.kinesis.views.fragments.DriverPerformanceEventMapFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceEventStreetViewFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** Driver performance and speeding (jobs 34-40) against the events of data/performance.json. */
class PerformanceTest : AppTest() {

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun day(daysAgo: Long) = LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))

    /** Logs in, chooses Northline Haulage, taps the tile, then who (a picker's rows matching search) and when. */
    private fun choose(tile: Int, who: Int, search: String, date: Int) {
        login("fleet.manager", "Secret123")
        waitForScreen(Fragments.Select_Customer)
        pick(android.R.id.list) { (it as Customer).customer_id == "2001" }
        waitForScreen(Fragments.Main_Menu)
        // Searched afresh on each call; it is null until a tile with the string resource's label
        // exists.
        val button = { views(activity.window.decorView).firstOrNull { it is KinesisMenuButton && it.buttonText.text == activity.getString(tile) } }
        waitFor("tile") { button() != null }
        button()!!.performClick()
        tap(who)
        // The all-drivers choice has no picker and leads straight to the dates.
        if (who != journey_history_all_drivers) {
            waitFor("picker") { runCatching { find<ListView>(android.R.id.list).adapter.count > 0 }.getOrDefault(false) }
            // The query is typed without being submitted, filtering the picker before go is
            // tapped.
            find<SearchView>(standard_search_box).setQuery(search, false)
            tap(button_select_go)
        }
        tap(date)
    }

    private fun tap(id: Int) {
        // find throwing while the view is absent counts as not yet there.
        waitFor("view $id") { runCatching { find<View>(id) }.isSuccess }
        find<View>(id).performClick()
    }

    /** Waits until the screen shows what is expected, then compares. */
    private fun expect(expected: Any, actual: () -> Any?) {
        // A throwing reader counts as a mismatch while the screen builds. If the wait times out,
        // that failure is swallowed so the assertion shows both values.
        runCatching { waitFor("$expected") { runCatching(actual).getOrNull() == expected } }
        assertEquals(expected, actual())
    }

    /** Taps the first row of the list whose item matches, once there is one. */
    private fun pick(id: Int, match: (Any) -> Boolean = { true }) {
        val list = { find<ListView>(id) }
        waitFor("row") { runCatching { (0 until list().adapter.count).any { match(list().adapter.getItem(it)) } }.getOrDefault(false) }
        val i = (0 until list().adapter.count).first { match(list().adapter.getItem(it)) }
        list().performItemClick(list().adapter.getView(i, null, list()), i, list().adapter.getItemId(i))
    }

    /** What each row of the list shows in the given text views. */
    private fun rows(id: Int, vararg ids: Int): List<String> {
        val list = find<ListView>(id)
        return (0 until list.adapter.count).map { i ->
            val row = list.adapter.getView(i, null, list)
            // Unlike the journey tests' rows, empty texts are kept here.
            ids.joinToString(" ") { row.findViewById<TextView>(it).text }
        }
    }

    private fun text(vararg ids: Int) = ids.joinToString(" ") { find<TextView>(it).text }

    /**
     * The first AnimatedCircle found inside the view's subtree.
     */
    private fun dialIn(id: Int) = views(find(id)).first { it is AnimatedCircle } as AnimatedCircle

    /** Waits until the dial inside the view has counted to the text. */
    private fun dial(id: Int, text: String) = waitFor("dial $text") { dialIn(id).textView.text == text }

    /**
     * Each driver row reads as its score then its name, so the expected order is the ranking.
     */
    private fun drivers(vararg expected: String) = expect(expected.toList()) { rows(driver_performance_driver_list, driver_select_text_1, driver_select_text_2) }

    /** Ann Lee's breakdown for the last seven days. */
    private fun breakdown() {
        choose(R.string.wrd_text_driver_performance, journey_history_individual_drivers, "Ann", seven_day_button)
        pick(driver_performance_driver_list)
        waitForScreen(Fragments.Driver_Performance)
        dial(summary_dial_view, "70")
        tap(continue_to_breakdown)
        waitForScreen(Fragments.Driver_Performance_Breakdown)
    }

    @Test
    fun aDriverGroupForYesterday() {
        choose(R.string.wrd_text_driver_performance, journey_history_driver_groups, "Day", yesterday_button)
        // Ranked by score, lowest first.
        drivers("85 Cara Singh", "95 Ann Lee")
    }

    @Test
    fun allDriversRankedForTheWeekAndTheirGraph() {
        choose(R.string.wrd_text_driver_performance, journey_history_all_drivers, "", seven_day_button)
        drivers("65 Cara Singh", "70 Ann Lee", "96 Ben Carter", "98 Dev Patel", "98 Eve Moss")
        tap(graph_button)
        waitForScreen(Fragments.Driver_Performance_Graph_Fragment)
        dial(graph_headerimage, "85")
        val columns = views(find(graph_view)).filterIsInstance<GraphColumn>()
        // Columns run over seven days. Each column's texts after its first one join into the
        // score, and "-" marks a day without a score.
        assertEquals(listOf("-", "90", "90", "95", "99", "93", "92"), columns.map { c -> views(c).filterIsInstance<TextView>().drop(1).joinToString("") { it.text } })
        // The last column's first text is today's day and month.
        assertEquals(day(0).take(5), views(columns.last()).filterIsInstance<TextView>().first().text)
        // The top-right button switches the graph to speeding scores, changing the dial and the
        // title.
        tap(graph_top_right_button)
        dial(graph_headerimage, "94")
        assertEquals(activity.getString(R.string.wrd_s_score), text(graph_top_text_view))
    }

    @Test
    fun aDriverTodayAgainstTheCompany() {
        choose(R.string.wrd_text_driver_performance, journey_history_individual_drivers, "Ann", today_button)
        drivers("80 Ann Lee")
        pick(driver_performance_driver_list)
        waitForScreen(Fragments.Driver_Performance)
        dial(summary_dial_view, "80")
        // The company score beside the driver's, and the driver's event count.
        assertEquals("85 2", text(companyScore, number_of_events))
    }

    @Test
    fun scoresByEventType() {
        breakdown()
        dial(speeding_view, "85")
        dial(braking_view, "90")
        dial(acceleration_view, "95")
        // The idling dial counts to a duration rather than a score.
        dial(idling_view, "12:05")
        assertEquals("2 1 1", text(speeding_number_of_events, braking_number_of_events, acceleration_number_of_events))
    }

    @Test
    fun brakingEventsBySeverityThenTheListAndIdlingEvents() {
        breakdown()
        dial(braking_view, "90")
        dialIn(braking_view).performClick()
        waitForScreen(Fragments.Driver_Performance_Event_Selector)
        expect(listOf("High 1", "Medium 0", "Low 0")) { rows(event_list, event_select_text_1, event_select_text_2) }
        pick(event_list)
        waitForScreen(Fragments.Driver_Performance_Event_Item_Selector)
        expect(listOf("${day(0)} 09:40")) { rows(android.R.id.list, event_select_text_1, event_select_text_2) }
        activity.onBackPressed()
        // Two backs leave the item list and then the severity list.
        activity.onBackPressed()
        waitForScreen(Fragments.Driver_Performance_Breakdown)
        dialIn(idling_view).performClick()
        waitForScreen(Fragments.Driver_Performance_Idling_Item_Selector)
        expect(listOf("${day(2)} 07:30 12:05")) { rows(android.R.id.list, event_select_text_1, event_select_text_2) }
    }

    @Test
    fun aSpeedingEventOnTheMapWithItsAddressAndVideoThenInStreetView() {
        breakdown()
        dial(speeding_view, "85")
        dialIn(speeding_view).performClick()
        pick(event_list)
        waitForScreen(Fragments.Driver_Performance_Speed_Item_Selector)
        expect(listOf("30 41 mph ${day(0)} 08:15")) { rows(android.R.id.list, event_select_text_1, speed_measure, event_date, event_select_text_2) }
        pick(android.R.id.list)
        waitForScreen(Fragments.Driver_Performance_Event_Map)
        expect("12 Wellington Street, Leeds, LS1 4LT") { text(event_location) }
        assertEquals("Ann Lee - ${day(0)} 08:15", text(map_header_text))
        val map = (activity.supportFragmentManager.findFragmentByTag(activity.currentFragment.name) as DriverPerformanceEventMapFragment).mapView!!
        assertEquals(LatLng(53.7965, -1.553), map.markers.single().position)
        assertEquals("https://video.example/ev101.mp4", shadowOf(find<VideoView>(video_player)).videoPath)
        map.markerClickListener.onMarkerClick(map.markers.single())
        // The marker's popup gives the excess as a percentage: (41 − 30) / 30 ≈ 36.7, shown as 37
        // %.
        assertEquals("41 mph 30 mph 37 %", text(wrd_event_speed, wrd_event_limit, wrd_event_over))
        tap(wrd_goto_streetview_popup)
        waitForScreen(Fragments.Driver_Performance_Event_StreetView)
        waitFor("panorama") {
            (activity.supportFragmentManager.findFragmentByTag(activity.currentFragment.name) as DriverPerformanceEventStreetViewFragment).streetView?.position == LatLng(53.7965, -1.553)
        }
    }

    @Test
    fun speedingRankedGraphBreakdownEventsAndItsSelectors() {
        choose(R.string.wrd_speeding, journey_history_all_drivers, "", seven_day_button)
        drivers("85 Ann Lee", "90 Cara Singh", "98 Ben Carter", "98 Dev Patel", "100 Eve Moss")
        tap(graph_button)
        waitForScreen(Fragments.Speeding_Graph_Fragment)
        dial(graph_headerimage, "94")
        tap(list_button)
        pick(driver_performance_driver_list) { it.toString().contains("Ann Lee") }
        waitForScreen(Fragments.Speeding_Breakdown)
        dial(speeding_view, "85")
        assertEquals("2", text(speeding_number_of_events))
        tap(view_events)
        waitForScreen(Fragments.Driver_Performance_Event_Selector)
        expect(listOf("High 1", "Medium 1", "Low 0")) { rows(event_list, event_select_text_1, event_select_text_2) }
        // Opens the speed selector by navigating directly, not through a tap.
        activity.NavigateToFragment(Fragments.Driver_Performance_Speed_Selector)
        waitForScreen(Fragments.Driver_Performance_Speed_Selector)
        expect(listOf("High mph 1", "Medium mph 1", "Low mph 0")) { rows(event_list, event_select_text_1, speed_measure, event_select_text_2) }
        pick(event_list) { it.toString().contains("Medium") }
        waitForScreen(Fragments.Driver_Performance_Speed_Excess_Selector)
        // The medium band holds one event, at a 30 mph limit.
        expect(listOf("30 mph 1")) { rows(android.R.id.list, event_select_text_1, event_select_text_2) }
        pick(android.R.id.list)
        waitForScreen(Fragments.Driver_Performance_Speed_Item_Selector)
        expect(listOf("30 35 mph ${day(3)} 12:10")) { rows(android.R.id.list, event_select_text_1, speed_measure, event_date, event_select_text_2) }
    }

    @Test
    fun datePresetsCustomRangeAndADriverWithoutScore() {
        choose(R.string.wrd_text_driver_performance, journey_history_all_drivers, "", custom_date_range)
        tap(specific_date_select)
        drivers("65 Cara Singh", "70 Ann Lee", "96 Ben Carter", "98 Dev Patel", "98 Eve Moss")
        // A custom range hides the date selector bar, which the presets show.
        assertEquals(View.GONE, find<View>(date_selector_bar).visibility)
        activity.onBackPressed()
        tap(today_button)
        // Drivers without a score show "-" and come after the scored ones.
        drivers("80 Ann Lee", "98 Ben Carter", "98 Eve Moss", "- Cara Singh", "- Dev Patel")
        tap(date_right)
        // These rows match the yesterday rows of the driver group test, so date_right moved one
        // day back from today.
        drivers("85 Cara Singh", "95 Ann Lee", "98 Ben Carter", "- Dev Patel", "- Eve Moss")
        pick(driver_performance_driver_list) { it.toString().contains("Dev Patel") }
        waitForScreen(Fragments.Driver_Performance)
        expect("85") { text(companyScore) }
        dial(summary_dial_view, "-")
        // With no score, the button to the breakdown is dimmed to half opacity.
        assertEquals(0.5f, find<View>(continue_to_breakdown).alpha)
    }

    /**
     * Posts a form body with a token header and returns the status code and body as one string,
     * reading the error stream when the code is not 200; for example, "401 " followed by the error
     * body.
     */
    private fun post(path: String, body: String, token: String = "a81f3c2d9e"): String {
        val c = URL(backend.address() + path).openConnection() as HttpURLConnection
        c.doOutput = true
        c.setRequestProperty("Authorization", "Token $token")
        c.outputStream.use { it.write(body.toByteArray()) }
        return "${c.responseCode} " + (if (c.responseCode == 200) c.inputStream else c.errorStream).reader().readText()
    }

    @Test
    fun scoreAndSeverityRulesAndTheFieldsChecked() {
        // distance_unit=2 makes the events report in km/h: 52 mph is about 84 km/h and 40 mph
        // about 64 km/h, as checked below.
        val week = "customer=2001&date_preset=13&user_timezone=UTC&distance_unit=2"
        val summary = post("api/v4/mobile/kinesis/reports/scores/summary/", "$week&drivers=[\"D103\",\"D104\"]")
        // Captures each driver score that is directly followed by a speeding score, in request
        // order.
        assertEquals(listOf("65", "98"), Regex("\"driverScore\":\"(\\d+)\",\"speedingScore\":\\d").findAll(summary).map { it.groupValues[1] }.toList())
        // 52 in a 40 (30 % over) is high, 41 in a 30 high, 35 in a 30 (17 %) medium, 33 in a 30 (10 %) low.
        val speeding = post("api/v5/mobile/kinesis/reports/scores/events/", "$week&event_type=13&drivers=[\"D101\",\"D103\",\"D104\"]")
        // Captures each severity row's event count.
        assertEquals(listOf("2", "1", "1"), Regex("\"display_text\":\"[HML]\\w+\",\"speed_unit\":\"km/h\",\"number_of_events\":\"(\\d)").findAll(speeding).map { it.groupValues[1] }.toList())
        assertEquals(true, speeding.contains("\"speed\":\"84\",\"speed_limit\":\"64\""))
        assertEquals("401", post("api/v5/mobile/kinesis/reports/scores/events/", week, "wrong").take(3))
        // A different token with only the customer given is refused with 400.
        assertEquals("400", post("api/v4/mobile/kinesis/reports/scores/company/", "customer=2001", "b92e4d3f0a").take(3))
        assertEquals(true, post("api/v5/mobile/kinesis/reports/scores/events/", "$week&driver_id=D101").startsWith("400 {\"detail\":\"event_type is required"))
        // An unrecognised date_preset is named in the error text.
        assertEquals(true, post("api/v4/mobile/kinesis/reports/scores/summary/", "customer=2001&user_timezone=UTC&date_preset=14&driver_id=D101").contains("Unknown date_preset 14"))
    }
}
