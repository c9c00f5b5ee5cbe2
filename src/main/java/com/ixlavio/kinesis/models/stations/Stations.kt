/*
 * Wraps the list of station records found under the JSON key sites.
 */
package com.ixlavio.kinesis.models.stations

import java.util.ArrayList

data class Stations(
    val sites: ArrayList<StationDetails> = arrayListOf()
)
