/*
 * Builds the main menu screen: each time it resumes it collects menu tiles from feature checks on
 * the shared core helper and from boolean resources, then spreads them over one or two pages of a
 * pager. Most tile presses navigate straight to another screen. The dashcam tile instead posts a
 * request, and the reply comes back through parseSuccess, parseSuccessfulFailure or parseFailure.
 * Each of these reads the shared networkCall field to tell which request answered. On resume the
 * fragment also sends the stored push token once when a setting flag asks for it, then clears the
 * flag.
 */
package com.ixlavio.kinesis.views.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseMenuFragment
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.common.RealtimeDatabaseHelper
import com.ixlavio.kinesis.common.RealtimeDatabaseObservor
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.helpermethods.getPostJSONString
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.HasDashcams
import com.ixlavio.kinesis.models.MenuModel
import com.ixlavio.kinesis.views.activities.MarketingActivity

import java.io.UnsupportedEncodingException

import org.json.JSONObject

class MainMenuFragment : BaseMenuFragment() {

    companion object {
        /**
         * Stores the enum twice, on fragmentID and as its ordinal under "index" in the arguments;
         * fragmentName returns the fragmentID copy.
         */
        fun newInstance(index: Fragments): MainMenuFragment {
            val f = MainMenuFragment()
            f.fragmentID = index
            val args = Bundle()
            args.putInt("index", index.ordinal)
            f.arguments = args
            return f
        }
    }

    /**
     * Rebuilt on every onResume, with a page count of 1 or 2 that stays fixed for that adapter.
     */
    private var pagerAdapter: MainMenuFragment.ScreenSlidePagerAdapter? = null
    /**
     * Must be assigned in onCreateView before onResume runs, because onResume sets its visibility
     * and the property is lateinit.
     */
    lateinit var swipeView: LinearLayout
    /**
     * Both pages are created once per menu fragment and returned by the adapter as the same
     * instances; onResume repopulates them rather than creating new ones.
     */
    val page0: EmptyMenuFragment = EmptyMenuFragment.newInstance(Fragments.Main_Menu_1)
    val page1: EmptyMenuFragment = EmptyMenuFragment.newInstance(Fragments.Main_Menu_2)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.fragment_main_menu, container, false) ?: return View(this.context)

        swipeView = rootView.findViewById<LinearLayout>(R.id.menu_swiper) as LinearLayout
        createPageSwipers(rootView)

        return rootView
    }

    override fun onResume() {
        super.onResume()

        log.Log("Menu Resumed")

        // The safe call plus "!= false" is true when the list is null or empty, so telematics is
        // fetched only when nothing is cached.
        if (core.GetCurrentTelematicsList()?.isEmpty() != false) {
            CallTelematics()
        }

        // Replaces the shared VideoHelper on every resume, so any hasDashcams result from an
        // earlier press is dropped until the dashcam tile is pressed again.
        VideoHelper.instance = VideoHelper()

        // The hosting activity must implement RealtimeDatabaseObservor, or this cast throws.
        mActivity?.realtimeDatabaseHelper = RealtimeDatabaseHelper(this.mActivity as RealtimeDatabaseObservor)
        // Points both pages back at this fragment, whose buttonPressed override handles the tile
        // tags.
        page0.delegate = this
        page1.delegate = this

        val itemList: ArrayList<MenuModel> = ArrayList()

        // The fourth argument is the inverse of the matching core permission check, so it is true
        // when that feature may not be shown.
        itemList.add(MenuModel(MenuItem.Live_Map, R.string.live_map_title, R.drawable.menu_livemap, !core.CanShowLiveMap()))
        itemList.add(MenuModel(MenuItem.Journey_History, R.string.journey_history_title, R.drawable.menu_jhistory, !core.CanShowJH()))
        itemList.add(MenuModel(MenuItem.Vehicle_Performance, R.string.wrd_text_vehicle_performance, R.drawable.menu_vperf))

        // Atom customers get this tile only when should_show_dp is true, and buttonPressed then
        // sends them to the marketing page instead of the search picker.
        if (!core.IsAtomCustomer() || resources.getBoolean(R.bool.should_show_dp)) {
            itemList.add(MenuModel(MenuItem.Driver_Performance, R.string.wrd_text_driver_performance, R.drawable.menu_dperf, !core.CanShowDP(), false))
        }

        itemList.add(MenuModel(MenuItem.Notifications, R.string.notification_menu_title, R.drawable.ic_notifications_icon))

        if (core.shouldShowDashcam()) {
            itemList.add(MenuModel(MenuItem.Dashcam, R.string.dashcam_menu_title, R.drawable.ic_dashcam_icon))
        }

        itemList.add(MenuModel(MenuItem.Speeding_Performance, R.string.wrd_speeding, R.drawable.ic_speeding_alert))

        if (resources.getBoolean(R.bool.should_show_invoices)) {
            itemList.add(MenuModel(MenuItem.Invoices, R.string.invoice_title, R.drawable.invoices))
        }

        if (resources.getBoolean(R.bool.shows_contact_us)) {
            itemList.add(MenuModel(MenuItem.Contact_Us, R.string.contact_us, R.drawable.menu_contact))
        }

        if (resources.getBoolean(R.bool.should_show_scanner)) {
            itemList.add(MenuModel(MenuItem.Device_Scanner, R.string.device_scanner, R.drawable.ic_atom_logo_symbol))
        }

        // Splits the page up if more than will fit
        if (itemList.size > 6) {
            // Items keep their insertion order: the first six go to page0 and the rest to page1.
            // For example, eight tiles give six on page0 and two on page1. Any overflow past six
            // always lands on page1, because there is no third page.
            val firstPageList: ArrayList<MenuModel> = ArrayList()
            val secondPageList: ArrayList<MenuModel> = ArrayList()

            var i = 0
            for (item in itemList){
                if (i < 6){
                firstPageList.add(item)
                } else {
                secondPageList.add(item)
                }
                i++
            }

            page0.populate(firstPageList)
            page1.populate(secondPageList)

            // Instantiate the PagerAdapter.
            pagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, 2)
            // The swipe indicator is shown only when there is a second page to swipe to.
            swipeView.visibility = View.VISIBLE

        } else {
            // page1 is not repopulated here, but an adapter count of 1 keeps it out of reach.
            page0.populate(itemList)
            pagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, 1)
            swipeView.visibility = View.GONE
        }

        // The adapter is attached only after both pages have been populated, so the first page it
        // shows already holds its items.
        mPager.adapter = pagerAdapter
        setSwipeIndicator()

        log.Log("Pager page " + mPager.currentItem + ")")

        // Runs last on each resume, after the menu and pager are set up.
        updateTokenIfRequired()

    }

    /**
     * The Handler is created inside the UI-thread block, so it binds to the main looper and the
     * spinner stops half a second later on the main thread.
     */
    override fun PostVehicleCall() {
        mActivity?.runOnUiThread {
            Handler().postDelayed({
                stopSpinner()
            }, 500)
        }
    }

    private fun updateTokenIfRequired() {

        // Returns before reading the flag when there is no activity, so a pending token update
        // waits for a later resume.
        val activity = mActivity ?: return

        if (SettingHelper.instance.readBoolean(SettingsConstants.SettingsKeys.Update_Token)) {
            val token = SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Push_Token)

            LoggingService.sharedService.SendFeedback(token)

            // params is shared state, so it is cleared to keep keys from an earlier request out of
            // this body.
            params.clear()

            params["customer_surr_id"] = SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Customer_ID)
            params["user_id"] = SettingHelper.instance.readString(SettingsConstants.SettingsKeys.User_ID)
            params["push_token"] = token
            params["bundle_id"] = activity.packageName

            try {
                LoggingService.sharedService.Log("Attempting connection")
                val body = getPostJSONString(params)
                LoggingService.sharedService.Log("body = " + body)
                // Set before posting so the parse callbacks can identify the reply; no override
                // here handles Send_Token, so only the base class acts on it.
                networkCall = NetworkCalls.Send_Token
                PostNetworkRequest(urlConstructor.sendPushToken(), body, MEDIA_TYPE_JSON)
                LoggingService.sharedService.Log("Posted")
                stopSpinner()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            // Sits outside the try, so an UnsupportedEncodingException still clears the flag and
            // the token is not resent on the next resume.
            SettingHelper.instance.writeBool(SettingsConstants.SettingsKeys.Update_Token, false)
        }
    }

    // Handlers

    override fun buttonPressed(tag: MenuItem) {

        // The Flutter live map is used only when the core says the new UI should be seen and the
        // activity's useFlutter is also true.
        val shouldUseFlutter: Boolean = if (CoreVehicleDriverHelper.instance.ShoulSeeNewUI()) {
            mActivity!!.useFlutter
        } else {
            false
        }

        when (tag) {
            MenuItem.Live_Map -> {

                val destination: Fragments = if (shouldUseFlutter) {
                    Fragments.Live_Map
                } else {
                    Fragments.Old_Live_Map
                }
                this.NavigateTo(destination)
            }
            MenuItem.Journey_History -> this.NavigateTo(Fragments.Journey_History_Sort_Picker_Fragment)
            MenuItem.Vehicle_Performance -> this.NavigateTo(Fragments.Vehicle_Performance_Sort_Picker_Fragment)
            MenuItem.Driver_Performance -> if (this.core.IsAtomCustomer()) {
                this.NavigateTo(Fragments.Driver_Performance_Marketing_Page)
            } else {
                this.NavigateTo(Fragments.Driver_Performance_Search_Type_Picker)
            }
            MenuItem.Invoices -> this.NavigateTo(Fragments.Invoice_Tiles)
            MenuItem.Whats_New -> this.NavigateTo(Fragments.OnBoarding)
            MenuItem.Device_Scanner -> this.NavigateTo(Fragments.Barcode_Fragment)
            MenuItem.Speeding_Performance -> this.NavigateTo(Fragments.Speeding_Search_Type_Picker)
            MenuItem.Contact_Us -> this.NavigateTo(Fragments.Contact_Us_Menu)
            MenuItem.Notifications -> this.NavigateTo(Fragments.Notification_Menu)
            MenuItem.Dashcam -> {
                // Dashcam does not navigate straight away; the hasDashcams reply decides the
                // screen in parseSuccess. If put throws, the body is posted without the customer
                // key.
                val body = JSONObject()
                try {
                    body.put("customer", settings.readString(SettingsConstants.SettingsKeys.Customer_ID))
                } catch (e: Exception) {

                }

                networkCall = NetworkCalls.GET_HAS_DASHCAMS
                log.Log(body.toString())
                PostNetworkRequest(urlConstructor.hasDashcams, body.toString(), MEDIA_TYPE_JSON)
            }
            else -> {
            }
        }
    }

    /**
     * true opens MarketingActivity as a separate activity; false stays in the app's own fragment
     * navigation.
     */
    fun showDashcamScreen(showMarketing: Boolean) {
        if (showMarketing) {
            val intent = Intent(this.context, MarketingActivity::class.java)
            startActivity(intent)
        } else {
            this.NavigateTo(Fragments.Dashbcam_Sort_Picker_Fragment)
        }
    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)

        when (networkCall) {
            NetworkCalls.GET_HAS_DASHCAMS -> {
                val result = gson.fromJson(response, HasDashcams::class.java)
                // Stored on the VideoHelper created in the latest onResume.
                VideoHelper.instance.hasDashcams = result
                // A missing data object or found count counts as 0 and shows marketing; for
                // example, found = 3 opens the dashcam sort picker.
                showDashcamScreen((result.data?.found ?: 0) == 0)
            }
            else -> {

            }
        }
    }

    /**
     * Both failure callbacks show the same generic alert for the dashcam request, posted to the UI
     * thread.
     */
    override fun parseSuccessfulFailure(response: String) {
        super.parseSuccessfulFailure(response)

        when (networkCall) {

            NetworkCalls.GET_HAS_DASHCAMS -> {
                mActivity?.let { activity ->
                    activity.runOnUiThread {
                        activity.showAlert(R.string.dashcam_menu_title,R.string.generic_error)
                    }
                }

            }
            else -> {}
        }
    }

    override fun parseFailure(error: String) {
        super.parseFailure(error)

        when (networkCall) {

            NetworkCalls.GET_HAS_DASHCAMS -> {
                mActivity?.let { activity ->
                    activity.runOnUiThread {
                        activity.showAlert(R.string.dashcam_menu_title,R.string.generic_error)
                    }
                }

            }
            else -> {}
        }
    }

    override fun fragmentName() : Fragments {
        return fragmentID
    }

    /**
     * The block's return value is discarded, and nothing runs if there is no activity.
     */
    override fun <T> runOnMain(block: () -> T) {
        mActivity?.runOnUiThread {
            block.invoke()
        }
    }

    /**
     * getItem returns the held page0 and page1; since count is at most 2, the fallback empty
     * fragment is not requested by this fragment.
     */
    private inner class ScreenSlidePagerAdapter(fm: FragmentManager, var pages: Int) : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            return pages
        }

        override fun getItem(position: Int): Fragment {

            return when (position) {
                0 -> page0
                1 ->  page1
                else -> EmptyMenuFragment.newInstance(Fragments.No_Fragment)
            }
        }
    }

}
