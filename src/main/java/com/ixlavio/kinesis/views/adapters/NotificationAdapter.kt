package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helpermethods.dateToReadableString
import com.ixlavio.kinesis.helpermethods.timeToReadableString
import com.ixlavio.kinesis.views.activities.KinesisActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class NotificationAdapter(private val mActivity: Activity, values: List<NotificationEntry>) :
    ArrayAdapter<NotificationEntry>(mActivity, R.layout.list_notification_standard, values) {

    @Override
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var convertView: View?
        if (view == null) {
            val layoutInflater = mActivity.layoutInflater
            convertView = layoutInflater.inflate(
                R.layout.list_notification_standard,
                null
            )
            val viewHolder = NotificationAdapter.ViewHolder()
            viewHolder.name = convertView!!.findViewById(R.id.notification_list_name) as TextView
            viewHolder.reg = convertView.findViewById(R.id.notification_list_reg) as TextView
            viewHolder.time = convertView.findViewById(R.id.notification_list_time) as TextView
            viewHolder.date = convertView.findViewById(R.id.notification_list_date) as TextView
            viewHolder.date!!.fsShow()
            viewHolder.time!!.fsShow()
            convertView.tag = viewHolder
        } else {
            convertView = view
        }
        val accidentNotification = getItem(position)!!
        // Fill the view
        val viewHolder = convertView?.tag as ViewHolder
        val isAlertRead: Boolean

        if (mActivity is KinesisActivity) {
            val alertType = accidentNotification.alertType

            if (mActivity.realtimeDatabaseHelper?.currentNode
                    ?.containsKey("notification_key_$alertType") == true
            ) {
                val lastAlertSeen = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }.parse(
                    mActivity.realtimeDatabaseHelper!!.currentNode!!
                        .get("notification_key_$alertType")
                )
                isAlertRead = Date(accidentNotification.timestamp) > lastAlertSeen
            } else {
                isAlertRead = false
            }
        } else {
            isAlertRead = false
        }

        if (!isAlertRead) {
            convertView!!.setBackgroundResource(R.color.notification_read_background)
        } else {
            convertView!!.setBackgroundResource(R.color.notification_unread_background)
        }
        if (accidentNotification.driverName.isEmpty()) {
            viewHolder.name?.text = "-"
        } else {
            viewHolder.name?.text = accidentNotification.driverName
        }
        viewHolder.reg?.text = accidentNotification.vehicleRegistration
        viewHolder.date?.text =
            dateToReadableString(Date(accidentNotification.timestamp), mActivity)
        viewHolder.time?.text =
            timeToReadableString(Date(accidentNotification.timestamp))
        return convertView!!
    }

    class ViewHolder {
        var name: TextView? = null
        var reg: TextView? = null
        var date: TextView? = null
        var time: TextView? = null
    }
}
