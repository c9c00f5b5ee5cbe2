/*
 * Drives the login flow and the main menu end to end against the backend that AppTest starts. Each
 * test begins a new app run through login, menu or start, steps the UI, and polls with waitFor
 * until the expected screen or state appears. It then checks the stored settings, the user table,
 * the URL token, the started intents and the dialogs. The private helpers walk the current
 * screen's view tree for KinesisMenuButton tiles, read the latest alert's message and list the
 * customers offered. This lets tests find tiles by their localized title instead of by id.
 */
package com.ixlavio.kinesis

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.JsonObject
import com.ixlavio.kinesis.baseclasses.BaseMapFragment
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.database.entities.Customer
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.views.activities.KinesisActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class AccountTest : AppTest() {

    /**
     * A getter, so each use reads SettingHelper.instance at that moment rather than a value
     * captured when the test object was built.
     */
    private val settings get() = SettingHelper.instance

    /**
     * Depth-first walk. A KinesisMenuButton is returned whole without looking inside it, a
     * ViewGroup yields its children's tiles in child order, and any other view yields none. With
     * no argument it starts at the screen on display, so the result follows layout order, which
     * the locked-tiles test relies on.
     */
    private fun tiles(v: View = screenView()): List<KinesisMenuButton> = when (v) {
        is KinesisMenuButton -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { tiles(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Matches the shown label against the localized string. first throws when no tile carries it,
     * so a missing tile fails the test instead of clicking nothing.
     */
    private fun tile(title: Int) = tiles().first { it.buttonText.text == activity.getString(title) }

    /**
     * Null when no dialog has been shown or the latest one has no message. Only the most recent
     * dialog is read, so earlier alerts are invisible here.
     */
    private fun alert(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    /**
     * Casts each adapter item to Customer and keeps the adapter's order, so the expected name
     * lists must match that order.
     */
    private fun names(list: ListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as Customer).customer_name }

    /**
     * Unlike AppTest.login, this submits on the screen already shown without starting a new
     * activity. That lets a test first change the server or store a push token.
     */
    private fun enter(user: String, password: String) {
        find<EditText>(R.id.username).setText(user)
        find<EditText>(R.id.password).setText(password)
        find<View>(R.id.login_button).performClick()
    }

    /**
     * Also waits for at least one tile, so tile() lookups that follow run on a populated menu
     * rather than an empty view tree.
     */
    private fun menu(user: String, password: String) {
        login(user, password)
        waitForScreen(Fragments.Main_Menu)
        waitFor("tiles") { tiles().isNotEmpty() }
    }

    /**
     * Both counts are needed. The adapter count shows the two customers arrived, and the child
     * count shows two rows were laid out, which performItemClick on this list uses to find the
     * clicked row.
     */
    private fun customers(): ListView {
        waitForScreen(Fragments.Select_Customer)
        val list = find<ListView>(android.R.id.list)
        waitFor("customers") { list.adapter?.count == 2 && list.childCount == 2 }
        return list
    }

    @Test
    fun loginWithOneCustomerStoresTheUserAndGoesStraightToTheMainMenu() {
        menu("depot.lead", "Depot456")
        // The request token carries a "Token " prefix, while the stored user row below keeps the
        // bare value.
        assertEquals("Token b92e4d3f0a", URLConstructor.constructor.userToken)
        // With one customer the login lands on the menu, and Single_Customer is stored as the
        // string "true".
        assertEquals(listOf("102", "Sam", "2002", "true"),
            listOf(SettingsKeys.User_ID, SettingsKeys.First_Name, SettingsKeys.Customer_ID, SettingsKeys.Single_Customer)
                .map { settings.readString(it) })
        assertEquals("01632 960101", settings.readString(SettingsKeys.Customer_Services_Phone_Display))
        // single() fails unless exactly one current user row exists, so a duplicate row fails the
        // test here.
        val user = KinesisActivity.database!!.userDao().getCurrentUserList().single()
        assertEquals(listOf("b92e4d3f0a", "2002"), listOf(user.token, user.default_customer))
    }

    @Test
    fun anEmptyFieldOrAWrongPasswordGetsTheCodesMessage() {
        // A password of one space draws the same message as a wrong password.
        login("depot.lead", " ")
        val message = activity.getString(R.string.error_username_password_incorrect)
        assertEquals(message, alert())
        // Kept so the wait below can tell the second dialog apart by identity, since both dialogs
        // carry the same text.
        val empty = ShadowAlertDialog.getLatestAlertDialog()
        find<EditText>(R.id.password).setText("Depot457")
        find<View>(R.id.login_button).performClick()
        // Reference comparison, because the message text alone cannot show that the wrong-password
        // answer has arrived.
        waitFor("refusal") { ShadowAlertDialog.getLatestAlertDialog() !== empty }
        assertEquals(message, alert())
        assertEquals(Fragments.Login_Fragment, activity.currentFragment)
        // After the refusal the app stays on the login screen, and the button shows the log-in
        // label again.
        assertEquals(activity.getString(R.string.action_log_in), find<TextView>(R.id.login_button).text.toString())
    }

    @Test
    fun theSavedLoginLogsInAgainAtTheSplashScreen() {
        menu("depot.lead", "Depot456")
        // A second activity, with no login performed: the saved login must carry it past the
        // splash screen to the menu.
        activity = Robolectric.buildActivity(KinesisActivity::class.java).setup().get()
        // Every screen seen while polling is recorded, because checking only the final screen
        // could not show that the login screen was skipped.
        val seen = HashSet<Fragments>()
        waitFor("main menu") { seen.add(activity.currentFragment); activity.currentFragment == Fragments.Main_Menu }
        assertFalse(seen.contains(Fragments.Login_Fragment))
        assertEquals("Token b92e4d3f0a", URLConstructor.constructor.userToken)
    }

    @Test
    fun aUserWithSeveralCustomersChoosesOne() {
        login("fleet.manager", "Secret123")
        val list = customers()
        assertEquals(listOf("Northline Haulage", "Riverside Couriers"), names(list))
        // Index 1 is the second name listed, so the settings take that customer's id and name, and
        // Single_Customer becomes "false".
        shadowOf(list).performItemClick(1)
        waitForScreen(Fragments.Main_Menu)
        assertEquals(listOf("2002", "Riverside Couriers", "false"),
            listOf(SettingsKeys.Customer_ID, SettingsKeys.Customer_Name, SettingsKeys.Single_Customer).map { settings.readString(it) })
    }

    @Test
    fun backFromTheMainMenuLogsOutAndTheLoginScreenClearsTheStoredData() {
        menu("depot.lead", "Depot456")
        // On the main menu the left nav button logs out.
        activity.findViewById<View>(R.id.left_nav_button).performClick()
        waitForScreen(Fragments.Login_Fragment)
        // The login flag and the user rows are cleared, yet the username field still holds the
        // last user's name.
        assertFalse(settings.readBoolean(SettingsKeys.Logged_In))
        assertTrue(KinesisActivity.database!!.userDao().getCurrentUserList().isEmpty())
        assertEquals("depot.lead", find<EditText>(R.id.username).text.toString())
    }

    @Test
    fun theLoginScreenOpensTheResetPasswordLinkAndTheGdprPage() {
        start()
        waitForScreen(Fragments.Login_Fragment)
        // The reset link is reached through the login screen's menu button.
        find<View>(R.id.menu_button_login).performClick()
        find<View>(R.id.button_reset_password).performClick()
        // The reset link leaves the app as an ACTION_VIEW intent, while the GDPR page below loads
        // in an in-app WebView.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(activity.getString(R.string.reset_password_url), intent.dataString)
        find<View>(R.id.gdpr_button).performClick()
        waitForScreen(Fragments.GDPR_Fragment)
        assertEquals(activity.getString(R.string.gdpr_url), shadowOf(find<WebView>(R.id.gdpr_view)).lastLoadedUrl)
    }

    @Test
    fun theServerChosenFromTheLoginScreenAnswersTheLogin() {
        // Built directly instead of through start(), so the server is not set for the test and
        // must be chosen on the server screen.
        activity = Robolectric.buildActivity(KinesisActivity::class.java).setup().get()
        waitForScreen(Fragments.Login_Fragment)
        // The logo opens the server screen, whose field defaults to the live server string.
        find<View>(R.id.logo_button).performClick()
        waitForScreen(Fragments.Server_Fragment)
        val server = find<EditText>(R.id.freetext_server)
        assertEquals(activity.getString(R.string.server_live), server.text.toString())
        server.setText(backend.address())
        find<View>(R.id.button_update_server).performClick()
        waitForScreen(Fragments.Login_Fragment)
        enter("depot.lead", "Depot456")
        waitForScreen(Fragments.Main_Menu)
        // The typed address is kept in the Server setting and answers the login.
        assertEquals(backend.address(), settings.readString(SettingsKeys.Server))
    }

    @Test
    fun eachOpenTileOfTheMainMenuOpensItsArea() {
        // The fleet.manager user's first customer has every tile unlocked, unlike the depot.lead
        // user's menu.
        login("fleet.manager", "Secret123")
        shadowOf(customers()).performItemClick(0)
        waitForScreen(Fragments.Main_Menu)
        // Ten tiles are expected, while nine titles are mapped below, so one tile is not opened by
        // this loop.
        waitFor("tiles") { tiles().size == 10 }
        assertTrue(tiles().none { it.isLocked })
        mapOf(
            R.string.live_map_title to Fragments.Old_Live_Map,
            R.string.journey_history_title to Fragments.Journey_History_Sort_Picker_Fragment,
            R.string.wrd_text_vehicle_performance to Fragments.Vehicle_Performance_Sort_Picker_Fragment,
            R.string.wrd_text_driver_performance to Fragments.Driver_Performance_Search_Type_Picker,
            R.string.notification_menu_title to Fragments.Notification_Menu,
            R.string.wrd_speeding to Fragments.Speeding_Search_Type_Picker,
            R.string.invoice_title to Fragments.Invoice_Tiles,
            R.string.contact_us to Fragments.Contact_Us_Menu,
            R.string.device_scanner to Fragments.Barcode_Fragment
        ).forEach { (title, screen) ->
            tile(title).performClick()
            waitForScreen(screen)
            // After each back press the loop waits for all ten tiles again before tile() looks up
            // the next title.
            activity.onBackPressed()
            waitForScreen(Fragments.Main_Menu)
            waitFor("tiles") { tiles().size == 10 }
        }
    }

    @Test
    fun tilesLockedByPermissionShowTheLockAndOpenNothing() {
        menu("depot.lead", "Depot456")
        val locked = listOf(activity.getString(R.string.journey_history_title), activity.getString(R.string.wrd_text_driver_performance))
        // tiles() keeps layout order, so the two locked titles must appear in this order.
        assertEquals(locked, tiles().filter { it.isLocked }.map { it.buttonText.text.toString() })
        assertEquals(View.VISIBLE, tile(R.string.journey_history_title).lock.visibility)
        tile(R.string.journey_history_title).performClick()
        // Idles the looper once so any navigation from the click would run before the screen is
        // checked.
        waitFor { true }
        assertEquals(Fragments.Main_Menu, activity.currentFragment)
    }

    @Test
    fun liveMapOptionsAreSavedAndDrawTheLiveMap() {
        menu("depot.lead", "Depot456")
        tile(R.string.live_map_title).performClick()
        waitForScreen(Fragments.Old_Live_Map)
        find<View>(R.id.live_map_options).performClick()
        waitForScreen(Fragments.Live_Map_Options)
        // Each checkbox writes its setting at once. After these two clicks the test expects map
        // type 4 and traffic on.
        find<CheckBox>(R.id.checkbox_of_22).performClick()
        find<CheckBox>(R.id.checkbox_of_31).performClick()
        assertEquals(4, settings.readInt(SettingsKeys.Map_Type))
        assertTrue(settings.readBoolean(SettingsKeys.Show_Traffic))
        activity.onBackPressed()
        waitForScreen(Fragments.Old_Live_Map)
        // A lambda, so each poll fetches the fragment and its mapView anew. mapView may still be
        // null on early polls, which the null-safe check allows.
        val map = { (activity.supportFragmentManager.findFragmentByTag(Fragments.Old_Live_Map.name) as BaseMapFragment).mapView }
        waitFor("map options") { map()?.mapType == 4 && map()!!.trafficEnabled }
    }

    @Test
    fun thePushTokenIsSentOnceAndWrittenToTheRealtimeDatabase() {
        start()
        waitForScreen(Fragments.Login_Fragment)
        // Stored before logging in, so the login can send it. Update_Token reading false
        // afterwards shows the send was recorded.
        settings.writeString(SettingsKeys.Push_Token, "fcm-7Qx2")
        enter("depot.lead", "Depot456")
        waitForScreen(Fragments.Main_Menu)
        val data = backend.data
        // Filters the backend's kept push_tokens records for this token. single() below then fails
        // if the token was sent more than once.
        val kept = { data.getAsJsonArray("push_tokens").map { it.asJsonObject }.filter { it["push_token"].asString == "fcm-7Qx2" } }
        waitFor("token sent") { kept().isNotEmpty() }
        assertEquals(listOf("102", "2002", activity.packageName), kept().single().let { k -> listOf("user_id", "customer", "bundle_id").map { k[it].asString } })
        assertFalse(settings.readBoolean(SettingsKeys.Update_Token))
        var tokens: Any? = null
        // Read once under date/token. onCancelled leaves tokens null, so a refused read ends in
        // the waitFor timeout.
        FirebaseDatabase.getInstance().reference.child("date/token").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { tokens = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        waitFor("realtime database") { tokens != null }
        assertTrue((tokens as Map<*, *>).containsValue("fcm-7Qx2"))
    }

    @Test
    fun callCustomerServicesDialsTheCustomersNumber() {
        menu("depot.lead", "Depot456")
        // Sets the activity's usesNewContact field by reflection before the tile is tapped, so the
        // contact menu shows the call button.
        KinesisActivity::class.java.getDeclaredField("usesNewContact").apply { isAccessible = true }.setBoolean(activity, true)
        tile(R.string.contact_us).performClick()
        waitForScreen(Fragments.Contact_Us_Menu)
        waitFor("call button") { screenView().findViewById<View>(R.id.csbutton) != null }
        val call = find<TextView>(R.id.csbutton)
        assertEquals("01632 960101", call.text.toString())
        call.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        // The shown number is dialled with "+44" in place of its leading 0.
        assertEquals("tel:+441632 960101", intent.dataString)
    }

    @Test
    fun aRefusedTokenGoesBackToTheLoginScreen() {
        login("fleet.manager", "Secret123")
        val list = customers()
        // Swapped after the customers have loaded, so the request made when a customer is picked
        // carries a token the backend refuses. That returns the app to the login screen with the
        // session-expired alert.
        URLConstructor.constructor.userToken = "Token expired"
        shadowOf(list).performItemClick(1)
        waitForScreen(Fragments.Login_Fragment)
        assertEquals(activity.getString(R.string.session_expired), alert())
    }
}
