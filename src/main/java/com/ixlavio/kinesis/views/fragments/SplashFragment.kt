/*
 * Runs the splash screen: it inflates the splash layout, shows the logo, the Lottie animation and
 * the app version, then plays a logo animation. When that animation ends, logIn either attempts a
 * login with credentials saved in settings or navigates to the login fragment. Login therefore
 * waits for the logo animation, and it never starts if the logo view is missing. A boolean
 * resource can switch the Lottie spinner off entirely.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseLoginFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.LoginHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper

/**
 * Handles setting splash screen animation and log in attempt (a staged process)
 */
class SplashFragment : BaseLoginFragment() {
    //Views
    private var logoView: ImageView? = null
    private var animationView: LottieAnimationView? = null
    var auth: String = ""


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        //Initial view inflation from XML
        val v = inflater.inflate(R.layout.fragment_splash, container, false)
        logoView = v?.findViewById(R.id.splash_screen_logo)
        // The non-null cast requires the layout to contain splash_view as a LottieAnimationView.
        animationView = v?.findViewById<View>(R.id.splash_view) as LottieAnimationView

        logoView?.fsShow()//Show logo
        animationView?.fsShow()//Show animation


        // Folder in the app's assets that the Lottie animation loads its referenced images from.
        animationView?.setImageAssetsFolder("images/velsplash/")

        val version = v.findViewById<TextView>(R.id.version)
        version.fsShow()
        version.text = getVersionInfo()

        // Runs after logoView is assigned, because the animation is started on that view and its
        // end triggers the login.
        CreateLogoAnimation()

        // A per-configuration resource decides whether the spinner shows; when it is false the
        // Lottie view is stopped and removed from layout.
        if (!resources.getBoolean(R.bool.shows_splash_spinner)) {
            animationView?.cancelAnimation()
            animationView?.visibility = View.GONE
        }

        return v
    }

    //Log in attempt
    fun logIn() {
        //If saved in memory
        val usernameToUse = SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Login)
        val passwordToUse = SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Pass)
        // All three must hold: the logged-in flag, plus a username and password that are not
        // blank. A whitespace-only value counts as blank and sends the user to the login screen.
        if (SettingHelper.getInstance().readBoolean(SettingsConstants.SettingsKeys.Logged_In) && !usernameToUse.isBlank() && !passwordToUse.isBlank()) {
            // The auth value is built from the saved credentials and kept in the public field
            // before the attempt starts.
            auth = LoginHelper().auth(username = usernameToUse, password = passwordToUse)
            AttemptLogin(auth)
            stopSpinner()

        } else {
            NavigateTo(Fragments.Login_Fragment)
        }
    }


    /**
     * Starts the animation of the logo, attempting to log in once it ends.
     */
    fun CreateLogoAnimation() {
        logoView?.visibility = View.VISIBLE //Ensure logo is visible
        val loadAnimation = AnimationUtils.loadAnimation(context, R.anim.logo)// Load anim from resource file
        loadAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            // logIn runs only here, so the login starts once the full logo animation has played.
            override fun onAnimationEnd(animation: Animation) {
                logIn()
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        // If logoView is null, no animation starts and logIn is never reached.
        logoView?.startAnimation(loadAnimation) //Start anim load
    }

    /**
     * Gets the App's Version info for display
     * @return the current app's version info from AppInfo
     */
    fun getVersionInfo(): String {
        val activity = activity
        // For example, versionName "2.3" gives "Version:2.3". With no activity the result is just
        // "Version:", and a lookup failure gives "Version:Unknown".
        var version = "Version:"

        if (activity != null) {
            try {
                val context = activity.applicationContext
                val manager = context.packageManager
                val info = manager.getPackageInfo(context.packageName, 0)
                version += info.versionName
            } catch (e: Exception) {
                version += "Unknown"
            }

        }
        return version
    }


    companion object {
        /**
         * The ordinal is stored under "index" alongside fragmentID.
         */
        fun newInstance(index: Fragments): SplashFragment {
            val f = SplashFragment()
            // Supply index input as an argument.

            f.fragmentID = index
            val args = Bundle()
            args.putInt("index", index.ordinal)
            f.arguments = args

            return f
        }
    }

}
