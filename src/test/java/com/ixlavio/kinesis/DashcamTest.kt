/*
 * Robolectric UI tests drive the dashcam feature from login and customer choice, through the menu
 * tile and the sort, date and event pickers, to a per-driver video summary, one driver's video
 * list and playback. openDashcam brings every test to the dashcam entry point. summary then walks
 * the picker screens in a fixed order and returns the driver list as name to video-count pairs.
 * Rows are read by asking each ListView's adapter for a fresh row view, so no check depends on the
 * list being laid out. Customer 2001 is expected to have cameras and customer 2002 not.
 */
package com.ixlavio.kinesis

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import android.widget.VideoView
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.database.entities.Customer
import com.ixlavio.kinesis.models.journeyhistorys.HistorySummary
import com.ixlavio.kinesis.views.activities.MarketingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView
import java.net.URL

class DashcamTest : AppTest() {

    /**
     * Lists a view and every descendant in pre-order, recursing through ViewGroup children. A
     * group holding two plain views gives [group, first, second].
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Builds row i with the adapter's getView (no recycled view) and passes it to performItemClick
     * with id 0, so the item-click listener runs even if the row was never laid out.
     */
    private fun clickRow(list: ListView, i: Int) = list.performItemClick(list.adapter.getView(i, null, list), i, 0)

    /** Logs in, chooses the customer and presses the menu's dashcam tile. */
    private fun openDashcam(customer: String) {
        login("fleet.manager", "Secret123")
        waitForScreen(Fragments.Select_Customer)
        val list = find<ListView>(android.R.id.list)
        // The row choice below assumes exactly two customers, so it waits for both rows.
        waitFor("customers") { list.adapter?.count == 2 }
        // Picks row 0 when its customer_id matches, otherwise row 1. Any id that is not on row 0
        // therefore lands on row 1.
        clickRow(list, if ((list.adapter.getItem(0) as Customer).customer_id == customer) 0 else 1)
        waitForScreen(Fragments.Main_Menu)
        lateinit var tile: View
        // Scans the whole window for the KinesisMenuButton whose menu type is Dashcam and stores
        // the match in tile. The lateinit tile stays unset until the condition succeeds.
        waitFor("dashcam tile") { views(activity.window.decorView).firstOrNull { (it as? KinesisMenuButton)?.menuType?.buttonType == MenuItem.Dashcam }?.also { tile = it } != null }
        tile.performClick()
    }

    @Test
    fun aCustomerWithCamerasGetsTheDashcamPickers() {
        // Customer 2001 leads to the sort picker screen.
        openDashcam("2001")
        waitForScreen(Fragments.Dashbcam_Sort_Picker_Fragment)
    }

    @Test
    fun aCustomerWithoutCamerasGetsTheMarketingPage() {
        openDashcam("2002")
        // peekNextStartedActivity reads the launched intent without taking it off the queue. The
        // wait ends only once its component is MarketingActivity.
        waitFor("marketing page") { shadowOf(activity).peekNextStartedActivity()?.component?.className == MarketingActivity::class.java.name }
    }

    /** From the dashcam pickers: the sort type's tile (then the picker's choices that match the search), today, harsh acceleration; the driver list's rows (name to video count). */
    private fun summary(sortType: Int, picker: Fragments? = null, search: String = ""): Map<String, String> {
        waitForScreen(Fragments.Dashbcam_Sort_Picker_Fragment)
        // sortType is the view id of one sort tile on the picker screen.
        find<View>(sortType).performClick()
        if (picker != null) {
            waitForScreen(picker)
            // More than one choice must be loaded before the search, so the query has rows to
            // narrow.
            waitFor("choices") { (find<ListView>(android.R.id.list).adapter?.count ?: 0) > 1 }
            // Passing false filters the list without submitting the query; button_select_go then
            // confirms what remains.
            find<SearchView>(R.id.standard_search_box).setQuery(search, false)
            find<View>(R.id.button_select_go).performClick()
        }
        // Every path, with or without a picker, continues through the date, event and driver
        // screens in this order.
        waitForScreen(Fragments.Dashbcam_Date_Picker_Fragment)
        find<View>(R.id.today_button).performClick()
        waitForScreen(Fragments.Dashbcam_Event_Tiles)
        find<View>(R.id.dashcam_harsh_acceleration_event).performClick()
        waitForScreen(Fragments.Dashbcam_Driver_Picker)
        val list = find<ListView>(R.id.journey_driver_list)
        waitFor("drivers") { (list.adapter?.count ?: 0) > 0 }
        // Maps each row's journey_detail text to its videos_count text. With associate, a repeated
        // driver name keeps the count of its last row.
        return (0 until list.adapter.count).associate { i ->
            list.adapter.getView(i, null, list).let { it.findViewById<TextView>(R.id.journey_detail).text.toString() to it.findViewById<TextView>(R.id.videos_count).text.toString() }
        }
    }

    @Test
    fun theEventVideoSummaryListsEachDriverWithVideosOfTheTypeAndDates() {
        openDashcam("2001")
        // With all drivers chosen, today's harsh-acceleration videos give two drivers, with counts
        // 2 and 1.
        assertEquals(mapOf("Ann Lee" to "2", "Cara Singh" to "1"), summary(R.id.journey_history_all_drivers))
    }

    @Test
    fun aDriversEventVideosShowTheirAddressesAndOnePlays() {
        openDashcam("2001")
        summary(R.id.journey_history_all_drivers)
        val drivers = find<ListView>(R.id.journey_driver_list)
        // Looks up the row whose HistorySummary has the expected driver name; first fails the test
        // if no row has it.
        clickRow(drivers, (0 until drivers.adapter.count).first { (drivers.adapter.getItem(it) as HistorySummary).driver_name == "Ann Lee" })
        waitForScreen(Fragments.Dashcam_Journey_History)
        val list = find<ListView>(android.R.id.list)
        // A lambda, so each call rebuilds the rows from the current adapter; each entry is the
        // time and the address joined by a space.
        val rows = { (0 until (list.adapter?.count ?: 0)).map { list.adapter.getView(it, null, list).let { v -> v.findViewById<TextView>(R.id.dashcam_time).text.toString() + " " + v.findViewById<TextView>(R.id.dashcam_address).text } } }
        waitFor("videos") { rows().size == 2 }
        // The later time comes first, so row 0 is the 14:40 video that is opened below.
        assertEquals(listOf("14:40 7 Canal Road, Bradford, BD1 4SJ", "09:12 12 Wellington Street, Leeds, LS1 4LT"), rows())
        clickRow(list, 0)
        waitForScreen(Fragments.Dashbcam_Map)
        val video = shadowOf(find<VideoView>(R.id.video_player))
        // The video path and the event location are both filled asynchronously, so the wait covers
        // both.
        waitFor("video") { video.videoPath != null && find<TextView>(R.id.event_location).text.isNotEmpty() }
        assertEquals("7 Canal Road, Bradford, BD1 4SJ", find<TextView>(R.id.event_location).text.toString())
        // Reads the video from its path and checks that bytes 4 to 7 spell ftyp, the file-type box
        // that opens an ISO base media (MP4) file.
        assertEquals("ftyp", String(URL(video.videoPath).readBytes().copyOfRange(4, 8)))
        // The shadow never prepares media, so the prepared listener is called by hand with a null
        // player. START afterwards shows that the listener started playback.
        video.onPreparedListener.onPrepared(null)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
    }

    @Test
    fun chosenDriversGetOnlyTheirVideos() {
        openDashcam("2001")
        // Each choice test searches its picker down to one entry, so the summary holds only that
        // choice's single driver.
        assertEquals(mapOf("Cara Singh" to "1"), summary(R.id.journey_history_individual_drivers, Fragments.Dashbcam_Individual_Picker_Fragment, "Cara"))
    }

    @Test
    fun chosenVehiclesGetOnlyTheirVideos() {
        openDashcam("2001")
        // The vehicle picker shares the individual picker screen with drivers and gives the same
        // single driver.
        assertEquals(mapOf("Cara Singh" to "1"), summary(R.id.journey_history_individual_vehicles, Fragments.Dashbcam_Individual_Picker_Fragment, "SH19"))
    }

    @Test
    fun chosenGroupsGetOnlyTheirVideos() {
        openDashcam("2001")
        // Groups have their own picker screen, Dashbcam_Group_Picker_Fragment, and keep only the
        // driver with two videos.
        assertEquals(mapOf("Ann Lee" to "2"), summary(R.id.journey_history_vehicle_groups, Fragments.Dashbcam_Group_Picker_Fragment, "West"))
    }
}
