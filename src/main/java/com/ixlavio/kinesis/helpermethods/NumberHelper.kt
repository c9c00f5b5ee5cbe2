/*
 * Converts text to numbers with fallbacks, formats distances by the stored distance-unit setting,
 * and maps 0-100 event scores to colour bands. Each distance helper re-reads the setting, so a
 * change takes effect on the next call with no cache to clear. The score helpers first parse the
 * string, using -1 for unparseable input, then pick a band.
 */
package com.ixlavio.kinesis.helpermethods

import android.content.Context
import android.graphics.Color
import android.os.Build
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.models.performance.DetailedReportDisplayColours
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale

/**
 * Uses the default locale, so 1.5.format(2) can give "1.50" or "1,50" depending on the device.
 */
fun Double.format(digits: Int) = String.format("%.${digits}f", this)

fun convertToDouble(value: String?): Double {
    if (value == null)
        return 0.0
    try {
        return value.toDouble()
    } catch (ex: NumberFormatException) {
        ex.message?.let { LoggingService.sharedService.LogError(it) }
        return 0.0
    }
}

/**
 * Works like convertToDouble but with a caller-chosen fallback; "7.0" is not an Int, so it returns
 * defaultVal.
 */
fun convertToInt(value: String?, defaultVal: Int = 0): Int {
    if (value == null)
        return defaultVal

    try {
        return value.toInt()
    } catch (ex: NumberFormatException) {
        ex.message?.let { LoggingService.sharedService.LogError(it) }
        return defaultVal

    }
}

/**
 * Long variant; digit strings beyond the Long range also fail parsing and return defaultVal.
 */
fun convertToLong(value: String?, defaultVal: Long = 0): Long {
    if (value == null)
        return defaultVal

    try {
        return value.toLong()
    } catch (ex: NumberFormatException) {
        ex.message?.let { LoggingService.sharedService.LogError(it) }
        return defaultVal
    }
}

/**
 * Metre and kilometre codes map to the metric parameter and every other number maps to imperial.
 * Text that is not an integer throws NumberFormatException, which is not caught here.
 */
fun transformUnits(unit: String): String {
    when (unit.toInt()) {
        Constants.DISTANCE_UNIT_METRES -> return Constants.DISTANCE_PARAMETER_UNITS_METRIC
        Constants.DISTANCE_UNIT_KILOMETRES -> return Constants.DISTANCE_PARAMETER_UNITS_METRIC
    }
    return Constants.DISTANCE_PARAMETER_UNITS_IMPERIAL
}

fun getSuffixDistance(context: Context): String {

    val units: String? = SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Distance_Unit)

    // Kotlin's nullable equals returns false for a null setting, so a missing setting or any
    // non-miles value falls back to kilometres.
    if (units.equals("" + Constants.DISTANCE_UNIT_MILES)) {
        return context.resources.getString(R.string.text_jhf_miles)
    } else {
        return context.resources.getString(R.string.text_jhf_km)
    }
}

fun getSuffixDistanceMeasure(context: Context): String {

    val units: String? = SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Distance_Unit)

    if (units.equals("" + Constants.DISTANCE_UNIT_MILES)) {
        return context.resources.getString(R.string.mph)
    } else {
        return context.resources.getString(R.string.kph)
    }
}

fun getShortSuffixDistance(context: Context): String {

    val units: String? = SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Distance_Unit)

    if (units.equals("" + Constants.DISTANCE_UNIT_MILES)) {
        return context.resources.getString(R.string.short_miles)
    } else {
        return context.resources.getString(R.string.text_jhf_km)
    }
}

fun transformMetersToUnitsStringWithLocaleAndConfig(meters: Double, locale: Locale, context: Context): String {
    var distance: Double = meters / Constants.DIVISOR_TO_TRANSFORM_METERS_KM // (value in kilometers)

    val units: String? = SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Distance_Unit)

    // Both conversions start from the raw metres; the miles branch replaces the kilometre value
    // rather than converting it.
    if (units.equals("" + Constants.DISTANCE_UNIT_MILES))
        distance = Constants.MULTIPLIER_TO_TRANSFORM_METERS_MILES * meters  // (value in miles)

    // The appended suffix reads the same setting, so the number and its unit label stay in
    // agreement.
    return transformUnitsStringWithLocaleAndConfig(distance, locale, context)
}

fun transformUnitsStringWithLocaleAndConfig(units: Double, locale: Locale, context: Context): String {
    var units = units
    val NUMBER_OF_FRACTIONAL_DIGITS = 1
    val dFormat: NumberFormat = NumberFormat.getInstance(locale)

    // The exact binary double is rounded half-up to one decimal, so 2.25 becomes 2.3. The locale
    // formatter then adds grouping and its decimal separator, giving "1,234.5" in an English
    // locale.
    val roundedNumber = BigDecimal(units).setScale(NUMBER_OF_FRACTIONAL_DIGITS, RoundingMode.HALF_UP)
    units = roundedNumber.toDouble()

    val metricUnit = getSuffixDistance(context)

    return dFormat.format(units) + " $metricUnit"
}

/**
 * Returns -1 for non-numeric text, which the colour helpers treat as having no score.
 */
fun EventScoreToInt(value: String): Int {
    return try {
        value.toInt()
    } catch (ex: NumberFormatException) {
        ex.message?.let { LoggingService.sharedService.LogError(it) }
        -1
    }

}

fun EventScoreToColour(context: Context, value: String): Int {

    val i = EventScoreToInt(value)

    return EventScoreToColour(context, i)
}

@Suppress("DEPRECATION")
fun EventScoreToColour(context: Context, i: Int): Int {
    LoggingService.sharedService.Log("i: " + i)
    // Negative scores give transparent. The bands are 0-24 red, 25-49 orange, 50-74 yellow and 75
    // upwards green, with no upper cap, so 130 is green.
    if (i < 0) {
        LoggingService.sharedService.Log("Transparent")
        return Color.TRANSPARENT
    } else {
        val colourId = if (i < 25) {
            LoggingService.sharedService.Log("strong_red")
            R.color.strong_red
        } else if (i < 50) {
            LoggingService.sharedService.Log("strong_orange")
            R.color.strong_orange
        } else if (i < 75) {
            LoggingService.sharedService.Log("strong_yellow")
            R.color.strong_yellow
        } else {
            LoggingService.sharedService.Log("strong_green")
            R.color.strong_green
        }
        // API 23 added the theme-aware getColor overload; older releases use the deprecated
        // single-argument form, which is why the warning is suppressed.
        return if (Build.VERSION.SDK_INT >= 23) context.resources.getColor(colourId, null) else context.resources.getColor(colourId)
    }
}

fun EventScoreToColourObject(value: String): DetailedReportDisplayColours {

    val i = EventScoreToInt(value)

    return EventScoreToColourObject(i)
}

fun EventScoreToColourObject(i: Int): DetailedReportDisplayColours {
    // Unlike the Int colour helper, this one caps at 100: below 0 or above 100 gives the grey
    // pair, so 130 is grey here but green there.
    if (i < 0 || i > 100) {
        return DetailedReportDisplayColours("", "Ever So Blue", "", R.color.strong_grey, R.color.light_grey)
    } else {
        return if (i < 25) {
            DetailedReportDisplayColours("", "Ever So Red", "", R.color.strong_red, R.color.light_red)
        } else if (i < 50) {
            DetailedReportDisplayColours("", "Ever So Amber", "", R.color.strong_orange, R.color.light_orange)
        } else if (i < 75) {
            DetailedReportDisplayColours("", "Ever So Yellow", "", R.color.strong_yellow, R.color.light_yellow)
        } else {
            DetailedReportDisplayColours("", "Ever So Green", "", R.color.strong_green, R.color.light_green)
        }
    }
}
