/*
 * Holds a list of notification models and an optional map-valued last key.
 */
package com.ixlavio.kinesis.models.notifications

data class BaseNotificationCollectionModel(
    var items: ArrayList<NotificationModel> = ArrayList(),
    var lastKey: Map<String, Any>? = null
)
