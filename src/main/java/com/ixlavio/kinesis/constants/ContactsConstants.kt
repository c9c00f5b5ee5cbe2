/*
 * Kinds of contact request, with Unknown first at ordinal 0.
 */
package com.ixlavio.kinesis.constants

object ContactsConstants {

    enum class ContactQueryTypes {
        Unknown, Report_Problem, Invoice_Query, Request_Callback, Request_Devices, Request_Training,
        Suggest_Feature, Change_Vehicle, Remove_Device
    }
}
