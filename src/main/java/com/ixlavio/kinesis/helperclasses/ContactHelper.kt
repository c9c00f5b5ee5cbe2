/*
 * Keeps the current contact query type and an npsID string in one shared instance, and maps the
 * query type to a one-letter form code.
 */
package com.ixlavio.kinesis.helperclasses

import com.ixlavio.kinesis.constants.ContactsConstants
import com.ixlavio.kinesis.constants.ContactsConstants.ContactQueryTypes

class ContactHelper{
    companion object {
        private val instance = ContactHelper()
        fun getInstance(): ContactHelper {
            return instance
        }
    }

     /**
      * Shared mutable state that starts as Unknown. Callers set it before calling formType, which
      * reads it.
      */
     var currentContact = ContactsConstants.ContactQueryTypes.Unknown
    var npsID: String=""

    /**
     * Any type not listed, Unknown included, yields "P". For example, Invoice_Query gives "Q".
     */
    public fun formType():String{
        return when(currentContact){
            ContactQueryTypes.Request_Callback->"C"
            ContactQueryTypes.Request_Training->"T"
            ContactQueryTypes.Request_Devices->"D"
            ContactQueryTypes.Change_Vehicle->"V"
            ContactQueryTypes.Remove_Device->"R"
            ContactQueryTypes.Invoice_Query->"Q"
            ContactQueryTypes.Suggest_Feature->"F"
            else->"P"
        }
    }

}
