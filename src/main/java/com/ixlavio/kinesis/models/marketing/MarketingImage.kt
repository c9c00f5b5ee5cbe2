/*
 * Image record pairing a url string with its width and height.
 */
package com.ixlavio.kinesis.models.marketing

data class MarketingImage(
    var url : String = "",
    var dimensions : MarketingImageDimensions = MarketingImageDimensions()
)
