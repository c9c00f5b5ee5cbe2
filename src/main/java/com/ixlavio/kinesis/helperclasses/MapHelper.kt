/*
 * Parses journey-history JSON text into Journey models, turns those models into JourneyResponse
 * map summaries, builds a static map image URL from a summary's path, and maps event type and
 * severity codes to drawable and string resources. A typical flow runs createJourneyObject or
 * createFullJourneyObject on the server text, then processJourney or processFullJourney on the
 * result; processJourneyBase builds the same kind of summary from a JourneyBase. A summary holds a
 * polyline and bounds over every point, start and end points, a step count, a distance and a drive
 * time. The shared instance caches the map pixel size once createJourneyURL has worked it out. The
 * pin and severity-text lookups all turn their strings into numbers through
 * intFromStringMapHelper.
 */
package com.ixlavio.kinesis.helperclasses

import android.content.Context

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.PolyUtil
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseHelper
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.communications.JArray
import com.ixlavio.kinesis.communications.JBool
import com.ixlavio.kinesis.communications.JDouble
import com.ixlavio.kinesis.communications.JInt
import com.ixlavio.kinesis.communications.JObject
import com.ixlavio.kinesis.communications.JString
import com.ixlavio.kinesis.constants.EventSeverity
import com.ixlavio.kinesis.helpermethods.convertToDouble
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyTrip
import com.ixlavio.kinesis.models.journeyhistorys.Journey
import com.ixlavio.kinesis.models.journeyhistorys.JourneyData
import com.ixlavio.kinesis.models.journeyhistorys.JourneyResponse
import com.ixlavio.kinesis.models.journeyhistorys.JourneyStep
import com.ixlavio.kinesis.models.newJourneyHistory.JourneyBase

import java.text.DecimalFormat
import java.text.SimpleDateFormat

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MapHelper : BaseHelper() {

    companion object {
        @JvmField val instance = MapHelper()
        fun getInstance() = instance
    }

    /**
     * Pixel size of the static map image. A value of 0 means it is not yet computed;
     * createJourneyURL fills both the first time it has a path to draw, and they then stay fixed
     * for the instance.
     */
    private var mapWidth = 0
    private var mapHeight = 0
    var theFullTripToShow : IndividualJourneyTrip? = null
        private set
    var theTripToShow : IndividualJourneyTrip? = IndividualJourneyTrip()
    var shouldUpdateMap = true

    /**
     * Expected shape: the root has a "services" array, or "drivers" when that is empty, whose
     * first string is an ID. "journey_data" is an object keyed by that ID and holds a "journeys"
     * array, and each non-null journey becomes one JourneyStep. If any level is missing, or no
     * step is built, a bare Journey() is returned.
     */
    fun createJourneyObject(jsonToParse: String): Journey {
        log.LogLongEntry("Journey Data: $jsonToParse")
        var JO = JSONObject()
        var JA: JSONArray
        // Invalid JSON is only logged. Parsing then goes on with the empty object, so the lookups
        // below find no array and the method returns a bare Journey.
        try {
            JO = JSONObject(jsonToParse)
        } catch (e: JSONException) {
            log.LogError("Died")
        }

        JA = JArray(JO,"services")
        // The ID list is taken from "drivers" only when "services" is empty.
        if (JA.length() == 0) {
            JA = JArray(JO,"drivers")
        }
        if (JA.length() > 0) {
            // Only the first entry is read; it is the key into journey_data below.
            val theID = JString(JA, 0)
            val theJourneyData = JObject(JO, "journey_data")
            // This root-level flag picks the event format for every journey in the response, not
            // per journey.
            val playBack = JBool(JO, "journey_playback")
            if (theJourneyData != null) {
                val theJO = JObject(theJourneyData, theID)
                val journeyList = ArrayList<JourneyStep>()
                if (theJO != null) {
                    val journeys = JArray(theJO, "journeys")
                    val numJourneys = journeys.length()
                    // A do-while body runs at least once, so each loop here is guarded by a count
                    // check that keeps it from reading index 0 of an empty array.
                    if (numJourneys > 0) {
                        var j = 0
                        do {
                            // This is reset for each journey and holds the time text of the latest
                            // event read; it becomes the step's end time.
                            var lastTimeText = ""
                            val changeObject = JObject(journeys, j)
                            val journeyStep = JourneyStep()
                            journeyStep.journeyDataList = ArrayList()
                            journeyStep.startTime = ""
                            // A null journey entry adds no step, but j still advances to the next
                            // one.
                            if (changeObject != null) {
                                if (playBack) {
                                    // In the playback format, events sit under
                                    // journey_playback_data.map_data with plain numeric lat and
                                    // lon and ready-made display texts. startTime stays "" in this
                                    // mode, and the end time comes from time_text.
                                    val thePlayBackData = JObject(changeObject, "journey_playback_data")
                                    if (thePlayBackData != null) {
                                        val theEvents = JArray(thePlayBackData, "map_data")
                                        val numEvents = theEvents.length()
                                        if (numEvents > 0) {
                                            var i = 0
                                            do {
                                                val theChange = JObject(theEvents, i)
                                                if (theChange != null) {
                                                    val thisLong = JDouble(theChange, "lon")
                                                    val thisLat = JDouble(theChange, "lat")
                                                    val theJourneyData = JourneyData(thisLat, thisLong)
                                                    theJourneyData.eventLocation = JString(theChange, "location")
                                                    theJourneyData.date_text = JString(theChange, "date_text")
                                                    theJourneyData.time_text = JString(theChange, "time_text")
                                                    theJourneyData.event_type_text = JString(theChange, "event_type_text")
                                                    theJourneyData.speed_limit_text = JString(theChange, "speed_limit_text")
                                                    // The speed text is cut at its decimal point, so
                                                    // "57.9" is stored as "57".
                                                    theJourneyData.speed = SensibleSpeedReading(JString(theChange, "speed"))
                                                    theJourneyData.speed_measure_text = JString(theChange, "speed_measure_text")
                                                    theJourneyData.percentage_over_speed_limit = JInt(theChange, "percentage_over_speed_limit")
                                                    theJourneyData.event_type = JString(theChange, "event_type")
                                                    theJourneyData.severity_level = JString(theChange, "severity_level")
                                                    lastTimeText = theJourneyData.time_text

                                                    journeyStep.journeyDataList.add(theJourneyData)
                                                }
                                                i++
                                            } while (i < numEvents)
                                        }
                                    }
                                } else {
                                    // In the non-playback format, each event's lat and lon are
                                    // objects whose value sits under "_element". An event lacking
                                    // either one is left out of the path, but it still updates the
                                    // time texts.
                                    val theEvents = JArray(changeObject, "journey_data")
                                    val numEvents = theEvents.length()
                                    if (numEvents > 0) {
                                        var i = 0
                                        do {
                                            val theChange = JObject(theEvents, i)
                                            if (theChange != null) {
                                                // The start time comes from index 0 only. If that
                                                // entry is null, startTime stays "" even when later
                                                // events exist.
                                                if (i == 0) {
                                                    journeyStep.startTime = JString(theChange, "time_for_display")
                                                }
                                                lastTimeText = JString(theChange, "time_for_display")
                                                val lonObject = JObject(theChange, "lon")
                                                val latObject = JObject(theChange, "lat")
                                                if (lonObject != null && latObject != null) {
                                                    val thisLong = JDouble(lonObject, "_element")
                                                    val thisLat = JDouble(latObject, "_element")
                                                    val theJourneyData = JourneyData(thisLat, thisLong)
                                                    journeyStep.journeyDataList.add(theJourneyData)
                                                }
                                            }
                                            i++
                                        } while (i < numEvents)
                                    }
                                }
                                // A journey with no events, or none with time text, gets "" as its
                                // end time.
                                journeyStep.endTime = lastTimeText
                                log.Log("End time for step: $lastTimeText")
                                journeyList.add(journeyStep)
                            }
                            j++
                        } while (j < numJourneys)
                    }
                    if (journeyList.size > 0) {
                        var theShowPlayback = playBack
                        // When the last step's end time is three characters or fewer (for example
                        // "", from a step with no timed events), playback is switched off even if
                        // the root flag asked for it.
                        if (journeyList.last().endTime.length <= 3) {
                            theShowPlayback = false
                        }

                        val theJourney = Journey()
                        theJourney.id = theID
                        theJourney.showPlayback = theShowPlayback
                        theJourney.journeys = journeyList
                        return theJourney
                    }
                }
            }
        }
        return Journey()
    }

    /**
     * Drops everything from the first dot onward, with no rounding: "45.7" gives "45", "60" stays
     * "60", ".5" gives "" and "" stays "".
     */
    fun SensibleSpeedReading(speed: String): String {
        var theStringToReturn = speed
        if (theStringToReturn.contains(".")) {
            theStringToReturn = speed.substringBefore(".")
        }
        return theStringToReturn
    }

    /**
     * Points are read from each step's data list in step order, so the polyline joins all steps
     * into one path, with the first point as the start and the last as the end. Distance is the
     * sum of convertToDouble over the step distances. Drive time sums each step's minutes and
     * turns the total back into text. With no steps, only journey is set on the response.
     */
    fun processJourney(journey: Journey): JourneyResponse {
        val theReturn = JourneyResponse()
        if (journey.journeys.size > 0) {
            val builder = LatLngBounds.Builder()
            var numberJourneys = 0
            theReturn.startTime = journey.journeys.get(0).startTime
            // The start and finish texts come from the first and last steps, whether or not those
            // steps have any points.
            theReturn.finishTime = journey.journeys.get(journey.journeys.size - 1).endTime
            val polylineOptions = PolylineOptions()
            var distance = 0.0
            var setFirst = false
            var ALatLng: LatLng? = null
            var duration = 0
            for (theStep in journey.journeys) {
                numberJourneys++
                distance += convertToDouble(theStep.distance)
                duration += TimeAndDateHelper.getInstance().getMinutesFromStringTime(theStep.duration)
                for (thisJourneyData in theStep.data) {
                    // After the loops, ALatLng holds the last point added, which becomes
                    // endLatLng. It stays null if no step had points.
                    ALatLng = LatLng(thisJourneyData.latitude, thisJourneyData.longitude)
                    if (!setFirst) {
                        theReturn.setStartLatLng(ALatLng)
                        setFirst = true
                    }
                    polylineOptions.add(ALatLng)
                    builder.include(ALatLng)
                }
            }
            theReturn.endLatLng = ALatLng
            theReturn.setNumberJourneys(numberJourneys)
            theReturn.driveTime = TimeAndDateHelper.getInstance().convertMinutesToStringTime(duration)
            theReturn.distance = distance
            theReturn.setPolylineOptions(polylineOptions)
            // The bounds cover every point added to the polyline.
            theReturn.setLatLngBounds(builder.build())
        }
        theReturn.journey = journey
        return theReturn
    }

    /**
     * Reads the same layout as createJourneyObject's non-playback branch, but ignores
     * journey_playback and always sets showPlayback to false. It also stores the summed step
     * durations, in milliseconds, in journey.duration. When the ID's entry exists, a Journey with
     * that ID is returned even if it holds no steps.
     */
    fun createFullJourneyObject(jsonToParse: String): Journey {
        log.LogLongEntry("Journey Data: $jsonToParse")
        var jo = JSONObject()
        var ja: JSONArray

        try {
            jo = JSONObject(jsonToParse)
        } catch (e: JSONException) {
            log.LogError("Died")
        }

        ja = JArray(jo,"services")
        if (ja.length() == 0) {
            ja = JArray(jo,"drivers")
        }

        if (ja.length() > 0) {
            val theID = JString(ja, 0)
            // This is the sum, in milliseconds, of getDuration over all built steps.
            var totalDuration: Long = 0
            val theJourneyData = JObject(jo, "journey_data")
            if (theJourneyData != null) {
                val theJO = JObject(theJourneyData, theID)
                val journeyList = ArrayList<JourneyStep>()
                if (theJO != null) {
                    val journeys = JArray(theJO, "journeys")
                    val numJourneys = journeys.length()
                    if (numJourneys > 0) {
                        var j = 0
                        do {
                            val changeObject = JObject(journeys, j)
                            if (changeObject != null) {
                                val journeyStep = JourneyStep()
                                journeyStep.journeyDataList = ArrayList()
                                journeyStep.startTime = ""
                                var lastTimeText = ""
                                val theEvents = JArray(changeObject, "journey_data")
                                val numEvents = theEvents.length()
                                if (numEvents > 0) {
                                    var i = 0
                                    do {
                                        val theChange = JObject(theEvents, i)
                                        if (theChange != null) {
                                            if (i == 0) {
                                                journeyStep.startTime = JString(theChange, "time_for_display")
                                            }
                                            lastTimeText = JString(theChange, "time_for_display")
                                            val lonObject = JObject(theChange, "lon")
                                            val latObject = JObject(theChange, "lat")
                                            if (lonObject != null && latObject != null) {
                                                val thisLong = JDouble(lonObject, "_element")
                                                val thisLat = JDouble(latObject, "_element")
                                                val theJourneyData = JourneyData(thisLat, thisLong)
                                                journeyStep.journeyDataList.add(theJourneyData)
                                            }
                                        }
                                        i++
                                    } while (i < numEvents)
                                }
                                journeyStep.endTime = lastTimeText
                                // Both times must parse as "dd/MM/yyyy HH:mm". A step whose first
                                // or last time_for_display does not parse, including "" from a
                                // step with no events, makes getDuration throw, and the exception
                                // leaves this method.
                                totalDuration += getDuration(journeyStep.startTime, journeyStep.endTime)

                                journeyList.add(journeyStep)
                            }
                            j++
                        } while (j < numJourneys)
                    }

                    val theJourney = Journey()
                    theJourney.id = theID
                    theJourney.showPlayback = false
                    theJourney.duration = totalDuration
                    theJourney.journeys = journeyList
                    return theJourney
                }
            }
        }
        return Journey()
    }

    /**
     * Works like processJourney with two differences. The end point is kept only when the last
     * step's end time is longer than three characters. Drive time falls back to journey.duration
     * when the steps give zero minutes.
     */
    fun processFullJourney(journey: Journey): JourneyResponse {
        val theReturn = JourneyResponse()
        if (journey.journeys.size > 0) {
            val builder = LatLngBounds.Builder()
            var numberJourneys = 0
            theReturn.startTime = journey.journeys.get(0).startTime
            theReturn.finishTime = journey.journeys.get(journey.journeys.size - 1).endTime
            val polylineOptions = PolylineOptions()
            var distance = 0.0
            var minutesDrivingTime = 0
            var setFirst = false
            var ALatLng: LatLng? = null
            for (theStep in journey.journeys) {
                numberJourneys++
                distance += convertToDouble(theStep.distance)
                minutesDrivingTime += TimeAndDateHelper.getInstance().getMinutesFromStringTime(theStep.duration)
                for (thisJourneyData in theStep.data) {
                    ALatLng = LatLng(thisJourneyData.latitude, thisJourneyData.longitude)
                    if (!setFirst) {
                        theReturn.setStartLatLng(ALatLng)
                        setFirst = true
                    }
                    polylineOptions.add(ALatLng)
                    builder.include(ALatLng)
                }
            }
            val theLastStep = journey.journeys.last()
            log.Log("End time for last step: " + theLastStep.endTime)
            // Three characters or fewer, such as "", is taken to mean the last step has no usable
            // end, so endLatLng is set to null.
            if (theLastStep.endTime.length > 3) {
                theReturn.endLatLng = ALatLng
            } else {
                theReturn.endLatLng = null
            }

            theReturn.setNumberJourneys(numberJourneys)

            if (minutesDrivingTime == 0) {
                // journey.duration is in milliseconds (as set by createFullJourneyObject), so it
                // is divided by 60000 to get minutes: 5,400,000 ms gives 90 minutes.
                theReturn.driveTime = TimeAndDateHelper.getInstance().convertMinutesToStringTime(journey.duration.toInt() / 60000)
            } else {
                theReturn.driveTime = TimeAndDateHelper.getInstance().convertMinutesToStringTime(minutesDrivingTime)
            }
            theReturn.distance = distance
            theReturn.setPolylineOptions(polylineOptions)
            theReturn.setLatLngBounds(builder.build())
        }
        theReturn.journey = journey
        return theReturn
    }

    /**
     * Returns the difference in milliseconds between two "dd/MM/yyyy HH:mm" texts, to minute
     * resolution. For example, 10:00 and 10:45 on the same day give 2,700,000. The result is
     * negative when toDate is earlier. Any parse error is thrown on to the caller.
     */
    private fun getDuration(fromDate: String, toDate: String): Long {
        try {
            val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm")
            val one = sdf.parse(fromDate)
            val two = sdf.parse(toDate)
            return two.time - one.time
        } catch (t: Throwable) {
            throw t
        }

    }

    /**
     * Builds a static map image URL that draws the response's polyline as an encoded path, red
     * with weight 5, at the cached map size, with the key taken from the google_maps_key string
     * resource. A response with fewer than two points gets "Unknown" instead.
     */
    fun createJourneyURL(c: Context, journey: JourneyResponse): String {
        val theURL: String
        if ((journey.polylineOptions?.points?.size ?: 0) > 1) {
            if (mapWidth == 0 || mapHeight == 0) {
                // The width is three quarters of the screen width and the height is half of that:
                // a 1080 px wide screen gives 810 x 405.
                mapWidth = (getDisplay().screenWidth * 0.75f).toInt()
                mapHeight = mapWidth / 2
            }
            val theDimensions = "" + mapWidth + "x" + mapHeight

            // PolyUtil.encode packs all points into one compact polyline string, which keeps long
            // paths short in the query.
            theURL = "https://maps.googleapis.com/maps/api/staticmap?size=" + theDimensions + "&maptype=roadmap&path=color:0xff0000|weight:5" +
                (if (journey.polylineOptions?.points != null) {
                    "|enc:" + PolyUtil.encode(journey.polylineOptions!!.points)
                } else {
                    ""
                }) + "&key=" + c.getString(R.string.google_maps_key)
        } else {
            theURL = "Unknown"
        }
        // The API key is left out of the log
        LoggingService.getSharedService().Log("URL: " + theURL.substringBefore("&key="))
        return theURL
    }

    /**
     * Uses a default-locale DecimalFormat, so the grouping and decimal marks follow the locale,
     * and trailing zeros are dropped. With sf 2, 3.14159 gives "3.14" and 2.5 gives "2.5"; in an
     * English locale, 1234.5 gives "1,234.5".
     */
    fun getShortFloat(theFloat: Double, sf: Int): String {
        val shortUnitPrice = DecimalFormat()
        shortUnitPrice.maximumFractionDigits = sf
        return shortUnitPrice.format(theFloat)
    }

    /**
     * The type word or number goes through intFromStringMapHelper, which is case-sensitive.
     * "SPEEDING" becomes 13, but "speeding" fails to parse, becomes 2 and falls to speeding_low.
     */
    fun findPinFor(type: String, severity: String): Int {
        val intType = intFromStringMapHelper(type)
        return findPinFor(intType, severity)
    }

    /**
     * The type is upper-cased first, so matching here ignores case. Severity is always "2", which
     * picks the low variant (or the idling pin), and unknown types go through code 1 to
     * speeding_low.
     */
    fun findPinFor(type: String): Int {
        val intType: Int

        when(type.toUpperCase()) {
            "IDLING"       -> {intType = 11
                                return findPinFor(intType,"2")
                               }
            "SPEEDING"     -> {intType = 13;  return findPinFor(intType,"2")}
            "BRAKING"      -> {intType = 52; return findPinFor(intType,"2")}
            "ACCELERATION" -> {intType = 51; return findPinFor(intType,"2")}
            "CORNERING"    -> {intType = 99 ; return findPinFor(intType,"2")}
            else -> { return findPinFor(1,"2")}
        }
    }

    /**
     * Only type 1 depends on severity. Types 2, 3, 4 and 6 have fixed pins, and any other type,
     * such as 5, falls through to ic_speeding_low.
     */
    fun findNotificationPinFor(type: Int, severity: EventSeverity): Int {

        when(type) {
            1 -> {
                return when(severity) {
                    EventSeverity.High_Severity -> R.drawable.ic_speeding_high
                    EventSeverity.Medium_Severity -> R.drawable.ic_speeding_medium
                    else -> R.drawable.ic_speeding_low
                }
            }
            2 -> return R.drawable.ic_idle_pin
            3 -> return R.drawable.ic_ooh_start
            4 -> return R.drawable.ic_power_pin
            6 -> return R.drawable.ic_geo_pin

            else -> {}
        }
        return R.drawable.ic_speeding_low
    }

    fun findNotificationPinFor(type: Int, severity: String): Int {
        // Severity "HIGH" or "0" maps to 0, "MEDIUM" or "1" to 1, and anything else, including
        // text that is not a number, gives the low pin.
        val severityString = intFromStringMapHelper(severity)

        when(type) {
            1 -> {
                return when(severityString) {
                    0 -> R.drawable.ic_speeding_high
                    1 -> R.drawable.ic_speeding_medium
                    else -> R.drawable.ic_speeding_low
                }
            }
            2 -> return R.drawable.ic_idle_pin
            3 -> return R.drawable.ic_ooh_start
            4 -> return R.drawable.ic_power_pin
            6 -> return R.drawable.ic_geo_pin

            else -> {}
        }
        return R.drawable.ic_speeding_low
    }

    /**
     * Type codes match those from intFromStringMapHelper: 13, 51, 52 and 99 choose high, medium or
     * low by severity, 11 has a fixed pin, and every other code gives speeding_low. For example,
     * ("BRAKING" gives 52, "MEDIUM" gives 1) returns braking_medium.
     */
    fun findPinFor(type: Int, severity: String): Int {
        val severityString = intFromStringMapHelper(severity)
        return when(type) {
            // This branch has no return, but its when value becomes the outer when's result, so it
            // behaves the same as the branches below.
            13 -> {
                 when(severityString) {
                    0 -> R.drawable.speeding_high
                    1 -> R.drawable.speeding_medium
                    else -> R.drawable.speeding_low
                }
            }
            51 -> {
                return when(severityString) {
                    0 -> R.drawable.acceleration_high
                    1 -> R.drawable.acceleration_medium
                    else -> R.drawable.acceleration_low
                }
            }
            52 -> {
                return when(severityString) {
                    0 -> R.drawable.braking_high
                    1 -> R.drawable.braking_medium
                    else -> R.drawable.braking_low
                }
            }
            99 -> {
                return when(severityString) {
                    0 -> R.drawable.cornering_high
                    1 -> R.drawable.cornering_medium
                    else -> R.drawable.cornering_low
                }
            }

            11 -> return R.drawable.idling

            else -> R.drawable.speeding_low
        }
    }

    /**
     * This overload uses its own numbering, separate from findPinFor(Int, String). Here 13 gives
     * cornering_medium and 11 gives braking_high, so a caller must know which scheme its number
     * follows.
     */
    fun findPinFor(type: Int): Int {
        return when(type) {
            2 -> R.drawable.idling
            4 -> R.drawable.speeding_medium
            5 -> R.drawable.speeding_high
            6 -> R.drawable.acceleration_low
            7 -> R.drawable.acceleration_medium
            8 -> R.drawable.acceleration_high
            9 -> R.drawable.braking_low
            10 -> R.drawable.braking_medium
            11 -> R.drawable.braking_high
            12 -> R.drawable.cornering_low
            13 -> R.drawable.cornering_medium
            14 -> R.drawable.cornering_high

            else -> R.drawable.speeding_low
        }
    }

    /**
     * Matching is exact and case-sensitive. Numeric strings pass through ("7" gives 7), and
     * anything else gives 2, which the callers treat as low severity; so "high" gives 2.
     */
    private fun intFromStringMapHelper(number: String): Int {
        return when(number) {
            "HIGH" -> 0
            "MEDIUM" -> 1
            "LOW" -> 2
            "IDLING" -> 11
            "SPEEDING" -> 13
            "ACCELERATION" -> 51
            "BRAKING" -> 52
            "CORNERING" -> 99
            else -> return try {
                number.toInt()
            } catch (ex: Exception) {
                2
            }
        }
    }
    /**
     * Builds the same path, bounds, start, end and step count as processFullJourney, but from
     * JourneyBase events. Each event is also converted and appended to the response's
     * journeyDataList. Distance is set to 0.0 and no drive time is set. The source goes into
     * journeyBase rather than journey.
     */
    fun processJourneyBase(journey: JourneyBase): JourneyResponse {
        val theReturn = JourneyResponse()
        if (journey.journeyList.size > 0) {
            val builder = LatLngBounds.Builder()
            var numberJourneys = 0
            theReturn.startTime = journey.journeyList.get(0).startTime
            theReturn.finishTime = journey.journeyList.get(journey.journeyList.size - 1).endTime
            val polylineOptions = PolylineOptions()
            var setFirst = false
            var ALatLng: LatLng? = null
            for (theStep in journey.journeyList) {
                numberJourneys++
                for (thisJourneyData in theStep.eventList) {
                    val thisJourneyObject = thisJourneyData.convertJourneyEvent()
                    theReturn.journeyDataList.add(thisJourneyObject)
                    ALatLng = LatLng(thisJourneyData.lat, thisJourneyData.lon)
                    if (!setFirst) {
                        theReturn.setStartLatLng(ALatLng)
                        setFirst = true
                    }
                    polylineOptions.add(ALatLng)
                    builder.include(ALatLng)
                }
            }
            val theLastStep = journey.journeyList.last()
            log.Log("End time for last step: " + theLastStep.endTime)
            // This is the same end-time rule as processFullJourney: an end text of three
            // characters or fewer leaves no end point.
            if (theLastStep.endTime.length > 3) {
                theReturn.endLatLng = ALatLng
            } else {
                theReturn.endLatLng = null
            }

            theReturn.setNumberJourneys(numberJourneys)
            theReturn.distance = 0.0
            theReturn.setPolylineOptions(polylineOptions)
            theReturn.setLatLngBounds(builder.build())
        }
        theReturn.journeyBase = journey
        return theReturn
    }

    /**
     * "HIGH" or "0" gives wrd_high, "MEDIUM" or "1" gives wrd_medium, and anything else, including
     * lower-case words, gives wrd_low.
     */
    fun findTextForSeverity(severity: String): Int {
        return when (intFromStringMapHelper(severity)) {
            0 -> R.string.wrd_high
            1 -> R.string.wrd_medium
            else ->  R.string.wrd_low
        }
    }

}
