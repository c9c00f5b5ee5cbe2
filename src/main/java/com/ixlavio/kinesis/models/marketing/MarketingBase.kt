/*
 * Holds a list of MarketingRefs, which defaults to an empty list.
 */
package com.ixlavio.kinesis.models.marketing

data class MarketingBase(
    var refs: ArrayList<MarketingRefs> = ArrayList()
)
