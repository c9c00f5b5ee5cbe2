package com.ixlavio.kinesis.models.directions

/**
 * A looked-up address: its lines in address, and its parts, used when address is just
 * "Not Available".
 */
data class Address(
    val address: ArrayList<String> = ArrayList(),
    val street: String = "",
    val town: String = "",
    val postCode: String = "",
    val country: String = ""
)
