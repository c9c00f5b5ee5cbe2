/*
 * The customer account data class: parsed account fields plus the has_ permission flags. Every
 * @JvmField field also gets a Java-style accessor method below.
 */
package com.ixlavio.kinesis.models.usermodels

/**
 * One customer account from the login's customer_list. The has_ flags come from the user's
 * permissions and are only set on models built from the stored Customer.
 */
data class CustomerModel(
    @JvmField val customer_id: String = "",
    val customer_name: String = "",
    val kinesis_cust_service_tel_no: String = "",
    @JvmField val telematics_fleet_type: Int = 0,
    val customer_services_tel_no: String = "",
    val eroute_app_url: String = "",
    val graphql_token: String = "",
    val is_multi_brand_customer: Boolean = false,
    val show_velos_feature: Boolean = false,
    @JvmField val is_kinesis_core_customer: Boolean = false,
    @JvmField val country_code: String = "",
    val show_telematics_mpg_feature: Boolean = false,
    @JvmField val features: ArrayList<String> = ArrayList(),
    val last_updated: Long = 0,
    @JvmField val has_live_map: Boolean = false,
    @JvmField val has_journey_history: Boolean = false,
    @JvmField val has_driver_performance: Boolean = false,
    @JvmField val has_group_manage: Boolean = false,
    @JvmField val is_atom_only_customer: Boolean = false
) {
    fun getCustomer_id() = customer_id
    fun getTelematics_fleet_type() = telematics_fleet_type
    /**
     * The is_ flags use the field name itself as the accessor, with no get prefix.
     */
    fun is_kinesis_core_customer() = is_kinesis_core_customer
    fun getCountry_code() = country_code
    fun getFeatures() = features
    /**
     * The has_ flags take a getHas_ prefix, unlike the is_ accessors.
     */
    fun getHas_live_map() = has_live_map
    fun getHas_journey_history() = has_journey_history
    fun getHas_driver_performance() = has_driver_performance
    fun getHas_group_manage() = has_group_manage
    fun is_atom_only_customer() = is_atom_only_customer
}
