/*
 * Hosts every screen of the app as a fragment in one container and moves between them by Fragments
 * value. NavigateToFragment finds or builds the fragment for a screen and commits it to
 * R.id.content. SortNavigationPath then updates currentPath, the ordered list behind the numbered
 * breadcrumb menu and behind back navigation, where onLeftPressed steps to the second-to-last
 * entry. SetNavigation sets the nav bar buttons, and AddTitle writes the title into the last
 * currentPath entry. When useFlutter is on, the main menu is a Flutter fragment whose engine is
 * keyed by customer ID; setupFlutter, scheduled two seconds after that screen opens, sends session
 * values over a method channel and handles calls coming back. onCreate also opens the shared Room
 * database, tracks the push token and sends a launch intent that has extras to the notification
 * screens.
 */
package com.ixlavio.kinesis.views.activities

import BaseClasses.BaseActivity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.room.Room
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.application.FLUTTER_ENGINE_NAME
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.common.RealtimeDatabaseHelper
import com.ixlavio.kinesis.common.RealtimeDatabaseObservor
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.customcomponents.KinesisNotificationButton
import com.ixlavio.kinesis.database.KinesisDatabase
import com.ixlavio.kinesis.database.MIGRATION_5_6
import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.extensions.fsHide
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.EventVideo
import com.ixlavio.kinesis.helperclasses.NotificationHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.helpermethods.createNotificationFrom
import com.ixlavio.kinesis.helpermethods.getPostJSONString
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.individual.FragmentModel
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import com.ixlavio.kinesis.views.fragments.BarcodeQRFragment
import com.ixlavio.kinesis.views.fragments.ContactMenuFragment
import com.ixlavio.kinesis.views.fragments.ContactUsFragment
import com.ixlavio.kinesis.views.fragments.Dashcam.DashcamDatePickerFragment
import com.ixlavio.kinesis.views.fragments.Dashcam.DashcamDriverSelectorFragment
import com.ixlavio.kinesis.views.fragments.Dashcam.DashcamHistoryFragment
import com.ixlavio.kinesis.views.fragments.Dashcam.DashcamMapFragment
import com.ixlavio.kinesis.views.fragments.Dashcam.DashcamSelectGroupFragment
import com.ixlavio.kinesis.views.fragments.Dashcam.DashcamSelectIndividualsFragment
import com.ixlavio.kinesis.views.fragments.Dashcam.DashcamTelematicsPickerFragment
import com.ixlavio.kinesis.views.fragments.Dashcam.DashcamTileFragment
import com.ixlavio.kinesis.views.fragments.Dashcam.DashcamTypePickerFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceBreakdownFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceDatePickerFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceDriverSelectorFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceEventItemSelectorFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceEventMapFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceEventSelectorFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceEventStreetViewFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceGraphFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceIdlingItemSelectorFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceSelectGroupFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceSelectIndividualsFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceSpeedExcessSelectorFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceSpeedItemSelectorFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceSpeedingSelectorFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceSummaryFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceTypePickerFragment
import com.ixlavio.kinesis.views.fragments.ETAFragment
import com.ixlavio.kinesis.views.fragments.GDPRFragment
import com.ixlavio.kinesis.views.fragments.JourneyHistoryDatePickerFragment
import com.ixlavio.kinesis.views.fragments.JourneyHistoryDriverSelectorFragment
import com.ixlavio.kinesis.views.fragments.JourneyHistoryFragment
import com.ixlavio.kinesis.views.fragments.JourneyHistoryFullMapFragment
import com.ixlavio.kinesis.views.fragments.JourneyHistoryMapFragment
import com.ixlavio.kinesis.views.fragments.JourneyHistorySelectGroupFragment
import com.ixlavio.kinesis.views.fragments.JourneyHistorySelectIndividualsFragment
import com.ixlavio.kinesis.views.fragments.JourneyHistoryTelematicsPickerFragment
import com.ixlavio.kinesis.views.fragments.LoginFragment
import com.ixlavio.kinesis.views.fragments.MainMenuFragment
import com.ixlavio.kinesis.views.fragments.MarketingFragment
import com.ixlavio.kinesis.views.fragments.NewContactUsFragment
import com.ixlavio.kinesis.views.fragments.NoFragment
import com.ixlavio.kinesis.views.fragments.NotificationMapFragment
import com.ixlavio.kinesis.views.fragments.NotificationMenuFragment
import com.ixlavio.kinesis.views.fragments.OnboardingFragment
import com.ixlavio.kinesis.views.fragments.OptionsFragment
import com.ixlavio.kinesis.views.fragments.SelectCustomerListFragment
import com.ixlavio.kinesis.views.fragments.SelectNotificationFragment
import com.ixlavio.kinesis.views.fragments.SelectVehicleListFragment
import com.ixlavio.kinesis.views.fragments.ServerFragment
import com.ixlavio.kinesis.views.fragments.SpeedBreakdownFragment
import com.ixlavio.kinesis.views.fragments.SpeedDatePickerFragment
import com.ixlavio.kinesis.views.fragments.SpeedDriverSelectorFragment
import com.ixlavio.kinesis.views.fragments.SpeedSelectGroupFragment
import com.ixlavio.kinesis.views.fragments.SpeedSelectIndividualsFragment
import com.ixlavio.kinesis.views.fragments.SpeedTypePickerFragment
import com.ixlavio.kinesis.views.fragments.SpeedingGraphFragment
import com.ixlavio.kinesis.views.fragments.SplashFragment
import com.ixlavio.kinesis.views.fragments.StreetViewFragment
import com.ixlavio.kinesis.views.fragments.TraditionalLiveMapFragment
import com.ixlavio.kinesis.views.fragments.flutter.LiveMapFlutterFragment
import com.ixlavio.kinesis.views.fragments.TraditionalStreetViewFragment
import com.ixlavio.kinesis.views.fragments.VehiclePerformanceDatePickerFragment
import com.ixlavio.kinesis.views.fragments.VehiclePerformanceDetailFragment
import com.ixlavio.kinesis.views.fragments.VehiclePerformanceFragment
import com.ixlavio.kinesis.views.fragments.VehiclePerformanceSelectGroupFragment
import com.ixlavio.kinesis.views.fragments.VehiclePerformanceSelectTypeFragment
import com.ixlavio.kinesis.views.fragments.VehiclePerformanceSelectVehiclesFragment
import com.ixlavio.kinesis.views.fragments.invoices.InvoiceDatePickerFragment
import com.ixlavio.kinesis.views.fragments.invoices.InvoiceListFragment
import com.ixlavio.kinesis.views.fragments.invoices.InvoicePickerFragment
import com.ixlavio.kinesis.views.fragments.invoices.InvoiceSearchByFragment
import com.ixlavio.kinesis.views.fragments.invoices.InvoiceSearchFragment
import com.ixlavio.kinesis.views.fragments.invoices.InvoiceTileFragment
import com.ixlavio.kinesis.views.fragments.invoices.ShowPDFFragment
import dev.flutter.example.StreetViewFactory
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.UnsupportedEncodingException
import java.security.KeyStore
import javax.crypto.KeyGenerator

/**
 * Also a RealtimeDatabaseObservor: refreshTotals is its callback, and setNotificationRead and
 * addLog forward to realtimeDatabaseHelper, which is not assigned anywhere in this class.
 */
class KinesisActivity : BaseActivity(), RealtimeDatabaseObservor {

    /**
     * Covers the nav bar title. NavigateToFragment makes it visible at the start of every
     * navigation, and SetNavigation hides it again unless the screen is in the title list declared
     * below, so the old title never shows over a new screen before that screen sets its
     * navigation.
     */
    lateinit var mask: View

    /**
     * Compared in onCreate with the stored Whats_New_Version, which defaults to 0. Only a stored
     * value lower than this one makes onCreate store this value and clear Seen_Updated_Whats_New.
     * Example: stored 2 and a value of 3 here writes 3 and clears the flag; a stored value equal
     * or higher changes nothing.
     */
    private var WHATSNEWVERSION = 0

    companion object {
        /**
         * Shared through the companion, so other classes reach the database opened by the first
         * onCreate. Later onCreate calls reuse the same instance.
         */
        var database: KinesisDatabase? = null
    }

    /**
     * Parent layout of both loading indicators; startSpinner and stopSpinner toggle this layout's
     * visibility, not the indicator views inside it.
     */
    private var animationLayout: LinearLayout? = null
    private var navBar: LinearLayout? = null
    /**
     * Only one of this view and progressView is visible, chosen once by CreateLottieAnimation from
     * R.bool.shows_custom_progress.
     */
    private var spinnerView: LottieAnimationView? = null
    private var progressView: ProgressBar? = null
    private var leftNavBarButton: RelativeLayout? = null
    private var leftNavBarImage: ImageView? = null
    private var leftNavBarText: TextView? = null
    private var rightNavBarImage: ImageView? = null
    private var rightNavBarText: TextView? = null
    private var rightNavBarButton: RelativeLayout? = null
    /**
     * Receives the current title from AddTitle(String).
     */
    private var navBarText: TextView? = null
    /**
     * Visible only while at least one crumb row exists. Its image flips between the down and up
     * arrows as the breadcrumb menu closes and opens.
     */
    private var breadcrumbArrow: ImageView? = null
    /**
     * Holds one inflated row per shown crumb. SortNavigationPath and
     * fakeNavigationPathToNotificationMap clear and rebuild it, and OpenBreadcrumbMenu and
     * CloseBreadcrumbMenu show and hide it.
     */
    private var breadcrumbMenu: LinearLayout? = null
    /**
     * SetNavigation hides this badge on each call.
     */
    private var badge: TextView? = null
    /**
     * Not assigned in this class; when set, refreshTotals passes the realtime node totals to it.
     */
    var notificationButton: KinesisNotificationButton? = null
    var realtimeDatabaseHelper: RealtimeDatabaseHelper? = null

    /**
     * Screen last passed to NavigateToFragment. It is assigned only after the transaction, so
     * during NavigateToFragment it still names the screen being left. The same-screen check and
     * the Select_Customer cleanup rely on that.
     */
    var currentFragment: Fragments = Fragments.No_Fragment
    /**
     * Screens that never get a crumb row. ExcludeBreadcrumbs fills it during onCreate. These
     * screens can still sit in currentPath, so going back still reaches them.
     */
    val noBreadcrumbs = ArrayList<Fragments>()
    /**
     * Navigation path from the oldest screen to the current one. The last entry is the screen on
     * show: AddTitle gives it its title, and it is never listed as a crumb. onLeftPressed goes to
     * the entry before it.
     */
    val currentPath = ArrayList<FragmentModel>()

    var method = "";

    private var keyGenerator: KeyGenerator? = null
    private var keyStore: KeyStore? = null
    private val KEY_NAME = "ThisAKey"

    //flutter
    var useFlutter = false
    /**
     * Cache key of the Flutter engine. getCreateFlutterFragment sets it to FLUTTER_ENGINE_NAME, an
     * underscore and the customer ID, and onInitialScreenResume removes the cached engine under
     * this key.
     */
    var engineName: String? = null
    /**
     * Cleared when the customer ID changes, so NavigateToFragment calls setFlutterEngine once per
     * customer instead of on every main menu visit.
     */
    var flutterInitialised: Boolean = false
    var selectedTelematic: TelematicsObject? = null

    val OPEN_LM_ACTIVITY = 123

    /**
     * Cached Flutter main menu fragment. getCreateFlutterFragment reuses it until
     * onInitialScreenResume or the Close channel call sets it back to null.
     */
    var flutterFragment: VelocityFlutterFragment? = null
    /**
     * Customer ID the Flutter engine was last set up for; NavigateToFragment compares the stored
     * Customer_ID against it.
     */
    var flutterCustomerID: String = "0"

    /**
     * Chooses between the two contact screen variants in NavigateToFragment; nothing in this class
     * sets it to true.
     */
    private var usesNewContact = false

    /**
     * Screens whose nav bar title stays under the mask; SetNavigation checks membership on each
     * call.
     */
    val obfuscatedTitles = arrayListOf(
        Fragments.Driver_Performance,
        Fragments.Speeding_Breakdown,
        Fragments.Journey_Map
    )

    /**
     * Steps depend on order: the layout is set before any view lookup, the settings helper and the
     * server are ready before analytics runs, and the first NavigateToFragment happens only at the
     * end, after noBreadcrumbs is filled and the back stack is emptied.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log.Log("Running onCreate")
        // Firebase is initialised before its first use below, the instance-ID lookup.
        FirebaseApp.initializeApp(this)
        setContentView(R.layout.activity_kinesis)
        // Only the first activity instance builds the database; later onCreate calls, including
        // after recreation, reuse the companion instance.
        if (database == null) {
            // Main-thread queries are allowed because DAO calls such as those in
            // goToNotificationMap run on the UI thread. Version 5 to 6 uses the given migration; a
            // version change with no matching migration drops and recreates the database instead
            // of failing.
            database = Room.databaseBuilder(applicationContext, KinesisDatabase::class.java, "kinesisDB" )
                .allowMainThreadQueries().addMigrations(MIGRATION_5_6).fallbackToDestructiveMigration().build()
        }

        // Looked up once into nullable fields, so the later ?. calls skip any view the layout does
        // not have.
        animationLayout = findViewById(R.id.spinner_layout)
        navBar = findViewById(R.id.nav_bar)
        spinnerView = findViewById(R.id.spinner_view)
        progressView = findViewById(R.id.standard_spinner)

        // Needs spinnerView and progressView, so it must come after their lookups.
        CreateLottieAnimation()

        leftNavBarButton = findViewById(R.id.left_nav_button)
        leftNavBarImage = findViewById(R.id.nav_left_image)
        leftNavBarText = findViewById(R.id.nav_left_text)
        rightNavBarImage = findViewById(R.id.nav_right_image)
        rightNavBarText = findViewById(R.id.nav_right_text)
        rightNavBarButton = findViewById(R.id.right_nav_button)
        navBarText = findViewById(R.id.nav_bar_text)
        breadcrumbArrow = findViewById(R.id.breadcrumb_arrow)
        breadcrumbMenu = findViewById(R.id.breadcrumb_menu)
        // Tapping the open menu itself, outside a crumb row, closes it and logs the tap as a
        // Close_Breadcrumb button event.
        breadcrumbMenu?.setOnClickListener {
            FS.event(
                this,
                "Button", mapOf(
                    "ScreenName" to AnalyticsHelper.instance.ScreenName(
                        currentFragment
                    ), "Text" to "Close_Breadcrumb"
                )
            )
            CloseBreadcrumbMenu()
        }
        badge = findViewById(R.id.notification_indicator)

        // The breadcrumb toggle button has no field; its only job is to open or close the menu.
        val b1 = findViewById<LinearLayout>(R.id.breadcrumb_button)
        b1.setOnClickListener {
            ToggleBreadcrumbMenu()
        }
        // The left button goes through onBackPressed, so on the Flutter main menu it asks the Dart
        // side to handle back instead of stepping along currentPath.
        leftNavBarButton?.setOnClickListener {
            onBackPressed()
        }
        rightNavBarButton?.setOnClickListener {
            RightButtonPressed()
        }
        leftNavBarButton?.fsShow()
        leftNavBarImage?.fsShow()
        leftNavBarText?.fsShow()
        navBarText?.fsShow()
        // Hidden until SetNavigation shows it for a screen.
        navBar?.visibility = View.GONE

        mask = findViewById(R.id.title_mask)
        mask.fsHide()

        // Make sure the settings helper exists before it is used below
        SettingHelper.instance
        // The server strings come from the resources; a server chosen earlier is kept in settings.
        URLConstructor.constructor.SetServer(this)
        // Runs after SetServer, so the server stored in settings replaces whatever SetServer
        // assigned.
        URLConstructor.constructor.server = SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Server)

        /** Exclude all menu items from breadcrumb navigation**/
        ExcludeBreadcrumbs()

        // Analytics is set up before the first logged event on the next line.
        AnalyticsHelper.instance.SetUpAnalytics(this)
        AnalyticsHelper.instance.LogString("Open_App", "App opened!")

        // Pops every back-stack entry so a recreated activity starts with an empty stack before
        // its first screen is added; the log below reports how many fragments are still attached.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val fragments = supportFragmentManager.fragments
        log.Log("Fragments now: " + fragments.size)

        // What's-new check: a stored version below WHATSNEWVERSION is raised to it and
        // Seen_Updated_Whats_New is reset to false; otherwise nothing is written.
        if (SettingHelper.instance.readInt(
                SettingsConstants.SettingsKeys.Whats_New_Version, 0
            ) < WHATSNEWVERSION) {
            SettingHelper.instance.writeInt(
                SettingsConstants.SettingsKeys.Whats_New_Version,
                WHATSNEWVERSION
            )
            SettingHelper.instance.writeBool(
                SettingsConstants.SettingsKeys.Seen_Updated_Whats_New,
                false
            )
        }

        // Asynchronous, so the listener can run after the first screen is already shown. A failed
        // lookup is only logged. A token that differs from the stored one is saved and
        // Update_Token is set, which updateTokenIfRequired consumes when the Flutter main menu is
        // built. An unchanged token leaves the flag alone.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                LoggingService.sharedService.Log(task.exception.toString())
                return@addOnCompleteListener
            }
            val token = task.result?.token
            token?.let {
                LoggingService.sharedService.Log("Push Token: $it")
                if (SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Push_Token) != it) {
                    SettingHelper.instance.writeString(SettingsConstants.SettingsKeys.Push_Token, it)
                    SettingHelper.instance.writeBool(SettingsConstants.SettingsKeys.Update_Token, true)
                }
            }
        }
        log.Log("Reading notifications from On Create")
        // A launch intent with extras goes through createNotificationFromIntent, which also falls
        // back to splash when no notification can be built; a launch without extras goes straight
        // to splash.
        if (this.intent.extras != null) {
            log.Log("Bundle not null")

            val bundle = this.intent.extras
            if (bundle != null) {
                log.Log("Parsing $bundle")
                createNotificationFromIntent(bundle)
            }
        } else {
            log.Log("Bundle is null")
            NavigateToFragment(Fragments.Splash_Fragment)
        }

        log.Log("Completed reading notifications from On Resume")
    }

    /**
     * With Flutter on and an engine named, drops the cached engine and the cached fragment so the
     * next main menu visit builds both again. If the current screen is still the main menu, it
     * leaves for login in single-customer mode and for customer selection otherwise.
     */
    fun onInitialScreenResume() {
        if (engineName != null && useFlutter) {
            val app = application as KinesisApplication
            FlutterEngineCache.getInstance().remove(engineName!!)
            flutterFragment = null
        }

        if (currentFragment == Fragments.Main_Menu) {

            NavigateToFragment(if (SettingHelper.instance.readBoolean(SettingsConstants.SettingsKeys.Single_Customer)) Fragments.Login_Fragment else Fragments.Select_Customer)

        }
    }

    /**
     * Registers this activity on the application, reapplies the full-screen flags in Flutter mode
     * and hides the nav bar on every resume; a screen shows the bar again through SetNavigation.
     */
    override fun onResume() {
        super.onResume()
        setApplication(this)
        if (useFlutter) {
            fullScreen()
        }
        hideNavBar()
    }

    private fun hideNavBar() {
        navBar?.visibility = View.GONE
    }

    /**
     * API 12 to 18 get fullscreen plus hidden navigation. API 19 and up get sticky immersive plus
     * hidden navigation, where bars swiped into view hide again by themselves. API 11 and lower
     * are left unchanged.
     */
    fun fullScreen() {
        val apiLevel: Int = Build.VERSION.SDK_INT
        if (apiLevel > 11 && apiLevel < 19) {
            this.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else if (apiLevel >= 19) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }

    /**
     * Builds a NotificationEntry from the launch extras; when createNotificationFrom returns null
     * the user goes to splash instead.
     */
    private fun createNotificationFromIntent(item: Bundle) {
        log.Log("Creating Notification!!!")
        val aps = createNotificationFrom(item)
        if (aps != null) {
            log.Log("Not null")
            goToNotificationMap(aps)
        } else {
            log.Log("Is null")
            NavigateToFragment(Fragments.Splash_Fragment)
        }
    }

    /**
     * Opens a notification only when the first stored user has both a token and a default
     * customer; otherwise splash handles sign-in. It restores the session from that user (auth
     * header value and customer ID), sets the helper state that the notification screens and
     * BreadcrumbTitle read, and inserts the notification into the local database. Type 14 opens
     * the list with the path main menu then notification menu. Every other type opens the map with
     * the list also in the path, so back leads to the list.
     */
    fun goToNotificationMap(notification: NotificationEntry) {
        val userList = database?.userDao()?.getCurrentUserList()
        if (userList.isNullOrEmpty() || userList.first().token.isNullOrEmpty() || userList.first().default_customer.isNullOrEmpty()) {
            NavigateToFragment(Fragments.Splash_Fragment)
        } else {
            val currentUser = userList.first()
            // URLConstructor holds the complete header value, so the "Token " prefix is added
            // here.
            URLConstructor.getConstructor().userToken = "Token " + currentUser.token
            SettingHelper.instance.writeString(SettingsConstants.SettingsKeys.Customer_ID, currentUser.default_customer)
            NotificationHelper.instance.currentNotification = notification
            NotificationHelper.instance.selectedNotificationType = notification.alertType
            database?.notificationDao()?.insertNotification(notification)
            if (notification.alertType == 14) {
                fakeNavigationPathToNotificationMap(false)
                NavigateToFragment(Fragments.NotificationList)
            } else {
                fakeNavigationPathToNotificationMap()
                NavigateToFragment(Fragments.NotificationMap)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        setApplication(null)
    }

    override fun onPause() {
        // Cleared in onPause as well as onDestroy, so the application refers to this activity only
        // while it is resumed.
        setApplication(null)
        super.onPause()
    }

    /**
     * Rebuilds currentPath as if the user had walked through the main menu, the notification menu
     * and, when isMap is true, the notification list, so crumbs and back work after opening from a
     * notification. It redraws the crumbs by the same rules as SortNavigationPath, except that the
     * graph check reads currentFragment, the screen being left. Example with isMap: [Main_Menu,
     * Notification_Menu, NotificationList] gives one crumb, "1." with the notification menu title,
     * because Main_Menu is excluded and the list is last. The NavigateToFragment call that follows
     * appends the target and redraws again.
     */
    fun fakeNavigationPathToNotificationMap(isMap: Boolean = true) {
        currentPath.clear()
        currentPath.add(FragmentModel(Fragments.Main_Menu))
        currentPath.add(FragmentModel(Fragments.Notification_Menu))
        if (isMap) {
            currentPath.add(FragmentModel(Fragments.NotificationList))
        }

        breadcrumbMenu?.removeAllViews()
        var count = 0
        currentPath.forEach { frag ->
            if (!noBreadcrumbs.contains(frag.fragment) && frag != currentPath.last() && !(currentFragment == Fragments.Driver_Performance_Graph_Fragment && frag.fragment == Fragments.Driver_Performance_Select_Driver)) {
                count++
                AddBreadcrumb(frag, count)
            }
        }
        if (count > 0) {
            breadcrumbArrow?.visibility = View.VISIBLE
        } else {
            breadcrumbArrow?.visibility = View.INVISIBLE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("currentFragment", currentFragment)
        super.onSaveInstanceState(outState)
    }

    /**
     * Called once per onCreate on a fresh list. Listed screens can stay in currentPath, so back
     * navigation still reaches them, but they never get a crumb row.
     */
    private fun ExcludeBreadcrumbs() {
        /** Add fragments to be excluded from the naviation path **/
        noBreadcrumbs.add(Fragments.Login_Fragment)
        noBreadcrumbs.add(Fragments.Select_Customer)
        noBreadcrumbs.add(Fragments.Main_Menu)
        noBreadcrumbs.add(Fragments.Live_Map)
        noBreadcrumbs.add(Fragments.Old_Live_Map)
        noBreadcrumbs.add(Fragments.Street_View)
        noBreadcrumbs.add(Fragments.ETA)
        noBreadcrumbs.add(Fragments.Live_Map_Options)
        noBreadcrumbs.add(Fragments.Select_Vehicles)
        noBreadcrumbs.add(Fragments.GDPR_Fragment)
        noBreadcrumbs.add(Fragments.OnBoarding)
    }

    /**
     * The right nav button goes home on every screen except GDPR, where it continues to login.
     * Going home also calls setMenuToHome on the Dart side through the home channel of the
     * application's Flutter engine.
     */
    private fun RightButtonPressed() {
        when (currentFragment) {
            Fragments.GDPR_Fragment -> {
                NavigateToFragment(Fragments.Login_Fragment)
            }
            else -> {
                NavigateToFragment(Fragments.Main_Menu)
                val app = application as KinesisApplication
                MethodChannel(app.flutterEngine.dartExecutor.binaryMessenger, "radius.solutions.telematics/home").invokeMethod(
                    "setMenuToHome",
                    ""
                )
            }
        }
    }

    /**
     * The visibility of breadcrumbMenu is the open or closed state; any value other than GONE
     * counts as open. Each toggle logs a button event with the current screen name before it
     * changes anything.
     */
    private fun ToggleBreadcrumbMenu() {
        if (breadcrumbMenu?.visibility == View.GONE) {
            FS.event(
                this,
                "Button", mapOf(
                    "ScreenName" to AnalyticsHelper.instance.ScreenName(
                        currentFragment
                    ), "Text" to "Open_Breadcrumb"
                )
            )
            OpenBreadcrumbMenu()
        } else {
            FS.event(
                this,
                "Button", mapOf(
                    "ScreenName" to AnalyticsHelper.instance.ScreenName(
                        currentFragment
                    ), "Text" to "Close_Breadcrumb"
                )
            )
            CloseBreadcrumbMenu()
        }
    }

    /**
     * Down arrow and GONE menu together mean closed.
     */
    private fun CloseBreadcrumbMenu() {
        breadcrumbArrow?.setImageResource(R.drawable.down_arrow_2)
        breadcrumbMenu?.visibility = View.GONE
    }

    /**
     * Up arrow and VISIBLE menu together mean open.
     */
    private fun OpenBreadcrumbMenu() {
        breadcrumbArrow?.setImageResource(R.drawable.up_arrow_2)
        breadcrumbMenu?.visibility = View.VISIBLE
    }

    /**
     * Inflates one crumb row labelled with its 1-based position. Example: position 2 for
     * Driver_Performance_Date_Picker gives "2. " followed by the date range string. Tapping the
     * row logs the from and to screens and navigates through SelectFragment, after which
     * SortNavigationPath drops every path entry after that screen.
     */
    fun AddBreadcrumb(frag: FragmentModel, position: Int) {
        val v: View = View.inflate(this, R.layout.breadcrumb_menu_item, null)
        val breadcrumbText = v?.findViewById<TextView>(R.id.breadcrumb_title)
        breadcrumbText?.text = "$position. ${getString(BreadcrumbTitle(frag.fragment))}"

        breadcrumbText?.fsShow()
        v.setOnClickListener {
            FS.event(
                this,
                "BreadCrumb",
                mapOf(
                    "From" to AnalyticsHelper.instance.ScreenName(currentFragment),
                    "To" to AnalyticsHelper.instance.ScreenName(
                        frag.fragment
                    )
                )
            )

            SelectFragment(frag.fragment)
        }
        breadcrumbMenu?.addView(v)
    }

    /**
     * Maps a screen to the string resource used for its crumb; screens without a branch get
     * R.string.blank. Some titles differ from AddTitle's for the same screen, e.g.
     * Driver_Performance_Individual_Picker_Fragment gets select_driver here but select_drivers
     * there. The NotificationList title follows NotificationHelper's type at the moment the crumb
     * is drawn.
     */
    fun BreadcrumbTitle(fragment: Fragments): Int {
        var resource = R.string.blank
        when (fragment) {
            Fragments.Driver_Performance_Search_Type_Picker -> resource =
                R.string.wrd_text_driver_performance
            Fragments.Driver_Performance_Individual_Picker_Fragment -> resource =
                R.string.select_driver
            Fragments.Driver_Performance_Date_Picker -> resource = R.string.date_range
            Fragments.Driver_Performance_Select_Driver -> resource = R.string.select_driver
            Fragments.Driver_Performance_Group_Picker_Fragment -> resource = R.string.select_groups
            Fragments.Driver_Performance -> resource = R.string.overall_score
            Fragments.Driver_Performance_Breakdown -> resource = R.string.wrd_detailed_report
            Fragments.Driver_Performance_Speed_Item_Selector -> resource = R.string.event_list
            Fragments.Driver_Performance_Speed_Excess_Selector -> resource = R.string.event_severity
            Fragments.Driver_Performance_Speed_Selector -> resource = R.string.score_details
            Fragments.Driver_Performance_Event_Item_Selector -> resource = R.string.event_list
            Fragments.Driver_Performance_Idling_Item_Selector -> resource = R.string.event_list
            Fragments.Driver_Performance_Event_Map -> resource = R.string.wrd_map_view
            Fragments.Driver_Performance_Event_Selector -> resource = R.string.event_severity
            Fragments.Contact_Us_Menu -> resource = R.string.contact_us
            Fragments.Driver_Journey_History -> resource = R.string.individual_journeys_title
            Fragments.Journey_Map -> resource = R.string.wrd_map_view
            Fragments.Vehicle_Performance -> resource = R.string.wrd_text_vehicle_performance
            Fragments.Vehicle_Performance_Detail -> resource = R.string.wrd_text_vehicle_performance
            Fragments.Journey_History_Sort_Picker_Fragment -> resource =
                R.string.journey_history_title
            Fragments.Journey_History_Sort_Vehicle_Picker_Fragment -> resource =
                R.string.select_vehicle_driver
            Fragments.Journey_History_Date_Picker_Fragment -> resource = R.string.date_range
            Fragments.Journey_History_Driver_Picker -> resource = R.string.select_driver
            Fragments.Journey_History_Group_Picker_Fragment -> resource = R.string.select_groups
            Fragments.Journey_History_Individual_Picker_Fragment -> resource = R.string.select_driver
            Fragments.Vehicle_Performance_Group_Picker_Fragment -> resource =
                R.string.select_vehicle_group
            Fragments.Vehicle_Performance_Date_Picker_Fragment -> resource = R.string.date_range
            Fragments.Vehicle_Performance_Sort_Picker_Fragment -> resource =
                R.string.wrd_text_vehicle_performance
            Fragments.Vehicle_Performance_Vehicle_Picker_Fragment -> resource =
                R.string.select_individual_vehicles
            Fragments.Invoice_View_Latest_Invoices -> resource = R.string.selectinvoice
            Fragments.Invoice_Search_Invoices -> resource = R.string.searchinvoices
            Fragments.Invoice_Search_By_Amount -> resource = R.string.invoiceamount
            Fragments.Invoice_Search_By_Date_Range -> resource = R.string.date_range
            Fragments.Invoice_Search_By_Invoice_Number -> resource = R.string.invoicenumber
            Fragments.Invoice_Search_By_Month -> resource = R.string.invoicemonth
            Fragments.Invoice_View_PDF -> resource = R.string.invoicepdf
            Fragments.Invoice_View_PDF_From_Search -> resource = R.string.invoicepdf
            Fragments.Invoice_View_Invoice_List -> resource = R.string.selectinvoice
            Fragments.Invoice_Tiles -> resource = R.string.invoice_title
            Fragments.Server_Fragment -> resource = R.string.select_server
            Fragments.Notification_Menu -> resource = R.string.notification_menu_title
            // Types 1, 2, 3, 4, 6 and 14 have their own alert titles; any other type, 5 for
            // example, falls back to the driver performance string.
            Fragments.NotificationList -> resource = when (NotificationHelper.instance.selectedNotificationType) {
                1 -> R.string.speeding_alerts_title
                2 -> R.string.idle_alerts_title
                3 -> R.string.ooh_alerts_title
                4 -> R.string.power_alerts_title
                6 -> R.string.geo_alerts_title
                14 -> R.string.mileage_alerts_title
                else -> R.string.wrd_text_driver_performance
            }
            Fragments.Speeding_Search_Type_Picker -> resource = R.string.speeding_events_short
            Fragments.Speeding_Date_Picker -> resource = R.string.date_range
            Fragments.Speeding_Select_Driver -> resource = R.string.text_lmf_select_vehicle
            Fragments.Speeding_Breakdown -> resource = R.string.score_details
            Fragments.Speeding_Group_Picker_Fragment -> resource = R.string.select_groups
            Fragments.Speeding_Individual_Picker_Fragment -> resource = R.string.text_ab_svf_title
            Fragments.Dashbcam_Group_Picker_Fragment -> resource = R.string.select_groups
            Fragments.Dashbcam_Date_Picker_Fragment -> resource = R.string.date_range
            Fragments.Dashbcam_Sort_Picker_Fragment -> resource = R.string.dashcam_menu_title
            Fragments.Dashbcam_Driver_Picker -> resource = R.string.select_vehicle_driver
            Fragments.Dashbcam_Event_Tiles -> resource = R.string.title_event_type
            // This inner when has no else, so as an expression it must cover every EventVideo
            // value; adding a value to EventVideo requires a branch here.
            Fragments.Dashcam_Journey_History -> resource = when (VideoHelper.instance.currentType
            ) {
                EventVideo.INCIDENTS -> R.string.wrd_suspected_incidents
                EventVideo.BRAKING -> R.string.braking_events_short
                EventVideo.ACCELERATION -> R.string.accelerating_events_short
                EventVideo.CORNERING -> R.string.wrd_cornering
            }
            else -> {}
        }
        return resource
    }

    /**
     * Used by crumb taps: the menu is closed first so it is not left open over the new screen.
     */
    fun SelectFragment(fragmentID: Fragments) {
        CloseBreadcrumbMenu()
        NavigateToFragment(fragmentID)
    }

    /**
     * Picks one of the two loading indicators from R.bool.shows_custom_progress; the Lottie view
     * reads its images from the assets folder images/velsplash/.
     */
    fun CreateLottieAnimation() {
        spinnerView?.setImageAssetsFolder("images/velsplash/")
        if (resources.getBoolean(R.bool.shows_custom_progress)) {
            spinnerView?.visibility = View.VISIBLE
            progressView?.visibility = View.GONE
        } else {
            spinnerView?.visibility = View.GONE
            progressView?.visibility = View.VISIBLE

        }
    }

    /**
     * Street_View is the only screen that is always rebuilt instead of reused from the fragment
     * manager.
     */
    private fun fragmentNeedsRefresh(fragmentID: Fragments): Boolean {
        return arrayOf(Fragments.Street_View).contains(fragmentID)
    }

    /**
     * Shows a screen by tag, the tag being the Fragments name. Navigating to the current screen
     * only reassigns currentFragment. Otherwise a fragment already holding that tag is reused,
     * except Street_View and any FlutterFragment, which go back through the builder. The fragment
     * then replaces the content with a back-stack entry, and SortNavigationPath updates the path.
     * Reaching the main menu in Flutter mode also sets up the engine and schedules setupFlutter
     * two seconds later.
     */
    fun NavigateToFragment(fragmentID: Fragments) {
        log.Log("Navigating to ${fragmentID.name}")
        // Hides the title until the new screen's SetNavigation clears the mask.
        mask.visibility = View.VISIBLE

        // Clears any loading overlay left by the screen being left.
        stopSpinner()
        var shouldStartFlutter = false
        if (currentFragment != fragmentID) {
            log.Log("Not on itself")
            // Leaving customer selection removes every attached fragment, so no screen built for
            // the previous customer can be found by its tag and reused.
            if (currentFragment == Fragments.Select_Customer) {
                supportFragmentManager.fragments.forEach { fragment ->
                    supportFragmentManager.beginTransaction().remove(fragment!!).commitAllowingStateLoss()
                }
            }

            val customerId = SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Customer_ID)
            var frag: Fragment? = supportFragmentManager.findFragmentByTag(fragmentID.name)
            // Engine setup happens only once a customer is chosen. Example: customer "12" then
            // "34" resets flutterInitialised, so setFlutterEngine("34") runs; a later main menu
            // visit with "34" skips it.
            if (fragmentID == Fragments.Main_Menu && customerId.isNotEmpty() && useFlutter) {
                shouldStartFlutter = true
                if (customerId != flutterCustomerID) {
                    flutterCustomerID = customerId
                    flutterInitialised = false
                }
                val app = application as KinesisApplication
                if (!flutterInitialised) {
                    app.setFlutterEngine(customerId)
                    flutterInitialised = true
                }
            }

            // A found Street_View is removed and set to null, so the when below builds a fresh one
            // and picks the new or traditional variant at that moment.
            if (frag != null && fragmentNeedsRefresh(fragmentID)) {
                supportFragmentManager.beginTransaction().remove(frag).commitAllowingStateLoss()
                frag = null
            }
            // A reused FlutterFragment also goes through the when; for the main menu that returns
            // the cached flutterFragment or a new one.
            val needsUpdate = frag != null && frag is FlutterFragment
            if (frag == null || needsUpdate) {

                log.Log("Frag is null")
                frag = when (fragmentID) {
                    Fragments.GDPR_Fragment -> GDPRFragment.newInstance(fragmentID)
                    Fragments.Driver_Performance_Search_Type_Picker -> DriverPerformanceTypePickerFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Driver_Performance_Individual_Picker_Fragment -> DriverPerformanceSelectIndividualsFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Driver_Performance_Date_Picker -> DriverPerformanceDatePickerFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Driver_Performance_Select_Driver -> DriverPerformanceDriverSelectorFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Driver_Performance_Group_Picker_Fragment -> DriverPerformanceSelectGroupFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Driver_Performance -> DriverPerformanceSummaryFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Driver_Performance_Breakdown -> DriverPerformanceBreakdownFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Driver_Performance_Speed_Item_Selector -> DriverPerformanceSpeedItemSelectorFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Driver_Performance_Speed_Excess_Selector -> DriverPerformanceSpeedExcessSelectorFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Driver_Performance_Speed_Selector -> DriverPerformanceSpeedingSelectorFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Driver_Performance_Event_Item_Selector -> DriverPerformanceEventItemSelectorFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Driver_Performance_Idling_Item_Selector -> DriverPerformanceIdlingItemSelectorFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Driver_Performance_Event_Map -> DriverPerformanceEventMapFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Driver_Performance_Event_Selector -> DriverPerformanceEventSelectorFragment.newInstance(
                            fragmentID
                    )
                    // usesNewContact picks the contact menu variant.
                    Fragments.Contact_Us_Menu -> if (usesNewContact) ContactMenuFragment.newInstance(
                            fragmentID
                    ) else ContactUsFragment.newInstance(fragmentID)
                    Fragments.Driver_Journey_History -> JourneyHistoryFragment.newInstance(fragmentID)
                    Fragments.Journey_Map -> JourneyHistoryMapFragment.newInstance(fragmentID)
                    Fragments.Vehicle_Performance -> VehiclePerformanceFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Vehicle_Performance_Detail -> VehiclePerformanceDetailFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Journey_History_Sort_Picker_Fragment -> JourneyHistoryTelematicsPickerFragment.newInstance(
                            fragmentID
                    )
                    // Reuses the driver performance type picker class; only the fragmentID passed
                    // in differs.
                    Fragments.Journey_History_Sort_Vehicle_Picker_Fragment -> DriverPerformanceTypePickerFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Journey_History_Date_Picker_Fragment -> JourneyHistoryDatePickerFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Journey_History_Driver_Picker -> JourneyHistoryDriverSelectorFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Journey_History_Group_Picker_Fragment -> JourneyHistorySelectGroupFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Journey_History_Individual_Picker_Fragment -> JourneyHistorySelectIndividualsFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Vehicle_Performance_Group_Picker_Fragment -> VehiclePerformanceSelectGroupFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Vehicle_Performance_Date_Picker_Fragment -> VehiclePerformanceDatePickerFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Vehicle_Performance_Sort_Picker_Fragment -> VehiclePerformanceSelectTypeFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Vehicle_Performance_Vehicle_Picker_Fragment -> VehiclePerformanceSelectVehiclesFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Invoice_View_Latest_Invoices -> InvoicePickerFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Invoice_Search_Invoices -> InvoiceSearchByFragment.newInstance(
                            fragmentID
                    )
                    // The amount, invoice number and month searches all build
                    // InvoiceSearchFragment; the fragmentID it gets is the only difference here.
                    Fragments.Invoice_Search_By_Amount -> InvoiceSearchFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Invoice_Search_By_Date_Range -> InvoiceDatePickerFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Invoice_Search_By_Invoice_Number -> InvoiceSearchFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Invoice_Search_By_Month -> InvoiceSearchFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Invoice_View_PDF -> ShowPDFFragment.newInstance(fragmentID)
                    Fragments.Invoice_View_PDF_From_Search -> ShowPDFFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Invoice_View_Invoice_List -> InvoiceListFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Invoice_Tiles -> InvoiceTileFragment.newInstance(fragmentID)
                    Fragments.Server_Fragment -> ServerFragment.newInstance(fragmentID)
                    Fragments.Notification_Menu -> NotificationMenuFragment.newInstance(fragmentID)
                    Fragments.NotificationList -> SelectNotificationFragment.newInstance(fragmentID)
                    Fragments.Speeding_Search_Type_Picker -> SpeedTypePickerFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Speeding_Date_Picker -> SpeedDatePickerFragment.newInstance(fragmentID)
                    Fragments.Speeding_Select_Driver -> SpeedDriverSelectorFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Speeding_Breakdown -> SpeedBreakdownFragment.newInstance(fragmentID)
                    Fragments.Speeding_Group_Picker_Fragment -> SpeedSelectGroupFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Speeding_Individual_Picker_Fragment -> SpeedSelectIndividualsFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Dashbcam_Group_Picker_Fragment -> DashcamSelectGroupFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Dashbcam_Date_Picker_Fragment -> DashcamDatePickerFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Dashbcam_Sort_Picker_Fragment -> DashcamTelematicsPickerFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Dashbcam_Driver_Picker -> DashcamDriverSelectorFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Dashbcam_Event_Tiles -> DashcamTileFragment.newInstance(fragmentID)
                    Fragments.Dashcam_Journey_History -> DashcamHistoryFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Splash_Fragment -> SplashFragment.newInstance(fragmentID)
                    Fragments.Login_Fragment -> LoginFragment.newInstance(fragmentID)
                    Fragments.Select_Customer -> SelectCustomerListFragment.newInstance(fragmentID)
                    // In Flutter mode the main menu is the cached Flutter fragment;
                    // getCreateFlutterFragment also sets the nav bar for the main menu.
                    Fragments.Main_Menu -> if (useFlutter) getCreateFlutterFragment() else MainMenuFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Old_Live_Map -> TraditionalLiveMapFragment.newInstance(fragmentID)
                    Fragments.Live_Map -> LiveMapFlutterFragment.newInstance(fragmentID)
                    Fragments.Street_View -> {
                        // Chosen at build time; because Street_View is always rebuilt, a change in
                        // ShoulSeeNewUI takes effect on the next visit.
                        if (CoreVehicleDriverHelper.instance.ShoulSeeNewUI()) {
                            StreetViewFragment.newInstance(fragmentID)
                        } else {
                            TraditionalStreetViewFragment.newInstance(fragmentID)
                        }
                    }
                    Fragments.ETA -> ETAFragment.newInstance(fragmentID)
                    Fragments.Driver_Full_Journey_History_Map -> JourneyHistoryFullMapFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Driver_Performance_Marketing_Page -> MarketingFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Driver_Performance_Graph_Fragment -> DriverPerformanceGraphFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Driver_Performance_Event_StreetView -> DriverPerformanceEventStreetViewFragment.newInstance(
                            fragmentID
                    )
                    // Without usesNewContact this returns frag itself, which is null unless a
                    // FlutterFragment was found under this tag. A null result skips the
                    // transaction below, but currentFragment still changes.
                    Fragments.Contact_Us -> {
                        if (usesNewContact) {
                            NewContactUsFragment.newInstance(fragmentID)
                        } else {
                            frag
                        }
                    }
                    Fragments.Live_Map_Options -> OptionsFragment.newInstance(fragmentID)
                    Fragments.Select_Vehicles -> SelectVehicleListFragment.newInstance(fragmentID)

                    Fragments.OnBoarding -> OnboardingFragment.newInstance(fragmentID)
                    Fragments.NotificationMap -> NotificationMapFragment.newInstance(fragmentID)

                    Fragments.Barcode_Fragment -> BarcodeQRFragment.newInstance(fragmentID)
                    Fragments.Speeding_Graph_Fragment -> SpeedingGraphFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Dashbcam_Sort_Vehicle_Picker_Fragment -> DashcamTypePickerFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Dashbcam_Individual_Picker_Fragment -> DashcamSelectIndividualsFragment.newInstance(
                            fragmentID
                    )
                    Fragments.Dashbcam_Map -> DashcamMapFragment.newInstance(fragmentID)
                    Fragments.Dashcam_Marketing_Page -> MarketingFragment.newInstance(fragmentID)
                    else -> {
                        NoFragment.newInstance(fragmentID)
                    }
                }
            }
            // Skipped while the activity is finishing. The tag and the back-stack name are both
            // the Fragments name, which is how later calls and onRequestPermissionsResult find the
            // fragment again. Commits allow state loss, so a call after onSaveInstanceState still
            // goes through but may not survive a restore.
            if (frag != null && !isFinishing) {
                supportFragmentManager.beginTransaction().replace(
                        R.id.content, frag, fragmentID.name
                ).addToBackStack(fragmentID.name).commitAllowingStateLoss()
                SortNavigationPath(fragmentID)
            }
        }
        // Assigned after the transaction, even when nothing was committed.
        currentFragment = fragmentID
        // Two seconds after the Flutter main menu is shown, setupFlutter sends the session values;
        // this repeats on every main menu visit that passes the checks above, not only the first.
        if (shouldStartFlutter && useFlutter) {
            Handler(Looper.getMainLooper()).postDelayed({
                runOnUiThread {
                    setupFlutter()
                }
            }, 2000)
        }
    }

    /**
     * Returns the cached Flutter main menu and builds it only when the cache is empty. Only a new
     * build first sends a pending push token and names the engine; e.g. customer "12" makes
     * engineName FLUTTER_ENGINE_NAME followed by "_12". SetNavigation runs before the cache check,
     * so the nav bar is set on every call.
     */
    fun getCreateFlutterFragment(): VelocityFlutterFragment {
        SetNavigation(Fragments.Main_Menu)
        var frag = flutterFragment
        if (frag != null) {
            return frag
        }
        // Sends a changed push token before the Flutter screen is built, at a point where the
        // customer ID used in the request is already stored.
        updateTokenIfRequired()
        val customerId = SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Customer_ID)
        engineName = FLUTTER_ENGINE_NAME + "_" + customerId
        frag = VelocityFlutterFragment.newInstance(Fragments.Main_Menu, engineName!!)
        flutterFragment = frag
        return frag
    }

    /**
     * Acts only when Update_Token is set, which onCreate does when the push token changes. It
     * refills params_2 with customer, user, token and package name, sets networkCall to Send_Token
     * and posts the JSON body to the push-token URL. The flag is cleared right after
     * PostNetworkRequest returns, whatever its outcome. Only UnsupportedEncodingException is
     * caught, so any other exception leaves the flag set.
     */
    private fun updateTokenIfRequired() {
        print("updateTokenIfRequired:")

        val helper = SettingHelper.instance
        if (helper.readBoolean(SettingsConstants.SettingsKeys.Update_Token)) {
            val push_token = helper.readString(SettingsConstants.SettingsKeys.Push_Token)
            LoggingService.sharedService.SendFeedback(push_token)
            // Cleared first so keys from an earlier request are not sent along.
            params_2.clear()

            params_2["customer_surr_id"] =
                    helper.readString(SettingsConstants.SettingsKeys.Customer_ID)
            params_2["user_id"] = helper.readString(SettingsConstants.SettingsKeys.User_ID)
            params_2["push_token"] = push_token
            params_2["bundle_id"] = this.packageName
            try {
                LoggingService.sharedService.Log("Attempting connection");
                val body = getPostJSONString(params_2)
                LoggingService.sharedService.Log("body = $body");
                networkCall = NetworkCalls.Send_Token
                PostNetworkRequest(
                        urlConstructor.sendPushToken(),
                        body,
                        MEDIA_TYPE_JSON
                )
                LoggingService.sharedService.Log("Posted");
                stopSpinner()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            helper.writeBool(SettingsConstants.SettingsKeys.Update_Token, false)
        }
    }

    /**
     * KinesisApplication.currentActivity holds the resumed activity: set in onResume, cleared in
     * onPause and onDestroy.
     */
    private fun setApplication(cA: KinesisActivity?) {
        (applicationContext as KinesisApplication).currentActivity = cA
    }

    /**
     * Sends the session state to the Dart side over the token channel and installs the handler for
     * calls coming back. It needs the engine that NavigateToFragment set up, which is why it is
     * scheduled after that. Each call registers the StreetView view factory again and replaces the
     * channel's handler.
     */
    fun setupFlutter() {
        val app = application as KinesisApplication
        app.flutterEngine.platformViewsController.registry.registerViewFactory("StreetView", StreetViewFactory());
        val customerId = SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Customer_ID)
        val chanel = MethodChannel(app.flutterEngine.dartExecutor.binaryMessenger, "radius.solutions.telematics/token")
        val settings = SettingHelper.instance
        val userToken = URLConstructor.getConstructor().userToken
        val customerToken = settings.readString(SettingsConstants.SettingsKeys.Customer_Graph_Token)
        val serverAPI = URLConstructor.getConstructor().LIVE_SERVER
        // Each value goes in its own invokeMethod call as a string; the user ID is read as an int
        // and converted.
        chanel.invokeMethod("didReceiveTelematicsOnlyFlag", "true")
        chanel.invokeMethod("didReceiveAPIUrl", serverAPI)
        chanel.invokeMethod("didReceiveToken", userToken)
        chanel.invokeMethod("didReceiveGraphToken", customerToken)
        chanel.invokeMethod("didReceiveUserID", settings.readInt(SettingsConstants.SettingsKeys.User_ID).toString())
        chanel.invokeMethod("didReceiveCustomerID", customerId)
        // Distance_Unit "1" sends "mph"; any other stored value sends "kmh".
        var selectedUnits = settings.readString(SettingsConstants.SettingsKeys.Distance_Unit)
        selectedUnits = when(selectedUnits) {
            "1" -> "mph"
            else -> "kmh"
        }
        chanel.invokeMethod("didReceiveUnitSettings", selectedUnits)

        // Colours are sent as #RRGGBB: toHexString of an opaque colour gives eight hex digits, and
        // substring(2) drops the alpha pair. Example: 0xFF3366CC gives ff3366cc, then #3366cc.
        val textColour = resources.getColor(R.color.button_text_color)
        val primaryColour = resources.getColor(R.color.colorPrimary)
        val trimmedTextHex = Integer.toHexString(textColour).substring(2)
        val trimmedColourHex = Integer.toHexString(primaryColour).substring(2)
        chanel.invokeMethod("didReceiveButtonTextColour", "#$trimmedTextHex")
        chanel.invokeMethod("didReceivePrimaryColour", "#$trimmedColourHex")

        chanel.setMethodCallHandler { call, result ->
            when (call.method) {
                "OPEN_FILE" -> {
                    val filePath = File("./" + call.arguments.toString())
                    val contentUri =
                            FileProvider.getUriForFile(this, "$packageName.fileProvider", filePath)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    intent.setDataAndType(contentUri, "application/pdf")

                    try {
                        if (filePath.exists()) {
                            startActivity(Intent.createChooser(intent, "Open"))
                        } else {
                            Toast.makeText(this, "File is corrupted", Toast.LENGTH_LONG)
                                    .show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(
                                this,
                                "No Application is found to open this file.",
                                Toast.LENGTH_LONG
                        ).show()
                    }
                }
                "Close" -> {
                    val helper = SettingHelper.instance

                    val isSingle = helper.readBoolean(SettingsConstants.SettingsKeys.Single_Customer)

                    flutterFragment = null

                    if (isSingle) {
                        NavigateToFragment(Fragments.Login_Fragment)
                    } else {
                        NavigateToFragment(Fragments.Select_Customer)
                    }
                }
                "FAIL" -> {
                    showAlert(this, "Error", "Issue retrieving positions...")
                }
                else -> {
                    val map = call.arguments as Map<String, Any>
                    val serviceID: String = if (map["serviceID"] != null) {
                        map["serviceID"] as String
                    } else {
                        ""
                    }

                    val apiUrl = "service_id is $serviceID"
                    print(apiUrl)
                }
            }
        }
    }

    /**Check if any fragments need to be added/removed from the Navigation Path **/
    fun SortNavigationPath(fragmentID: Fragments) {
        // Splash only appends Login_Fragment to the path and returns without redrawing the crumbs.
        if (fragmentID == Fragments.Splash_Fragment) {
            currentPath.add(FragmentModel(Fragments.Login_Fragment))
            return
        }
        // Collects the entries to drop when returning to a screen that is already in the path.
        val section = ArrayList<FragmentModel>()
        //determine start querying breadcrumbs to remove here.
        //default will not remove any only add

        var startQuery = false
        // Everything after the first entry for fragmentID goes into section. Example: [Main_Menu,
        // A, B, C] with fragmentID A gives section [B, C], whose removal leaves [Main_Menu, A]. A
        // screen not in the path gives an empty section and is appended.
        currentPath.forEach { frag ->
            if (startQuery) {
                section.add(frag)
            } else if (frag.fragment == fragmentID) {
                startQuery = true
            }
        }
        //if start query remove all

        if (section.isEmpty()) {
            currentPath.add(FragmentModel(fragmentID))
        } else {
            currentPath.removeAll(section)
        }
        // The crumb rows are rebuilt from the whole path each time, not updated in place.
        breadcrumbMenu?.removeAllViews()
        var count = 0
        // A crumb is skipped when its screen is excluded, when it is the current (last) entry, or
        // when the driver selector sits behind the performance graph. fragmentID names the screen
        // being shown. Numbering counts only the crumbs shown.
        currentPath.forEach { frag ->
            if (!noBreadcrumbs.contains(frag.fragment) && frag != currentPath.last() && !(fragmentID == Fragments.Driver_Performance_Graph_Fragment && frag.fragment == Fragments.Driver_Performance_Select_Driver)) {
                count++
                AddBreadcrumb(frag, count)
            }
        }
        // INVISIBLE rather than GONE keeps the arrow's space in the bar.
        if (count > 0) {
            breadcrumbArrow?.visibility = View.VISIBLE
        } else {
            breadcrumbArrow?.visibility = View.INVISIBLE
        }
    }

    /**
     * Back steps to the entry before the last one in currentPath; navigating there makes
     * SortNavigationPath drop the later entries, e.g. [Main_Menu, A, B] goes to A and leaves
     * [Main_Menu, A]. With at most one entry, login or splash closes the activity, and any other
     * screen clears Logged_In and goes to login.
     */
    fun onLeftPressed() {
        if (currentPath.size > 1) {
            NavigateToFragment(currentPath[this.currentPath.size - 2].fragment)
        } else if (currentFragment == Fragments.Login_Fragment || currentFragment == Fragments.Splash_Fragment) {
            finish()
        } else {
            SettingHelper.instance.writeBool(SettingsConstants.SettingsKeys.Logged_In, false)
            NavigateToFragment(Fragments.Login_Fragment)
        }
    }

    /**
     * Does not call super, so back never pops the fragment back stack; all back navigation goes
     * through currentPath. On the Flutter main menu the request goes to Dart over the token
     * channel instead.
     */
    override fun onBackPressed() {
        print("onBackPressed:")

        if (currentFragment == Fragments.Main_Menu && useFlutter) {
            print("is flutter fragment")
            val app = application as KinesisApplication
            MethodChannel(app.flutterEngine.dartExecutor.binaryMessenger, "radius.solutions.telematics/token").invokeMethod("didReceiveBackActionRequest", "")
        } else {
            print("not flutter fragment")
            onLeftPressed()
        }
    }

    /**
     * Can be called off the UI thread, because the visibility change runs through runOnUiThread.
     * The lazy animationView lookup only sets its asset folder; what gets shown is
     * animationLayout.
     */
    fun startSpinner() {
        if (this.animationView == null) {
            this.animationView = findViewById<LottieAnimationView>(R.id.spinner_view)
            animationView?.setImageAssetsFolder("images/velsplash/")
        }
        this.runOnUiThread {
            animationLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Filled lazily by startSpinner; it is looked up from the same view id as spinnerView.
     */
    private var animationView: LottieAnimationView? = null
    /**
     * Called at the start of each NavigateToFragment and after the push token is posted.
     */
    fun stopSpinner() {
        this.runOnUiThread {
            animationLayout?.visibility = View.GONE
        }
    }

    /**
     * Resolves the resource and passes it to the String overload.
     */
    fun AddTitle(title: Int) {
        AddTitle(getString(title))
    }

    /**
     * Stores the title on the last currentPath entry, which is the current screen, and shows it in
     * the nav bar. On an empty path last() throws; the exception is caught and ignored, so the nav
     * bar text is also left unchanged.
     */
    fun AddTitle(title: String) {
        try {
            currentPath.last().title = title
            navBarText?.text = title
        } catch (e: Exception) {
        }
    }

    /**
     * Maps a screen to its nav bar title and is called at the end of every SetNavigation. Screens
     * with no branch, other than those handled by the inner when, get R.string.blank.
     * NotificationList with an unlisted type sets no title and keeps the previous one.
     */
    fun AddTitle(fragment: Fragments) {
        when (fragment) {
            Fragments.GDPR_Fragment -> AddTitle(R.string.yourrightsexplained)
            Fragments.Driver_Performance_Search_Type_Picker -> AddTitle(
                    R.string.wrd_text_driver_performance
            )
            Fragments.Driver_Performance_Individual_Picker_Fragment -> AddTitle(R.string.select_drivers)
            Fragments.Driver_Performance_Date_Picker -> AddTitle(R.string.date_range)
            Fragments.Driver_Performance_Select_Driver -> AddTitle(R.string.select_driver)
            Fragments.Driver_Performance_Group_Picker_Fragment -> AddTitle(R.string.select_groups)
            Fragments.Driver_Performance_Speed_Selector -> AddTitle(R.string.score_details)
            Fragments.Driver_Performance_Breakdown -> AddTitle(R.string.wrd_detailed_report)
            Fragments.Driver_Performance_Speed_Excess_Selector -> AddTitle(R.string.event_severity)
            Fragments.Driver_Performance_Event_Selector -> AddTitle(R.string.event_severity)
            Fragments.Contact_Us_Menu -> AddTitle(R.string.contact_us)
            Fragments.Driver_Journey_History -> AddTitle(R.string.individual_journeys_title)
            Fragments.Vehicle_Performance -> AddTitle(R.string.wrd_text_vehicle_performance)
            Fragments.Vehicle_Performance_Detail -> AddTitle(R.string.wrd_text_vehicle_performance)
            Fragments.Journey_History_Sort_Picker_Fragment -> AddTitle(R.string.journey_history_title)
            Fragments.Journey_History_Date_Picker_Fragment -> AddTitle(R.string.date_range)
            Fragments.Journey_History_Driver_Picker -> AddTitle(R.string.select_driver)
            Fragments.Journey_History_Group_Picker_Fragment -> AddTitle(R.string.select_groups)
            Fragments.Journey_History_Individual_Picker_Fragment -> {
                AddTitle(R.string.select_drivers)
            }
            Fragments.Vehicle_Performance_Group_Picker_Fragment -> AddTitle(
                    R.string.select_vehicle_group
            )
            Fragments.Vehicle_Performance_Date_Picker_Fragment -> AddTitle(R.string.date_range)
            Fragments.Vehicle_Performance_Sort_Picker_Fragment -> AddTitle(
                    R.string.wrd_text_vehicle_performance
            )
            Fragments.Vehicle_Performance_Vehicle_Picker_Fragment -> {
                AddTitle(R.string.select_individual_vehicles)
            }
            Fragments.Invoice_View_Latest_Invoices -> AddTitle(R.string.selectinvoice)
            Fragments.Invoice_Search_Invoices -> AddTitle(R.string.searchinvoices)
            Fragments.Invoice_Search_By_Amount -> AddTitle(R.string.invoiceamount)
            Fragments.Invoice_Search_By_Date_Range -> AddTitle(R.string.date_range)
            Fragments.Invoice_Search_By_Invoice_Number -> AddTitle(R.string.invoicenumber)
            Fragments.Invoice_Search_By_Month -> AddTitle(R.string.invoicemonth)
            Fragments.Invoice_View_PDF -> AddTitle(R.string.invoicepdf)
            Fragments.Invoice_View_PDF_From_Search -> AddTitle(R.string.invoicepdf)
            Fragments.Invoice_View_Invoice_List -> AddTitle(R.string.selectinvoice)
            Fragments.Invoice_Tiles -> AddTitle(R.string.invoice_title)
            Fragments.Server_Fragment -> AddTitle(R.string.select_server)
            Fragments.Notification_Menu -> AddTitle(R.string.notification_menu_title)
            Fragments.NotificationList -> {
                when (NotificationHelper.instance.selectedNotificationType) {
                    1 -> AddTitle(R.string.speeding_alerts_title)
                    2 -> AddTitle(R.string.idle_alerts_title)
                    3 -> AddTitle(R.string.ooh_alerts_title)
                    4 -> AddTitle(R.string.power_alerts_title)
                    6 -> AddTitle(R.string.geo_alerts_title)
                    14 -> AddTitle(R.string.mileage_alerts_title)
                    else -> {
                    }
                }
            }
            Fragments.Speeding_Search_Type_Picker -> AddTitle(
                    R.string.speeding_events_short
            )
            Fragments.Speeding_Date_Picker -> AddTitle(R.string.date_range)
            Fragments.Speeding_Select_Driver -> AddTitle(R.string.text_lmf_select_vehicle)
            Fragments.Speeding_Group_Picker_Fragment -> AddTitle(R.string.select_groups)
            Fragments.Speeding_Individual_Picker_Fragment -> {
                AddTitle(R.string.text_ab_svf_title)
            }
            Fragments.Dashbcam_Sort_Picker_Fragment -> AddTitle(R.string.dashcam_menu_title)
            Fragments.Select_Customer -> AddTitle(R.string.text_ab_scf_title)
            Fragments.Main_Menu -> AddTitle(R.string.menu_title)
            Fragments.Old_Live_Map -> AddTitle(R.string.live_map_title)
            Fragments.Street_View -> AddTitle(R.string.wrd_streetview)
            Fragments.ETA -> AddTitle(R.string.text_ab_ejtf_title)
            Fragments.Driver_Full_Journey_History_Map -> AddTitle(R.string.wrd_map_view)
            Fragments.Driver_Performance_Marketing_Page -> {
                AddTitle(R.string.wrd_text_driver_performance)
            }
            Fragments.Driver_Performance_Graph_Fragment -> AddTitle(
                    R.string.wrd_performance_graph_title
            )
            Fragments.Contact_Us -> AddTitle(R.string.contact_us)
            Fragments.Live_Map_Options -> AddTitle(R.string.text_lmf_options)
            Fragments.Select_Vehicles -> AddTitle(R.string.text_ab_svf_title)
            Fragments.Speeding_Graph_Fragment -> AddTitle(R.string.wrd_performance_graph_title)
            else -> {
                // A second when over the same value, reached only by screens with no outer branch;
                // Live_Map, for example, gets its title only here.
                when (fragment) {
                    Fragments.Main_Menu_1, Fragments.Main_Menu_2 -> AddTitle(R.string.menu_title)

                    Fragments.Live_Map -> AddTitle(R.string.live_map_title)

                    Fragments.Contacts_1, Fragments.Contacts_2 -> AddTitle(R.string.contact_us)

                    else -> AddTitle(R.string.blank)
                }
            }
        }
    }

    /**
     * Resets the bar to the default layout (back arrow, home button, no text labels, no badge),
     * applies the changes for this screen and then sets the title. Every call starts from that
     * default, so a change made for one screen never carries over to the next.
     */
    fun SetNavigation(fragmentID: Fragments) {
        log.Log("Setting Navigation for ${fragmentID.name}")

        navBar?.visibility = View.VISIBLE
        leftNavBarButton?.visibility = View.VISIBLE
        rightNavBarButton?.visibility = View.VISIBLE
        leftNavBarText?.visibility = View.GONE
        rightNavBarText?.visibility = View.GONE
        leftNavBarImage?.visibility = View.VISIBLE
        rightNavBarImage?.visibility = View.VISIBLE

        badge?.visibility = View.GONE

        rightNavBarImage?.setImageResource(R.drawable.home_button)
        leftNavBarImage?.setImageResource(R.drawable.navarrow)

        // Listed screens keep the mask over the title; every other screen clears the mask that
        // NavigateToFragment raised.
        if (obfuscatedTitles.contains(fragmentID)) {
            log.Log("Obfuscating $fragmentID title")
            mask.visibility = View.VISIBLE
        } else {
            mask.visibility = View.GONE
            log.Log("Showing $fragmentID title")

        }
        // Branches are keyed on the position of the entry in Fragments
        when (fragmentID.ordinal) {
            // Close image on the right; the left button is invisible but still takes its space.
            45 -> {
                rightNavBarImage?.setImageResource(R.drawable.obclose)
                leftNavBarButton?.visibility = View.INVISIBLE
            }
            // These screens hide the whole nav bar.
            1, 3, 41, 60, 63 -> {
                navBar?.visibility = View.GONE
            }
            // Right button invisible; the left button shows the log-out image.
            7 -> {
                rightNavBarButton?.visibility = View.INVISIBLE
                leftNavBarImage?.setImageResource(R.drawable.log_out)
            }
            // Log-out image only in single-customer mode; the right button gets the what's-new
            // image but stays invisible, and in Flutter mode the whole bar is hidden.
            6, 65, 66 -> {
                if (SettingHelper.instance.readBoolean(SettingsConstants.SettingsKeys.Single_Customer)) {
                    leftNavBarImage?.setImageResource(R.drawable.log_out)
                }
                rightNavBarImage?.setImageResource(R.drawable.whatsnew)
                rightNavBarButton?.visibility = View.INVISIBLE
                if (useFlutter) {
                    hideNavBar()
                }
            }
            else -> {}
        }
        // The title comes last, after the mask and bar state are settled.
        AddTitle(fragmentID)
    }

    /**
     * Only the camera request is handled: when permission is granted and the barcode screen is
     * still current, that fragment, found by its tag, runs forceSetup again. The !! throws if no
     * fragment holds that tag. Other request codes are ignored, and super is not called.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            Constants.REQUEST_CAMERA_ACCESS -> {
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) && currentFragment == Fragments.Barcode_Fragment) {
                    val p: BarcodeQRFragment =
                            supportFragmentManager.findFragmentByTag(currentFragment.name)!! as BarcodeQRFragment
                    p.forceSetup()
                }
                return
            }
        }
    }

    /**
     * Observer callback: passes the helper's current node to the notification button, or an empty
     * map when the helper or its node is null; nothing happens when notificationButton is null.
     */
    override fun refreshTotals() {
        notificationButton?.refreshBadgeTotal(realtimeDatabaseHelper?.currentNode ?: mapOf())
    }


    /** Calls the notification database to update to read **/

    fun setNotificationRead(notificationTypeID: Int) {
        // Forwards to realtimeDatabaseHelper; does nothing while it is null.
        realtimeDatabaseHelper?.add(notificationTypeID)
    }

    fun addLog(url: String, body: String) {
        // Sends the URL and body through the same helper; dropped while it is null.
        realtimeDatabaseHelper?.add(url, body)
    }


    /**
     * Only forwards to super; no request code is handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


}
