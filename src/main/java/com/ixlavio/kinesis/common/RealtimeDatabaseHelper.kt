/*
 * Keeps per-user, per-customer records in the Firebase Realtime Database and tells an observer
 * when totals may have changed. Each operation first signs in anonymously and does its work in the
 * completion callback. That callback reads the user ID from settings and the current customer ID,
 * which falls back to 0. Construction starts getLatestNode, which loads the notifications node
 * into currentNode; add(notificationKey) merges a new key into that node and the cache, and both
 * paths call the observer's refreshTotals. add(url, body) writes separate entries under a livemap
 * path keyed by time.
 */
package com.ixlavio.kinesis.common

import android.content.ContentValues
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class RealtimeDatabaseHelper(observor: RealtimeDatabaseObservor) {

    /// to talk to the realtime database
    val ref: DatabaseReference
    /// to authenticate the user to make sure they have access
    val auth: FirebaseAuth
    /// to hold the meta data for the user
    var currentNode: Map<String, String>
    /// to tell the current listener this is returned
    var mObservor: WeakReference<RealtimeDatabaseObservor>


    init {
        ref = FirebaseDatabase.getInstance().reference
        auth = FirebaseAuth.getInstance()
        currentNode = emptyMap()
        // A WeakReference lets the observer be collected while callbacks are pending;
        // refreshTotals then does nothing.
        mObservor = WeakReference(observor)
        // Starts the first read as soon as the helper is built.
        getLatestNode()
    }


    fun add(notificationKey: Int) {

        // addOnCompleteListener fires whether sign-in succeeds or fails, so the write is attempted
        // in both cases.
        auth.signInAnonymously().addOnCompleteListener {

            val customerID = CoreVehicleDriverHelper.getInstance().GetCurrentCustomer()?.customer_id ?: 0
            val userID : String = SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.User_ID)

            val path = "/notifications/" + userID + "/" + customerID + "/"

            // Timestamps use UTC in yyyy-MM-dd HH:mm:ss form and are stored as the value of each
            // key.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val updateDate = sdf.format(Date())

            var newNode = currentNode.toMutableMap()
            newNode["modified_date"] = updateDate
            // The key is built from the number, so 7 gives notification_key_7.
            newNode["notification_key_" + notificationKey] = updateDate
            // Merges the cached keys plus this key and modified_date into the stored node.
            ref.child(path).updateChildren(newNode as Map<String, Any>)

            // The cache is rebuilt from currentNode plus only the new key, so modified_date is
            // sent to the database but not kept locally.
            newNode = currentNode.toMutableMap()
            newNode["notification_key_" + notificationKey] = updateDate
            currentNode = newNode
            refreshTotals()
        }

    }


    fun add(url: String, body: String) {

        auth.signInAnonymously().addOnCompleteListener {

            val customerID = CoreVehicleDriverHelper.getInstance().GetCurrentCustomer()?.customer_id ?: 0
            val userID : String = SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.User_ID)

            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val updateDate = sdf.format(Date())

            // Removing the space gives a yyyy-MM-ddHH:mm:ss key; two calls in the same second
            // share it, and the later setValue replaces the earlier entry.
            val time = updateDate.replace(" ", "")

            val dict: MutableMap<String, String> = mutableMapOf()
            dict["url"] = url
            dict["body"] = body
            dict["time"] = updateDate

            val path = "/livemap/" + userID + "/" + customerID + "/" + time + "/"
            ref.child(path).setValue(dict)
        }
    }


    private fun refreshTotals() {
        // get() returns null once the observer has been collected, and then no call is made.
        mObservor?.get()?.refreshTotals()
    }


    fun getLatestNode() {

        auth.signInAnonymously().addOnCompleteListener {
            val customerID = CoreVehicleDriverHelper.getInstance().GetCurrentCustomer()?.customer_id ?: 0
            val userID : String = SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.User_ID)

            val path = "/notifications/" + userID + "/" + customerID + "/"

            // The observer is resolved once here and held strongly by the listener until the read
            // finishes.
            val observor = mObservor?.get()

            ref.child(path).addListenerForSingleValueEvent(object : ValueEventListener {

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // When the node does not exist, currentNode keeps its previous value, but the
                    // observer is still notified.
                    if (dataSnapshot.exists()) {

                        currentNode = dataSnapshot.value as Map<String, String>
                    }
                    observor?.refreshTotals()
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    // A failed read is only logged; currentNode stays unchanged and the observer
                    // is not notified.
                    Log.e(ContentValues.TAG, "onCancelled: Failed to read user!")
                }
            }
            )
        }
    }

}
