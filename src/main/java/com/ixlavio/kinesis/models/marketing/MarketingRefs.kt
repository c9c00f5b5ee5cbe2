/*
 * Single ref string held inside MarketingBase, empty by default.
 */
package com.ixlavio.kinesis.models.marketing

data class MarketingRefs(
    var ref : String = ""
)
