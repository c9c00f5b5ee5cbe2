/*
 * Turns driving events into display resources. Numeric codes 11, 13, 51, 52 and 99 map to string
 * and drawable IDs, and any other code falls back to the moving or speeding resources. Free-text
 * event names are first matched to one of those codes. GetIdlingScore formats a duration in
 * seconds as mm:ss, or as hh:mm:ss once it reaches an hour, padding each part to two digits.
 */
package com.ixlavio.kinesis.helpermethods

import android.content.Context
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.Constants

/**
 * Returns the input unchanged when there is no context. Otherwise the first case-insensitive
 * fragment that matches wins, so the order matters; e.g. "Harsh Braking" hits "rak" and gives the
 * braking word, and "Idling" hits "dl".
 */
fun getEventName(context: Context?, event : String) : String {
    val name : String
    if (context == null) {
        return event
    }
    val enumCode = when {
        event.contains("peed", ignoreCase = true) -> {
            getEventType(13)
        }
        event.contains("rak", ignoreCase = true) -> {
            getEventType(52)
        }
        event.contains("cce", ignoreCase = true) -> {
            getEventType(51)
        }
        event.contains("dl", ignoreCase = true) -> {
            getEventType(11)
        }
        event.contains("orner", ignoreCase = true) -> {
            getEventType(99)
        }
        else -> {
            // Unmatched text gets the moving word directly, without going through getEventType.
            R.string.wrd_moving
        }
    }
    LoggingService.sharedService.Log("Given " + event + " - Found state: " + context.getString(enumCode))
    name = context.getString(enumCode)
    return name
}

fun GetIdlingScore(idlingDuration : String) : String {
    if (idlingDuration.equals("-", ignoreCase = true)) {
        return "-"
    } else {
        val durationSeconds = convertToInt(idlingDuration)
        if (durationSeconds == 0) {
            return "00:00"

        } else {
            var idlingMinutes = durationSeconds / Constants.SECONDS_PER_MINUTE
            var idlingSeconds = durationSeconds - (idlingMinutes * Constants.SECONDS_PER_MINUTE)

            // With both constants at 60, 125 seconds gives "02:05", and 3725 seconds gives 1 hour,
            // 2 minutes and 5 seconds, shown as "01:02:05".
            if (idlingMinutes < Constants.MINUTES_PER_HOUR) {
                return bloatAnInt(idlingMinutes) + ":" + bloatAnInt(idlingSeconds)
            } else {
                val idlingHours = idlingMinutes / Constants.MINUTES_PER_HOUR
                idlingMinutes = idlingMinutes - (idlingHours * Constants.MINUTES_PER_HOUR)
                // Works the seconds out again from the total instead of reusing the earlier
                // remainder; both give the same value.
                idlingSeconds = durationSeconds - (((idlingHours * Constants.MINUTES_PER_HOUR) + idlingMinutes) * Constants.SECONDS_PER_MINUTE)
                return bloatAnInt(idlingHours) + ":" + bloatAnInt(idlingMinutes) + ":" + bloatAnInt(
                    idlingSeconds)
            }
        }
    }
}
/**
 * Pads only one-character results, so 7 becomes "07" while 125 stays "125".
 */
private fun bloatAnInt(theInt : Int) : String {
    val convertedInt = Integer.toString(theInt)
    if (convertedInt.length == 1) {
        return "0" + convertedInt
    } else {
        return convertedInt
    }
}

fun getEventType(event: Int) : Int {
    return when (event) {
        11 -> {
            R.string.wrd_idle
        }
        13 -> {
            R.string.wrd_speeding
        }
        99 -> {
            R.string.wrd_cornering
        }
        51 -> {
            R.string.accelerating_events_short
        }
        52 -> {
            R.string.wrd_braking
        }
        else -> {
            R.string.wrd_moving
        }
    }
}

/**
 * Unknown codes fall back to the speeding icon, while the string mappings fall back to the moving
 * word.
 */
fun iconForEvent(event: Int) : Int {
    return when (event) {
        11 -> {
            R.drawable.idling_icon
        }
        13 -> {
            R.drawable.ic_speeding_hero
        }
        99 -> {
            R.drawable.ic_harshcornering_hero
        }
        51 -> {
            R.drawable.ic_harshacceleration_hero
        }
        52 -> {
            R.drawable.ic_harshbraking_hero
        }
        else -> {
            R.drawable.speeding_icon
        }
    }
}

fun shortTitleForEvent(event: Int) : Int {
    return when (event) {
        11 -> {
            R.string.idling_events_short
        }
        13 -> {
            R.string.speeding_events_short
        }
        99 -> {
            R.string.wrd_cornering
        }
        51 -> {
            R.string.accelerating_events_short
        }
        52 -> {
            R.string.braking_events_short
        }
        else -> {
            R.string.wrd_moving
        }
    }
}

/**
 * Every code, including unknown ones, returns the same event-list title.
 */
fun titleForEvent(event: Int) : Int {
    return when (event) {
        11 -> {
            R.string.event_list
        }
        13 -> {
            R.string.event_list
        }
        99 -> {
            R.string.event_list
        }
        51 -> {
            R.string.event_list
        }
        52 -> {
            R.string.event_list
        }
        else -> {
            R.string.event_list
        }
    }
}
