/*
 * Shares the selected notification type, the loaded notifications and the current entry across
 * screens through one instance, and filters the loaded set by the selected type on request.
 */
package com.ixlavio.kinesis.helperclasses

import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.models.notifications.BaseNotificationModel
import com.ixlavio.kinesis.models.notifications.NotificationModel

class NotificationHelper {
    public var notificationTile: KinesisMenuButton? = null
    /**
     * Stays -1 until a type is chosen, and is passed unchanged to fetchAllNotifications.
     */
    public var selectedNotificationType = -1
    public var currentNotifications: BaseNotificationModel = BaseNotificationModel()
    public var currentNotification: NotificationEntry = NotificationEntry()

    public fun getSelectedNotifications(): ArrayList<NotificationModel>
    {
        return currentNotifications.fetchAllNotifications(selectedNotificationType)
    }
    companion object
    {
        @JvmField val instance: NotificationHelper = NotificationHelper()
        fun getInstance() = instance
    }

}
