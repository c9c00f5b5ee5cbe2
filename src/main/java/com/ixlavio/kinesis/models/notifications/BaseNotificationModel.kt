package com.ixlavio.kinesis.models.notifications

import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.views.activities.KinesisActivity

data class BaseNotificationModel(
    var data: BaseNotificationCollectionModel = BaseNotificationCollectionModel()
) {
    //store the fetched notifications in the database
    fun process(){
        var databaseNotifications = KinesisActivity.database?.notificationDao()?.getAllNotifications()

        var notificationData = ArrayList<NotificationEntry>()

        //speeding, idling, out of hours, power loss, geofence, mileage
        var validTypes = intArrayOf(1, 2, 3, 4, 6, 14)

        for(item in this.data.items){

            var newNotification = NotificationEntry(
                notificationId = item.notificationId,
                isSent = item.isSent,
                isSeen = item.isSeen,
                isRead = item.isRead,
                isConfirmed = item.isRead, //base this on the read status
                isUploaded = item.isRead, //base this on the read status

                //data.alert
                alertType = item.data.alert.alertType,
                alertName = item.data.alert.alertName,

                //data.event
                speed = item.data.event.speed,
                roadSpeedLimit = item.data.event.roadSpeedLimit,
                odometerValue = item.data.event.odometerValue,
                longitude = item.data.event.journeyStartLongitude,
                latitude = item.data.event.journeyStartLatitude,
                dateTime = item.data.event.dateTime,
                alertTypeId = item.data.event.alertTypeId,
                address = item.data.event.address,
                pulseAlertId = item.data.event.pulseAlertId,
                timestamp = item.data.event.timestamp,
                journeyStartLatitude = item.data.event.latitude,
                journeyStartLongitude = item.data.event.longitude,
                //data.device
                serviceId = item.data.device.serviceId,
                driverName = item.data.device.driverName,
                vehicleRegistration = item.data.device.vehicleRegistration,
                updatedAt = item.data.device.updatedAt,
                speedUnit = item.data.event.speedUnit,
                odometerUnit = item.data.event.odometerUnit
            )

            var filtered = databaseNotifications?.filter { notification -> notification.notificationId == item.notificationId }

            if(filtered?.count() == 1){

                if(!filtered.first().isRead){
                    newNotification.isRead = filtered.first().isRead
                    newNotification.isSeen = filtered.first().isSeen
                    newNotification.isSent = filtered.first().isSent
                }

                newNotification.isConfirmed = filtered.first().isConfirmed
                newNotification.isUploaded = filtered.first().isUploaded
            }

            if(!validTypes.contains(newNotification.alertType))
            {
                //alert types outside the valid scope are marked as read
                newNotification.isRead = true
            }

            notificationData.add(newNotification)
        }

        KinesisActivity.database?.notificationDao()?.insertNotifications(notificationData)
    }

    //fetch the unread notifications of the given type
    fun fetchNotifications(ofType: Int) : ArrayList<NotificationModel> {

        var items = ArrayList<NotificationModel>()

        this.data.items.forEach { item ->
            if(item.data.alert.alertType == ofType)
            {
                //oki we have the correct type

                if(!item.isRead)
                {
                    items.add(item)
                }
            }
        }

        return items
    }

    //fetch all notifications of the given type
    fun fetchAllNotifications(ofType: Int) : ArrayList<NotificationModel> {
        return ArrayList(this.data.items.filter { item -> item.data.alert.alertType == ofType})
    }

    fun countValidItems() : Int{

        var count = 0

        //speeding, idling, out of hours, power loss, geofence, mileage
        var validTypes = intArrayOf(1, 2, 3, 4, 6, 14)

        this.data.items.forEach { item ->
            if(!item.isRead && validTypes.contains(item.data.alert.alertType))
            {
                count += 1
            }
        }

        return count
    }

    fun countValidItems(ofType: Int) : Int{

        var count = 0

        this.data.items.forEach { item ->
            if(item.data.alert.alertType == ofType)
            {
                if(!item.isRead)
                {
                    count += 1
                }
            }
        }

        return count
    }

    fun countAllItems(ofType: Int) : Int{

        var count = 0

        this.data.items.forEach { item ->
            if(item.data.alert.alertType == ofType)
            {
                count += 1
            }
        }

        return count
    }

}
