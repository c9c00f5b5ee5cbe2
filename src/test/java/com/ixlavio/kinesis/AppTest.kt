package com.ixlavio.kinesis

import android.os.Looper
import android.view.View
import android.widget.EditText
import backend.Backend
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.views.activities.KinesisActivity
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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

    lateinit var activity: KinesisActivity

    fun start(): KinesisActivity {
        activity = Robolectric.buildActivity(KinesisActivity::class.java).setup().get()
        URLConstructor.constructor.updateServer(backend.address())
        return activity
    }

    /** Runs the main looper (and lets the network threads work) until the condition holds. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        repeat(300) {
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
