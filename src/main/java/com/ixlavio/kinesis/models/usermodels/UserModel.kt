/*
 * Holds the user profile and customer list from a login reply, and writeCustomers saves that list
 * to the database. The permission strings are turned into four access flags once, and all Customer
 * rows get the same flags. The rows replace all stored customers in one background task.
 */
package com.ixlavio.kinesis.models.usermodels

import com.ixlavio.kinesis.database.entities.Customer
import com.ixlavio.kinesis.views.activities.KinesisActivity

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Date

data class UserModel(val user_id : Int,
                 val user_first_name: String = "",
                 val user_last_name: String = "",
                 val user_distance_unit: Int,
                 val user_email: String = "",
                 val customer_list: List<CustomerModel> = ArrayList()) {
    /**
     * The list holds permission strings; an empty list leaves all four flags false, and an empty
     * customer_list clears the stored customers.
     */
    fun writeCustomers(list: ArrayList<String>) {
        val customers = ArrayList<Customer>()

        var canAccessLiveMap = false
        var canAccessJourneyHistory = false
        var canAccessDriverPerformance = false
        var canAccessManageKinesisGroups = false

        list.forEach { permission ->
            when (permission) {
                "can_access_live_map" -> {
                    canAccessLiveMap = true
                }
                "can_access_journey_history" -> {
                    canAccessJourneyHistory = true
                }
                "can_access_driver_performance" -> {
                    canAccessDriverPerformance = true
                }
                "can_manage_kinesis_groups" -> {
                    canAccessManageKinesisGroups = true
                }
            }
        }
        // Each customer's features are joined into one comma-separated string, and every row gets
        // a fresh timestamp.
        customer_list.forEach { customer ->
            customers.add(Customer(
                customer.customer_id,
                customer.customer_name,
                customer.kinesis_cust_service_tel_no,
                customer.telematics_fleet_type,
                customer.customer_services_tel_no,
                customer.eroute_app_url,
                customer.graphql_token,
                customer.is_multi_brand_customer,
                customer.show_velos_feature,
                customer.is_kinesis_core_customer,
                customer.country_code,
                customer.show_telematics_mpg_feature,
                customer.features.joinToString(),
                Date().time,
                canAccessLiveMap,
                canAccessJourneyHistory,
                canAccessDriverPerformance,
                canAccessManageKinesisGroups,
                customer.is_atom_only_customer
            ))
        }
        // Clear then insert, so only the customers from this login remain; the task runs on the io
        // scheduler.
        Single.fromCallable {
            KinesisActivity.database?.customerDao()?.clearCustomers()
            KinesisActivity.database?.customerDao()?.insertCustomers(customers)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }
}
