/*
 * A Room row for a customer, listed among KinesisDatabase's entities, handled by CustomerDao and
 * converted by CreateCustomerModel. Every property has a default, so Kotlin also gives the class a
 * no-argument constructor. Being a data class, its equals and copy cover all nineteen fields.
 */
package com.ixlavio.kinesis.database.entities

import com.ixlavio.kinesis.models.usermodels.CustomerModel

/**
 * One customer account of the logged-in user. features holds the customer's feature list joined
 * with ", " (split again for the model), and the has_ flags come from the user's permissions.
 */
data class Customer(
    var customer_id: String = "",
    var customer_name: String = "",
    var kinesis_cust_service_tel_no: String = "",
    var telematics_fleet_type: Int = 0,
    var customer_services_tel_no: String = "",
    var eroute_app_url: String = "",
    var graphql_token: String = "",
    var multi_brand_customer: Boolean = false,
    var show_velos_feature: Boolean = false,
    var kinesis_core_customer: Boolean = false,
    var country_code: String = "",
    var show_telematics_mpg_feature: Boolean = false,
    var features: String = "",
    var last_updated: Long = 0L,
    var has_live_map: Boolean = false,
    var has_journey_history: Boolean = false,
    var has_driver_performance: Boolean = false,
    var has_group_manage: Boolean = false,
    var atom_only_customer: Boolean = false
) {
    /**
     * Arguments are passed by position in declaration order, so a reordered CustomerModel
     * constructor would silently swap fields of the same type. A features value of "Live Map,
     * Dashcam" becomes a new mutable list of two entries, and an empty string becomes an empty
     * list.
     */
    fun CreateCustomerModel(): CustomerModel = CustomerModel(
        customer_id, customer_name, kinesis_cust_service_tel_no, telematics_fleet_type,
        customer_services_tel_no, eroute_app_url, graphql_token, multi_brand_customer,
        show_velos_feature, kinesis_core_customer, country_code, show_telematics_mpg_feature,
        ArrayList(if (features.isEmpty()) emptyList<String>() else features.split(", ")), last_updated,
        has_live_map, has_journey_history, has_driver_performance, has_group_manage,
        atom_only_customer
    )
}
