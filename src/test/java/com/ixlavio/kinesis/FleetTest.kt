/*
 * Robolectric tests cover the live map and its tools. They check vehicle data stored in the app
 * database, markers and their refresh, map options, vehicle choice by search and by groups, the
 * filter, street view, ETA routing, and the Flutter channel calls for the main menu and the live
 * map. menu and liveMap bring a test to the traditional map and wait until the marker count
 * matches. map reads the GoogleMap held by the fragment found under its Fragments name. shown
 * turns markers back into vehicle names by matching their exact positions against northline.
 */
package com.ixlavio.kinesis

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import com.branerix.kotlinplayground.Communications.OKHTTPInstance
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.baseclasses.BaseMapFragment
import com.ixlavio.kinesis.baseclasses.BaseStreetViewFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.database.entities.Customer
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.activities.KinesisActivity
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

class FleetTest : AppTest() {

    /** Where fleet.json puts each vehicle of customer 2001 (Northline Haulage). */
    private val northline = mapOf("Ann Lee" to LatLng(53.8008, -1.5491), "Ben Carter" to LatLng(53.4808, -2.2426),
        "Cara Singh" to LatLng(53.3811, -1.4701), "Dev Patel" to LatLng(53.9591, -1.0815), "Eve Moss" to LatLng(53.7950, -1.7594))

    /**
     * Same pre-order walk as the other tests use: the view, then each child's subtree in child
     * order.
     */
    private fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    private fun menu(customer: String) {
        login("fleet.manager", "Secret123")
        waitForScreen(Fragments.Select_Customer)
        val list = find<ListView>(android.R.id.list)
        waitFor("customers") { list.adapter?.count == 2 }
        // Picks the customer by name among the two rows; first fails the test if neither row
        // matches.
        shadowOf(list).performItemClick((0 until 2).first { (list.adapter.getItem(it) as Customer).customer_name == customer })
        waitForScreen(Fragments.Main_Menu)
        // The menu counts as ready once any KinesisMenuButton exists under the current screen
        // view.
        waitFor("tiles") { all(screenView()).any { it is KinesisMenuButton } }
    }

    /**
     * Finds the tile by its label text matching the live_map_title string, not by a view id.
     */
    private fun openLiveMap() =
        all(screenView()).filterIsInstance<KinesisMenuButton>().first { it.buttonText.text == activity.getString(R.string.live_map_title) }.performClick()

    /** Taps a row of a list once it is laid out. */
    private fun click(list: ListView, row: Int) {
        // Waits until the list has more than row child views, so the shadow's click has a laid-out
        // row at that position.
        waitFor("rows") { list.childCount > row }
        shadowOf(list).performItemClick(row)
    }

    /**
     * Returns the mapView of the BaseMapFragment registered under the Old_Live_Map name; !! fails
     * the test if the map is not created yet.
     */
    private fun map(): GoogleMap = (activity.supportFragmentManager.findFragmentByTag(Fragments.Old_Live_Map.name) as BaseMapFragment).mapView!!

    /** The names of the vehicles whose markers are where they are on the map. */
    private fun shown(): Set<String> = map().markers.map { m -> northline.entries.first { it.value == m.position }.key }.toSet()

    /**
     * count is the marker total expected once loaded. The default of five is every vehicle in
     * northline.
     */
    private fun liveMap(count: Int = 5) {
        menu("Northline Haulage")
        openLiveMap()
        waitForScreen(Fragments.Old_Live_Map)
        // The first load of a cold run may take a few seconds of real time.
        val loaded = { (activity.supportFragmentManager.findFragmentByTag(Fragments.Old_Live_Map.name) as BaseMapFragment).mapView?.markers?.size == count }
        // Sleeps 250 ms at most 40 times, giving up to 10 seconds of real time for a slow first
        // load. The main looper is idled after each sleep so results are applied; waitFor then
        // makes the final check.
        repeat(40) { if (!loaded()) { Thread.sleep(250); shadowOf(Looper.getMainLooper()).idle() } }
        waitFor("markers", loaded)
    }

    private fun tap(id: Int) = find<View>(id).performClick()

    private fun selectVehicle(name: String) {
        // Calls the map's marker click listener directly with the marker at the vehicle's exact
        // northline position, then checks that the info panel shows that name.
        map().markerClickListener.onMarkerClick(map().markers.first { it.position == northline[name] })
        assertEquals(name, find<TextView>(R.id.live_map_vehicle_name).text.toString())
    }

    /**
     * Message of the newest AlertDialog seen by Robolectric, or null if none has been shown.
     */
    private fun alert(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    @Test
    fun theVehicleLoadStoresPositionsTelematicsAndGroupsInRoom() {
        liveMap()
        // !! fails the test if the activity has no database.
        val db = KinesisActivity.database!!
        // Groups are stored after the map loads, so the test waits for two vehicle groups and four
        // telematics groups.
        waitFor("groups stored") { db.vehiclesGroupDao().getAllVehicleGroups().size == 2 && db.telematicsGroupDao().getAllTelematicsGroups().size == 4 }
        assertEquals(northline.keys, db.vehicleDao().getAllVehicles().map { it.driver_name }.toSet())
        assertEquals(setOf("SV1001", "SV1002", "SV1003", "SV1004", "SV1005"), db.telematicsDao().getAllTelematics().map { it.service_id }.toSet())
        // Maps each vehicle group's id to its members count; the two groups together list 2 + 3 =
        // 5 members.
        assertEquals(mapOf("G11" to 2, "G12" to 3), db.vehiclesGroupDao().getAllVehicleGroups().associate { it.id to it.members })
    }

    @Test
    fun theLiveMapShowsEachVehicleWhereItIsAndFetchesAgainEachRefresh() {
        liveMap()
        // Every northline vehicle has a marker at its own position.
        assertEquals(northline.keys, shown())
        // Clearing the map first means the markers can only come back through a new load.
        map().clear()
        // Advances the main looper's clock by 30 seconds of scheduled time without real waiting,
        // which lets the refresh run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor("refresh") { map().markers.size == 5 }
    }

    @Test
    fun theLiveMapFollowsTheOptionsClusteringMapTypeAndTraffic() {
        liveMap()
        tap(R.id.live_map_options)
        waitForScreen(Fragments.Live_Map_Options)
        // Toggles the clustering checkbox and two further options; the checkbox ids are used as
        // given.
        listOf(R.id.clustering_checkbox, R.id.checkbox_of_31, R.id.checkbox_of_22).forEach { tap(it) }
        // Going back applies the options on the map screen.
        activity.onBackPressed()
        waitForScreen(Fragments.Old_Live_Map)
        // With clustering on, the five vehicles become four markers, one of them drawn with the
        // vehiclegroup icon.
        waitFor("clusters") { map().markers.size == 4 }
        assertEquals(1, map().markers.count { it.icon.resourceId == R.drawable.vehiclegroup })
        assertEquals(4, map().mapType)
        assertTrue(map().trafficEnabled)
    }

    /** Opens the vehicle choice from the live map; its list (vehicles or groups) and its buttons. */
    private fun choose(): ListView {
        // After group_button the returned list holds GroupModel rows instead of VehicleModel rows.
        tap(R.id.live_map_select_vehicles)
        waitForScreen(Fragments.Select_Vehicles)
        return find(android.R.id.list)
    }

    private fun go(count: Int) {
        // Confirms the choice and waits for the map to redraw exactly count markers.
        tap(R.id.button_select_vehicles_go)
        waitForScreen(Fragments.Old_Live_Map)
        waitFor("chosen markers") { map().markers.size == count }
    }

    @Test
    fun theMapShowsOnlyTheVehiclesChosenBySearch() {
        liveMap()
        val list = choose()
        // Setting the query without submitting filters the adapter at once. The lower-case text
        // still keeps the matching driver, so matching ignores case for this data.
        find<SearchView>(R.id.standard_search_box).setQuery("cara", false)
        assertEquals(listOf("Cara Singh"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as VehicleModel).driver_name })
        go(1)
        assertEquals(setOf("Cara Singh"), shown())
    }

    @Test
    fun vehicleChoiceRulesGroupsSelectAllAndNone() {
        liveMap()
        // Driver groups first: the night shift alone shows Ben and Dev.
        var list = choose()
        tap(R.id.group_button)
        assertEquals(listOf("Day shift drivers", "Night shift drivers"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as GroupModel).name })
        click(list, 0)
        go(2)
        assertEquals(setOf("Ben Carter", "Dev Patel"), shown())
        // Vehicle groups: West Yorkshire vans are Ann and Ben.
        list = choose()
        tap(R.id.group_button)
        // This second tap switches the list from driver groups to vehicle groups before row 1 is
        // chosen.
        tap(R.id.select_vehicle_driver_id_vehicle_groups)
        click(list, 1)
        go(2)
        assertEquals(setOf("Ann Lee", "Ben Carter"), shown())
        // Select all never takes the private vehicle; none selected stays with its message.
        choose()
        // In this state the first select-all tap leaves nothing selected, as the alert after the
        // go tap shows.
        tap(R.id.button_select_vehicles_all)
        // go is not used here because the screen stays on the vehicle choice with an alert instead
        // of returning to the map.
        tap(R.id.button_select_vehicles_go)
        assertEquals(activity.getString(R.string.no_vehicle_selected), alert())
        // A second tap selects again. Four markers means one of the five vehicles is left out.
        tap(R.id.button_select_vehicles_all)
        go(4)
        assertEquals(northline.keys - "Eve Moss", shown())
    }

    @Test
    fun aNewUiCustomerWithoutFlutterKeepsTheTraditionalMapAfterChoosingVehicles() {
        // The second customer's map has two markers, and confirming the choice unchanged still
        // returns to the Old_Live_Map screen that go waits for.
        menu("Riverside Couriers")
        openLiveMap()
        waitForScreen(Fragments.Old_Live_Map)
        waitFor("markers") { map().markers.size == 2 }
        choose()
        go(2)
    }

    @Test
    fun theLiveMapFilterSearchesDriverGroupsAndShowsAllAgain() {
        liveMap()
        tap(R.id.live_map_filter)
        tap(R.id.filter_driver_groups)
        find<SearchView>(R.id.filter_search_view).setQuery("night", false)
        // filter_list_update applies the search text, after which shown holds only the two drivers
        // of the night group.
        tap(R.id.filter_list_update)
        waitFor("night shift") { shown() == setOf("Ben Carter", "Dev Patel") }
        tap(R.id.live_map_filter)
        // filter_all_vehicles brings back all five markers.
        tap(R.id.filter_all_vehicles)
        waitFor("whole fleet") { map().markers.size == 5 }
    }

    @Test
    fun streetViewOpensWhereTheSelectedVehicleIs() {
        liveMap()
        selectVehicle("Dev Patel")
        tap(R.id.live_map_street_view)
        waitForScreen(Fragments.Street_View)
        val street = activity.supportFragmentManager.findFragmentByTag(Fragments.Street_View.name) as BaseStreetViewFragment
        // The panorama's position must equal the selected vehicle's northline position exactly.
        waitFor("panorama") { street.streetView?.position == northline["Dev Patel"] }
    }

    @Test
    fun etaDrawsTheRouteToTheTypedPlaceWithItsDistance() {
        liveMap()
        selectVehicle("Ann Lee")
        tap(R.id.live_map_eta)
        waitForScreen(Fragments.ETA)
        find<EditText>(R.id.direction).setText("Sheffield yard")
        tap(R.id.button_ejtf_search)
        waitFor("distance") { find<TextView>(R.id.text_ejtf_distance).text.isNotEmpty() }
        // Leeds (53.8008, -1.5491) to Sheffield yard (53.3890, -1.4460): 46.3 km (28.8 miles, the user's unit), 46 minutes at 60 km/h.
        assertEquals("28.8", find<TextView>(R.id.text_ejtf_distance).text.toString())
        assertEquals("46", find<TextView>(R.id.text_ejtf_expected_time).text.toString())
        val eta = (activity.supportFragmentManager.findFragmentByTag(Fragments.ETA.name) as BaseMapFragment).mapView!!
        // The route is a single polyline, and the last marker added sits on the destination.
        assertEquals(1, eta.polylines.size)
        assertEquals(LatLng(53.389, -1.446), eta.markers.last().position)
    }

    @Test
    fun etaWithAnEmptyOrUnknownPlaceGetsTheCodesMessage() {
        liveMap()
        selectVehicle("Ann Lee")
        tap(R.id.live_map_eta)
        waitForScreen(Fragments.ETA)
        // With the direction field empty, the alert is read straight away without any wait.
        tap(R.id.button_ejtf_search)
        assertEquals(activity.getString(R.string.text_ejtf_direction_msg_2), alert())
        // Kept so the wait below can tell a new dialog apart by identity, since both dialogs show
        // the same text.
        val empty = ShadowAlertDialog.getLatestAlertDialog()
        find<EditText>(R.id.direction).setText("Atlantis")
        tap(R.id.button_ejtf_search)
        waitFor("not found") { ShadowAlertDialog.getLatestAlertDialog() !== empty }
        assertEquals(activity.getString(R.string.text_ejtf_direction_msg_2), alert())
    }

    @Test
    fun theFlutterMainMenuGetsTheSessionAndItsCallsReachTheApp() {
        login("depot.lead", "Depot456")
        // useFlutter is set after login but before the main menu, so the menu is the first screen
        // reached with it on.
        activity.useFlutter = true
        waitForScreen(Fragments.Main_Menu)
        // Two seconds of looper time let the outgoing channel messages be recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val messenger = (activity.application as KinesisApplication).flutterEngine.dartExecutor.binaryMessenger
        // Each recorded message has a MethodCall at index 1. associate maps method name to
        // arguments and keeps the last call when a name repeats.
        val sent = messenger.sent.associate { (it[1] as MethodCall).method to (it[1] as MethodCall).arguments }
        assertEquals("Token b92e4d3f0a", sent["didReceiveToken"])
        assertEquals("2002", sent["didReceiveCustomerID"])
        // A Close call on the token channel, made as if from Flutter, returns the app to the login
        // screen.
        messenger.invokeFromFlutter("radius.solutions.telematics/token", "Close", null)
        waitForScreen(Fragments.Login_Fragment)
    }

    @Test
    fun theFlutterLiveMapCallsReachEtaStreetViewAndTheDriversPhone() {
        menu("Riverside Couriers")
        activity.useFlutter = true
        // The menu's telematics answer just after login can be taken for the push token's (they share one call tag),
        // so the app is left and reopened on the menu, which asks again. The map opens once that answer has come.
        val quiet = { OKHTTPInstance.dispatcher.runningCallsCount() == 0 }
        // Quiet means no OkHttp call is running on the shared OKHTTPInstance dispatcher.
        waitFor("network quiet", quiet)
        controller.pause().resume()
        // The map opens only once the telematics list is filled and the network is quiet again.
        waitFor("menu telematics") { CoreVehicleDriverHelper.instance.GetCurrentTelematicsList().isNotEmpty() && quiet() }
        openLiveMap()
        waitForScreen(Fragments.Live_Map)
        // The channel calls below name vehicles only by serviceID, so the helper's vehicle list is
        // filled first.
        waitFor("positions") { CoreVehicleDriverHelper.instance.GetCurrentVehicleList().isNotEmpty() }
        val messenger = (activity.application as KinesisApplication).flutterEngine.dartExecutor.binaryMessenger
        // ETA for Gail Owen starts where fleet.json puts her vehicle.
        messenger.invokeFromFlutter("radius.solutions.telematics/livemap", "showETA", mapOf("serviceID" to "SV2002"))
        waitForScreen(Fragments.ETA)
        val eta = (activity.supportFragmentManager.findFragmentByTag(Fragments.ETA.name) as BaseMapFragment).mapView!!
        waitFor("start marker") { eta.markers.any { it.position == LatLng(53.79, -1.53) } }
        // Back returns to the Live_Map screen, not to Old_Live_Map.
        activity.onBackPressed()
        waitForScreen(Fragments.Live_Map)
        val finn = mapOf("serviceID" to "SV2001")
        messenger.invokeFromFlutter("radius.solutions.telematics/livemap", "callDriver", finn)
        // nextStartedActivity takes the dial intent off the queue, so it cannot be seen by a later
        // check.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action)
        messenger.invokeFromFlutter("radius.solutions.telematics/livemap", "showStreetView", finn)
        waitForScreen(Fragments.Street_View)
        val street = activity.supportFragmentManager.findFragmentByTag(Fragments.Street_View.name) as BaseStreetViewFragment
        waitFor("panorama") { street.streetView?.position == LatLng(53.81, -1.56) }
    }
}
