package com.ixlavio.kinesis.helpermethods

import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys
import com.ixlavio.kinesis.database.entities.Customer
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper

fun SelectNewCustomer(customer : Customer) {
    //Clean up - get rid of existing data
    SettingHelper.instance.RemoveAllVehicles()
    val kinesisPhone = customer.kinesis_cust_service_tel_no
    // The Kinesis number is preferred unless it is null or blank.
    val customerPhone : String = if (!kinesisPhone.isNullOrBlank()) {
        kinesisPhone
    } else {
        customer.customer_services_tel_no
    }
    SettingHelper.instance.writeString(SettingsKeys.Customer_Services_Phone_Display, customerPhone)
    SettingHelper.instance.writeString(SettingsKeys.Customer_Graph_Token, customer.graphql_token)
    var amendedNumber : String = customerPhone
    // For these codes the first digit is dropped, e.g. code 44 and "01234 567890" give "+441234
    // 567890". Other codes keep the whole number. An empty number has no digit to drop and
    // is left as it is.
    if (amendedNumber.isNotEmpty() && (customer.country_code.equals("32") || customer.country_code.equals("33") ||
        customer.country_code.equals("44") || customer.country_code.equals("49"))) {
        // Drop the national trunk prefix before adding the country code
        amendedNumber = amendedNumber.substring(1)
    }
    amendedNumber = "+" + customer.country_code + amendedNumber
    SettingHelper.instance.writeString(SettingsKeys.Customer_Services_Phone, amendedNumber)

    // This runs after the phone and token keys are written.
    SettingHelper.instance.ClearCustomerData()
    //Set the current selection to the new customer

    CoreVehicleDriverHelper.instance.SetCurrentCustomerName(customer.customer_name)
    CoreVehicleDriverHelper.instance.SetCurrentCustomer(customer.customer_id)
    CoreVehicleDriverHelper.instance.zoomMapToFleet = true

}
