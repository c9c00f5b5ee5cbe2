/*
 * One text fragment, used for the titles and page text in MarketingData.
 */
package com.ixlavio.kinesis.models.marketing

data class MarketingText(
    var text: String = ""
)
