/*
 * One page's title and text fragment lists plus a background image, all defaulted.
 */
package com.ixlavio.kinesis.models.marketing

data class MarketingData(
    var title : ArrayList<MarketingText> = ArrayList(),
    var page_text : ArrayList<MarketingText> = ArrayList(),
    var background_image: MarketingImage = MarketingImage()
)
