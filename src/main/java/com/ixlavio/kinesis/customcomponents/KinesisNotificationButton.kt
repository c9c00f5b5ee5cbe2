/*
 * Shows a menu button with a badge for the total count of unseen notifications and a small spinner
 * for network activity. setUpExtraViews adds the spinner and subscribes to the notification count
 * table, so every emission from that table recomputes the badge. refreshBadgeTotal posts the
 * last-seen timestamp for each notification type to the count endpoint. parseSuccess stores the
 * returned counts through importCount, whose insert feeds that same subscription. Each parse
 * callback and invalidToken hide the spinner on the main thread through the delegate.
 */
package com.ixlavio.kinesis.customcomponents

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.database.entities.NotificationCount
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.DisplayHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.interfaces.MenuItemInterface
import com.ixlavio.kinesis.interfaces.NetworkInterface
import com.ixlavio.kinesis.models.MenuModel
import com.ixlavio.kinesis.models.notifications.NotificationCountModel
import com.ixlavio.kinesis.models.vehiclemodels.PositionModel
import com.ixlavio.kinesis.views.activities.KinesisActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException

import okhttp3.Response

import org.json.JSONObject

class KinesisNotificationButton : KinesisMenuButton, NetworkInterface {
    /**
     * Set by registerDatabase; stays null when KinesisActivity.database is null at setup time.
     */
    var subscription: Disposable? = null
    /**
     * Created in setUpExtraViews, so calling startSpinner or stopSpinner before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var progressBar: ProgressBar

    /**
     * parseSuccess imports counts only while this is Fetch_Notification_Count; refreshBadgeTotal
     * sets it again before each request.
     */
    override var networkCall: NetworkCalls = NetworkCalls.Fetch_Notification_Count
    override var params: HashMap<String, String> = HashMap<String, String>()
    override var currentDeviceBase: PositionModel = PositionModel()

    constructor(context: Context) : super(context) {}


    constructor(context: Context, tag: MenuModel, menuDelegate: MenuItemInterface) : super(
        context,
        tag,
        menuDelegate
    ) {

    }

    override fun setUpExtraViews(view: View?, context: Context) {
        // The cast assumes the button's view is a RelativeLayout and throws ClassCastException
        // otherwise.
        val v: RelativeLayout = view as RelativeLayout

        progressBar = ProgressBar(context)
        // One scaled value sets both the size and the two margins, so the spinner is square and
        // inset equally from the bottom and start edges.
        val scaleIt = DisplayHelper.getInstance().scaleIt(26)
        val relParams = RelativeLayout.LayoutParams(scaleIt, scaleIt)
        relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        relParams.addRule(RelativeLayout.ALIGN_PARENT_START)
        relParams.marginStart = scaleIt
        relParams.bottomMargin = scaleIt
        progressBar.layoutParams = relParams

        v.addView(progressBar)

        // The spinner stays hidden until startSpinner is called.
        this.stopSpinner()

        registerDatabase()
    }

    /**
     * Keys in currentTotals have the form "notification_key_<type id>"; for example, SPEEDING
     * looks up "notification_key_1", and a missing key sends the fixed default date instead.
     * customerId becomes "0" when there is no current customer.
     */
    fun refreshBadgeTotal(currentTotals: Map<String, String>) {
        try {
            networkCall = NetworkCalls.Fetch_Notification_Count
            val currentCustomer= CoreVehicleDriverHelper.getInstance().GetCurrentCustomer()
            val customerID = currentCustomer?.customer_id ?: 0
            val userId = SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.User_ID)
            this.params.clear()
            this.params["userId"] = userId
            this.params["customerId"] = customerID.toString()

            val timestampMap = mutableMapOf<String,String>()
            for (type in VelocityNotificationType.values()) {
                val typeKey = type.type.toString()

                // Types without a stored timestamp fall back to a fixed start date
                timestampMap[type.type.toString()] = if(currentTotals.containsKey("notification_key_$typeKey")){
                    currentTotals["notification_key_$typeKey"].toString()
                }else{
                    "2020-01-01 00:00:00"
                }
            }

            // Produces one JSON object keyed by type id, such as {"1":"…","2":"2020-01-01
            // 00:00:00",…}, sent as the typeTimestamps form field.
            val jsonString = JSONObject(timestampMap).toString()
            this.params["typeTimestamps"] = jsonString

            val postDataPayload = getPostDataString(this.params)
            val url: String = this.urlConstructor.fetchNotificationCount()
            // The reply arrives later through parseSuccess or one of the failure callbacks.
            PostNetworkRequest(url, postDataPayload, MEDIA_TYPE_FORM)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * The ids are not contiguous and serve as the JSON keys in refreshBadgeTotal; FUELALERT is
     * sent to the server, but refreshView does not add a fuel count.
     */
    enum class VelocityNotificationType(val type: Int) {
        SPEEDING(1),
        IDLING(2),
        OOH(3),
        POWERLOSS(4),
        GEOFENCE(6),
        MILEAGE(14),
        FUELALERT(999),

    }

    private fun registerDatabase() {
        val db = KinesisActivity.database
        // The query runs on the IO scheduler and results are delivered on the main thread, so
        // refreshView can safely update the badge view.
        subscription = db?.notificationCountDao()?.getNotificationCount()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { result ->
                this.refreshView(result)
            }
    }


    private fun refreshView(notificationModel: List<NotificationCount>) {
        if(notificationModel.isNotEmpty()){
            // Only the first row is read; importCount always builds its record with 1 as the first
            // constructor argument.
            var model = notificationModel[0]
            // Example: 2 speeding and 3 idling with all other counts 0 shows "5". An empty list
            // leaves the badge as it was.
            val sum = model.Speeding + model.OOH + model.Mileage + model.Geofence + model.PowerLoss + model.Idling
            if (sum > 0) {
                badge.text = sum.toString()
                badge.visibility = View.VISIBLE
            } else {
                badge.visibility = View.GONE
            }
        }
    }

    override fun invalidToken() {
        if (this.delegate != null) {
            this.delegate!!.runOnMain { this.stopSpinner() }
        }
    }

    override fun startSpinner() {
        progressBar.visibility = View.VISIBLE
    }

    override fun stopSpinner() {
        progressBar.visibility = View.GONE
    }


    override fun parseSuccessfulFailure(response: String) {
        if (this.delegate != null) {
            this.delegate!!.runOnMain { this.stopSpinner() }
        }
    }

    override fun parseSuccess(response: String) {
        log.LogLongEntry(response)
        if (networkCall == NetworkCalls.Fetch_Notification_Count) {
            // Gson returns null for an empty body, and the null check skips the import in that
            // case.
            val model = gson.fromJson(response, NotificationCountModel::class.java)
            if (model != null) {
                importCount(model)
            }
        }
        if (this.delegate != null) {
            this.delegate!!.runOnMain { this.stopSpinner() }
        }
    }

    private fun importCount(model: NotificationCountModel) {

            // The arguments are passed by position, so their order must match the parameter order
            // of NotificationCount's constructor.
            var newCountRecord = NotificationCount(1, model.data.speeding, model.data.oOH, model.data.mileage, model.data.geofence, model.data.idling, model.data.powerLoss)
            var db = KinesisActivity.database
            // The insert makes the table emit again, and the subscription from registerDatabase
            // then redraws the badge.
            db?.notificationCountDao()?.insertCount(newCountRecord)

    }

    override fun parseFailure() {
        if (this.delegate != null) {
            this.delegate!!.runOnMain { this.stopSpinner() }
        }
    }

    override fun parseFailure(error: String) {
        if (this.delegate != null) {
            this.delegate!!.runOnMain { this.stopSpinner() }
        }
    }


    override fun parseFailure(response: Response) {
        if (this.delegate != null) {
            this.delegate!!.runOnMain { this.stopSpinner() }
        }
    }

    override fun PostVehicleCall() {

    }

}
