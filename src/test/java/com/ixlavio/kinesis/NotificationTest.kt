/*
 * Exercises notifications through the UI, from the main menu's unread total and the category
 * badges to the list's paging and column sorts, the map view of one notification, and a push
 * handled by FCMService. The @Before step clears the Firebase database root, so nothing an earlier
 * test stored there carries over. northline selects the first customer; depot.lead goes straight
 * to the main menu. openList goes from the menu's tile to a category's list and returns the badges
 * seen on the way. The push tests rebuild the activity from an intent, then reassign activity so
 * that later lookups use the new one.
 */
package com.ixlavio.kinesis

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.RemoteMessage
import com.ixlavio.kinesis.baseclasses.BaseMapFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.customcomponents.KinesisNotificationButton
import com.ixlavio.kinesis.database.entities.Customer
import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.services.FCMService
import com.ixlavio.kinesis.views.activities.KinesisActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NotificationTest : AppTest() {

    /**
     * Listed in the category menu's order, which is the order shownBadges reports.
     */
    private val badges = listOf(R.id.notification_badge_speeding, R.id.notification_badge_ooh, R.id.notification_badge_idling,
        R.id.notification_badge_geo, R.id.notification_badge_mileage, R.id.notification_badge_power)

    @Before
    fun forgetLastSeen() = FirebaseDatabase.getInstance().reference.setValue(null)

    /**
     * A view of the wanted type is returned without searching inside it, so a match nested in
     * another match is not collected.
     */
    private fun <T : View> all(v: View, type: Class<T>): List<T> = when {
        type.isInstance(v) -> listOf(type.cast(v)!!)
        v is ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it), type) }
        else -> emptyList()
    }

    /** The notification tile of the main menu on display. */
    private fun tile() = all(screenView(), KinesisNotificationButton::class.java).single()

    private fun list() = find<ListView>(android.R.id.list)

    private fun click(list: ListView, row: Int) = list.performItemClick(list.adapter.getView(row, null, list), row, 0)

    /** The notifications the list on display shows, in its order. */
    private fun rows() = list().let { l -> (0 until l.count - l.footerViewsCount).map { l.getItemAtPosition(it) as NotificationEntry } }

    private fun ids(entries: List<NotificationEntry>) = entries.map { it.notificationId }

    /** The category menu's badges (blank: hidden), speeding, out of hours, idling, geofence, mileage, power loss. */
    private fun shownBadges() = badges.map { find<TextView>(it).run { if (visibility == View.VISIBLE) text.toString() else "" } }

    /** Logs in as fleet.manager and chooses Northline Haulage (2001). */
    private fun northline() {
        login("fleet.manager", "Secret123")
        waitForScreen(Fragments.Select_Customer)
        waitFor("customers") { list().count > 1 }
        // Waits for more than one customer to be listed, then taps the row of customer 2001 by its
        // position.
        click(list(), (0 until list().count).first { (list().getItemAtPosition(it) as Customer).customer_id == "2001" })
        waitForScreen(Fragments.Main_Menu)
    }

    /** From the main menu, the category menu, then the list of one category (its tile's id); the badges it showed. */
    private fun openList(category: Int, rows: Int): List<String> {
        // The total badge shows once the totals have arrived, before the category menu is opened.
        waitFor("totals") { tile().badge.visibility == View.VISIBLE }
        tile().performClick()
        waitForScreen(Fragments.Notification_Menu)
        waitFor("badges") { shownBadges().any { it != "" } }
        // The badges are captured before opening the category, because viewing a category changes
        // its count.
        val seen = shownBadges()
        find<View>(category).performClick()
        waitForScreen(Fragments.NotificationList)
        waitFor("$rows rows") { rows().size == rows }
        return seen
    }

    @Test
    fun theNotificationTileShowsTheUnreadTotalOfItsCustomer() {
        northline()
        waitFor("badge") { tile().badge.visibility == View.VISIBLE }
        assertEquals("7", tile().badge.text.toString())
        // The totals the activity refreshes go to this tile, not to a later menu item's.
        assertSame(tile(), activity.notificationButton)
    }

    @Test
    fun theCategoriesShowTheirUnreadCountsAndAViewedOneCountsAsRead() {
        northline()
        // Speeding has 2 unread of its 3 rows. Power loss has none, so its badge is hidden.
        assertEquals(listOf("2", "2", "1", "1", "1", ""), openList(R.id.notification_menu_speeding, 3))
        activity.onBackPressed()
        waitForScreen(Fragments.Notification_Menu)
        // Back at the menu, only the viewed category's badge disappears.
        waitFor("speeding read, the others as they were") { shownBadges() == listOf("", "2", "1", "1", "1", "") }
    }

    @Test
    fun aCategoryListsItsNotificationsNewestFirstPageByPage() {
        login("depot.lead", "Depot456")
        waitForScreen(Fragments.Main_Menu)
        // The first page (20) leaves the end of the list in view, which asks for the next.
        openList(R.id.notification_menu_speeding, 22)
        // Newest first: 22 downTo 1 formatted "s%02d" gives s22 through s01. All 22 are shown only
        // if the second page loaded.
        assertEquals((22 downTo 1).map { "s%02d".format(it) }, ids(rows()))
        find<View>(R.id.speed_filter_speeding).performClick()
        // The speed column sorts ascending by speed.
        assertEquals(ids(rows().sortedBy { it.speed }), ids(rows()))
    }

    @Test
    fun eachColumnSortsTheListUpThenDown() {
        login("depot.lead", "Depot456")
        waitForScreen(Fragments.Main_Menu)
        openList(R.id.notification_menu_milage, 3)
        // Each column is tapped twice. The first tap must sort ascending by its key, the second
        // descending.
        for ((column, key) in listOf<Pair<Int, (NotificationEntry) -> Comparable<*>>>(
            R.id.registration_mileage to { it.vehicleRegistration }, R.id.name_filter_mileage to { it.driverName },
            R.id.date_filter_mileage to { it.dateTime }, R.id.mileage_filter_mileage to { it.odometerValue })) {
            find<View>(column).performClick()
            assertEquals(ids(rows().sortedWith(compareBy(key))), ids(rows()))
            find<View>(column).performClick()
            assertEquals(ids(rows().sortedWith(compareBy(key).reversed())), ids(rows()))
        }
    }

    @Test
    fun aNotificationWithoutAddressShowsOnTheMapWithTheNearestPlace() {
        login("depot.lead", "Depot456")
        waitForScreen(Fragments.Main_Menu)
        openList(R.id.notification_menu_speeding, 22)
        click(list(), 0)
        waitForScreen(Fragments.NotificationMap)
        waitFor("address") { find<TextView>(R.id.notification_location).text.isNotBlank() }
        assertEquals("45 Trafford Road, Manchester, M17 1DQ", find<TextView>(R.id.notification_location).text.toString())
        assertEquals("Kim Shaw - YO22 MNP", find<TextView>(R.id.notification_device).text.toString())
        // 79 in a 40 limit is over 50% above it.
        assertEquals(activity.getString(R.string.speeding_alert_title) + " > 50%", activity.findViewById<TextView>(R.id.nav_bar_text).text.toString())
        val map = (activity.supportFragmentManager.findFragmentByTag(Fragments.NotificationMap.name) as BaseMapFragment).mapView!!
        // The marker stands at the notification's latitude, within 0.01.
        assertEquals(53.47, map.markers.single().position.latitude, 0.01)
    }

    @Test
    fun aPushShowsASystemNotificationThatOpensItOnTheMap() {
        login("depot.lead", "Depot456")
        waitForScreen(Fragments.Main_Menu)
        val data = mapOf("gcm.n.e" to "1", "gcm.n.title" to "Power loss", "gcm.n.body" to "BD70 ZAB", "type" to "4",
            "notificationId" to "p01", "latitude" to "53.8018", "longitude" to "-1.758", "driverName" to "Jack Bell",
            "vehicleRegistration" to "BD70 ZAB", "time" to "2024-05-10 06:00:00", "createdAt" to "2024-05-10 06:00:00")
        // The service receives a RemoteMessage built from a bundle of strings, as FCM delivers
        // one.
        Robolectric.setupService(FCMService::class.java).onMessageReceived(RemoteMessage(Bundle().apply { data.forEach(::putString) }))
        val manager = activity.getSystemService(NotificationManager::class.java)
        val posted = shadowOf(manager).allNotifications.single()
        // Exactly one notification is posted, and the only channel that exists is the one it used.
        assertEquals(listOf(posted.channelId), manager.notificationChannels.map { it.id })
        // Rebuilding the activity with the notification's saved content intent reproduces a tap on
        // it.
        activity = Robolectric.buildActivity(KinesisActivity::class.java, shadowOf(posted.contentIntent).savedIntent).setup().get()
        waitForScreen(Fragments.NotificationMap)
        waitFor("address") { find<TextView>(R.id.notification_location).text.isNotBlank() }
        assertEquals("7 Canal Road, Bradford, BD1 4SJ", find<TextView>(R.id.notification_location).text.toString())
        assertEquals("Jack Bell - BD70 ZAB", find<TextView>(R.id.notification_device).text.toString())
    }

    @Test
    fun anOpenedPushIsMarkedReadOnTheServerWhenTheCategoriesShowAgain() {
        login("depot.lead", "Depot456")
        waitForScreen(Fragments.Main_Menu)
        waitFor("totals") { tile().badge.visibility == View.VISIBLE }
        val unread = tile().badge.text.toString().toInt()
        // An intent carrying the push's type, id and creation time opens the notification
        // directly, without a system notification.
        val push = Intent().putExtra("type", "4").putExtra("notificationId", "p01").putExtra("createdAt", "2024-05-10 06:00:00")
        activity = Robolectric.buildActivity(KinesisActivity::class.java, push).setup().get()
        waitForScreen(Fragments.NotificationMap)
        val crumbs = activity.findViewById<ViewGroup>(R.id.breadcrumb_menu)
        (0 until crumbs.childCount).map(crumbs::getChildAt)
            .first { all(it, TextView::class.java)[0].text.endsWith(activity.getString(R.string.notification_menu_title)) }.performClick()
        waitForScreen(Fragments.Notification_Menu)
        // Returning to the categories marks the opened push confirmed in the local database.
        waitFor("p01 confirmed") { KinesisActivity.database!!.notificationDao().findNotificationByID("p01")!!.isConfirmed }
        activity.onBackPressed()
        waitForScreen(Fragments.Main_Menu)
        // After that, the main menu's total is one lower than before the push was opened.
        waitFor("total less p01") { tile().badge.text == "${unread - 1}" }
    }
}
