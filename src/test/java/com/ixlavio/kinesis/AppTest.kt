package com.ixlavio.kinesis

import android.os.Looper
import android.view.View
import android.widget.EditText
import backend.Backend
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.helperclasses.ContactHelper
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.DriverPerformanceHelper
import com.ixlavio.kinesis.helperclasses.InvoiceHelper
import com.ixlavio.kinesis.helperclasses.JourneyHistoryHelper
import com.ixlavio.kinesis.helperclasses.NotificationHelper
import com.ixlavio.kinesis.helperclasses.VehiclePerformanceHelper
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.views.activities.KinesisActivity
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.lang.reflect.Modifier
import java.time.Duration

/**
 * Runs the app from its start (the launcher activity) against the backend replacement, which is
 * started once on a free port and chosen as the app's server.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val backend: Backend by lazy { Backend.start(0) }
    }

    lateinit var controller: ActivityController<KinesisActivity>
    lateinit var activity: KinesisActivity

    /** Each test is a new run of the app: the helpers' shared state and the database start afresh, as in a new process. */
    @Before
    fun freshHelpers() {
        KinesisActivity.database = null
        listOf(CoreVehicleDriverHelper.instance, DriverPerformanceHelper.instance, JourneyHistoryHelper.instance,
            VehiclePerformanceHelper.instance, VideoHelper.instance, NotificationHelper.instance, InvoiceHelper.instance,
            ContactHelper.getInstance()).forEach { helper ->
            val fresh = helper.javaClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            helper.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
                .forEach { it.isAccessible = true; it.set(helper, it.get(fresh)) }
        }
    }

    fun start(): KinesisActivity {
        controller = Robolectric.buildActivity(KinesisActivity::class.java).setup()
        activity = controller.get()
        URLConstructor.constructor.updateServer(backend.address())
        return activity
    }

    /** Runs the main looper (and lets the network threads work) until the condition holds. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("Timed out waiting for $what; screen is ${activity.currentFragment}")
    }

    fun waitForScreen(screen: Fragments) = waitFor(screen.name) { activity.currentFragment == screen }

    /** The view of the screen on display. */
    fun screenView(): View =
        activity.supportFragmentManager.findFragmentByTag(activity.currentFragment.name)!!.requireView()

    fun <T : View> find(id: Int): T = screenView().findViewById<T>(id)!!

    /** Logs in through the login screen, from the start. */
    fun login(user: String, password: String) {
        start()
        waitForScreen(Fragments.Login_Fragment)
        find<EditText>(R.id.username).setText(user)
        find<EditText>(R.id.password).setText(password)
        find<View>(R.id.login_button).performClick()
    }
}
