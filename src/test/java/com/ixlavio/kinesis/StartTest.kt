/*
 * Robolectric tests of the app's start-up and its Room database. The first test builds
 * KinesisActivity and checks that the splash fragment is current right after creation. It then
 * drives the lifecycle forward and waits for the login fragment, whose username, password and
 * login-button views must exist. The second test builds the database on the Robolectric
 * application, writes one row through each DAO and reads it back.
 */
package com.ixlavio.kinesis

import android.widget.TextView
import android.widget.EditText
import androidx.room.Room
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.database.KinesisDatabase
import com.ixlavio.kinesis.database.MIGRATION_5_6
import com.ixlavio.kinesis.database.entities.Customer
import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.database.entities.Setting
import com.ixlavio.kinesis.database.entities.Telematics
import com.ixlavio.kinesis.database.entities.Vehicle
import com.ixlavio.kinesis.views.activities.KinesisActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class StartTest : AppTest() {

    @Test
    fun startShowsTheSplashThenTheLoginScreenWithItsFields() {
        val controller = Robolectric.buildActivity(KinesisActivity::class.java).create()
        // Only create() has run at this point, so the check below sees the fragment chosen during
        // creation, before start and resume.
        activity = controller.get()
        assertEquals(Fragments.Splash_Fragment, activity.currentFragment)
        // The test waits for the login screen instead of asserting at once, because the switch
        // from splash happens after this call.
        controller.start().resume().visible()
        waitForScreen(Fragments.Login_Fragment)
        assertNotNull(find<EditText>(R.id.username))
        assertNotNull(find<EditText>(R.id.password))
        // The label is compared with the string resource, not a literal, so the test follows any
        // change to the text in resources.
        assertEquals(activity.getString(R.string.action_log_in), find<TextView>(R.id.login_button).text.toString())
    }

    @Test
    fun theDatabaseKeepsAndReturnsRowsThroughItsDaos() {
        // allowMainThreadQueries lets the DAO calls run on the test thread.
        // fallbackToDestructiveMigration has Room rebuild the schema instead of failing when it
        // has no migration path.
        val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), KinesisDatabase::class.java, "kinesisDB")
            .allowMainThreadQueries().addMigrations(MIGRATION_5_6).fallbackToDestructiveMigration().build()
        db.settingDao().insertSetting(Setting("Login", "Settings_String", setting_string = "fleet.manager"))
        // The lookup returns a nullable row. The !! turns a missing row into a test failure.
        assertEquals("fleet.manager", db.settingDao().retrieveSettingByKey("Login")!!.settingValue())
        db.customerDao().insertCustomers(arrayListOf(Customer("2001", "Northline Haulage")))
        assertEquals("Northline Haulage", db.customerDao().findCustomerByID("2001")!!.customer_name)
        db.vehicleDao().insertVehicle(Vehicle(7, service_id = "S7", lat = 53.8, lon = -1.5))
        assertEquals("S7", db.vehicleDao().findVehicleByID(7)!!.service_id)
        db.telematicsDao().insertTelematics(Telematics("11", "D1", "Ann Lee", "0700", "S7", "YX1", "CP1", "1"))
        // single() throws on an empty table and on more than one row, so this also checks that the
        // insert added exactly one row.
        assertEquals("Ann Lee", db.telematicsDao().getAllTelematics().single().driver_name)
        db.notificationDao().insertNotification(NotificationEntry(notificationId = "n1", alertType = 1))
        // The entry is stored with alertType 1 and read with getNotifications(1), so the expected
        // result is the one id n1.
        assertEquals(listOf("n1"), db.notificationDao().getNotifications(1).map { it.notificationId })
        db.close()
    }
}
