/*
 * Turns a login response into the signed-in session state. On success, UpdateOrAdd records the
 * token on URLConstructor, picks a default customer, builds a User and stores the profile in
 * settings. It then replaces the stored user and, through UserModel.writeCustomers, the stored
 * customers on a background thread. On failure it logs the detail and clears stored users. The
 * same permission strings set the same access flags on every Customer it builds.
 */
package com.ixlavio.kinesis.models.usermodels

import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.database.entities.Customer
import com.ixlavio.kinesis.database.entities.User
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.SelectNewCustomer
import com.ixlavio.kinesis.views.activities.KinesisActivity

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Date

/**
 * Login reply: token and permissions apply to the whole account, and user_config carries the
 * profile and its customers; success decides which branch UpdateOrAdd takes.
 */
data class LoginModel (val token: String = "",
                val detail : String = "",
                val user_config: UserModel,
                val permissions: ArrayList<String> = ArrayList(),
                val success: Boolean = false) {
    /**
     * Returns the new User on success, or null when success is false; the database writes are only
     * scheduled, so they may not have finished when this returns.
     */
    fun UpdateOrAdd(): User? {
        if (success) {
            // The raw token is stored with a "Token " prefix; the User below keeps the token
            // without the prefix.
            URLConstructor.constructor.userToken = "Token $token"
            // True for two or more customers; with 0 or 1 it is false, so a user with no customers
            // is treated as single-customer.
            val hasMoreCustomer =
                user_config.customer_list.size >= 2
            // Stays empty when customer_list is empty; otherwise it is the first customer's id,
            // even when there are several.
            var defaultId = ""
            if (user_config.customer_list.isNotEmpty()) {
                defaultId = user_config.customer_list[0].customer_id
                //Only select the first customer if they only have one customer
                if (!hasMoreCustomer) {
                    // Each flag becomes true if its permission string appears anywhere in the
                    // list; unknown strings are ignored and repeats change nothing, so
                    // ["can_access_live_map"] sets only the live-map flag.
                    var canAccessLiveMap = false
                    var canAccessJourneyHistory = false
                    var canAccessDriverPerformance = false
                    var canAccessManageKinesisGroups = false

                    permissions.forEach { permission ->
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

                    val customerModel = user_config.customer_list[0]
                    // Date().time stamps the row with the current time in epoch milliseconds.
                    val customer = Customer(
                        customerModel.customer_id,
                        customerModel.customer_name,
                        customerModel.kinesis_cust_service_tel_no,
                        customerModel.telematics_fleet_type,
                        customerModel.customer_services_tel_no,
                        customerModel.eroute_app_url,
                        customerModel.graphql_token,
                        customerModel.is_multi_brand_customer,
                        customerModel.show_velos_feature,
                        customerModel.is_kinesis_core_customer,
                        customerModel.country_code,
                        customerModel.show_telematics_mpg_feature,
                        customerModel.features.joinToString(),
                        Date().time,
                        canAccessLiveMap,
                        canAccessJourneyHistory,
                        canAccessDriverPerformance,
                        canAccessManageKinesisGroups,
                        customerModel.is_atom_only_customer
                    )
                    // Only a single-customer login selects a customer here; with several, the
                    // choice is left to a later call of SelectNewCustomer.
                    SelectNewCustomer(customer)
                }
            }
            // The last two arguments are the default customer id and whether the user has more
            // than one customer.
            val user = User(
                user_config.user_id,
                user_config.user_first_name,
                user_config.user_last_name,
                user_config.user_distance_unit,
                user_config.user_email,
                token,
                defaultId,
                hasMoreCustomer
            )

            // Profile fields are written to settings synchronously, before the database work is
            // queued.
            SettingHelper.instance.writeInt(
                SettingsConstants.SettingsKeys.User_ID,
                user_config.user_id
            )
            SettingHelper.instance.writeString(
                SettingsConstants.SettingsKeys.First_Name,
                user_config.user_first_name
            )
            SettingHelper.instance.writeString(
                SettingsConstants.SettingsKeys.Surname,
                user_config.user_last_name
            )
            SettingHelper.instance.writeString(
                SettingsConstants.SettingsKeys.Email_Address,
                user_config.user_email
            )
            SettingHelper.instance.writeString(
                SettingsConstants.SettingsKeys.Distance_Unit,
                user_config.user_distance_unit.toString()
            )
            // Clearing before inserting keeps one stored user; the lambda runs on the io
            // scheduler, and the empty subscribe ignores the result.
            Single.fromCallable {
                KinesisActivity.database?.userDao()?.clearUsers()
                KinesisActivity.database?.userDao()?.insertUser(user)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()

            // Replaces the stored customer rows for every customer in the list, including the one
            // just selected.
            user_config.writeCustomers(permissions)
            return user
        } else {
            LoggingService.sharedService.LogError("No success recieved: $detail")
            // A failed login removes any stored user; nothing is written to settings and null is
            // returned.
            Single.fromCallable { KinesisActivity.database?.userDao()?.clearUsers() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
        }
        return null
    }
}
