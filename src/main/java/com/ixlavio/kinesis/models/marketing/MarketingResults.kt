/*
 * Wraps one MarketingData, which defaults to an instance with empty content.
 */
package com.ixlavio.kinesis.models.marketing

data class MarketingResults(
    var data : MarketingData = MarketingData()
)
