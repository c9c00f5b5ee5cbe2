/*
 * Holds a list of MarketingResults, which defaults to an empty list.
 */
package com.ixlavio.kinesis.models.marketing

data class MarketingBody(
    var results: ArrayList<MarketingResults> = ArrayList()
)
