/*
 * Keeps shared state for the dashcam event video screens behind one replaceable instance. Each
 * element of eventVideos.data is cast to VideoEventsCategory. shouldShowService scans those
 * elements directly, while setCounts copies their event numbers into videoCounts for getVideoCount
 * to read, so setCounts must run after eventVideos changes. indexDaysForService separately tallies
 * a list of Dashcam clips per day. The two maps turn event types into marker icons and journey
 * sort types into search codes.
 */
package com.ixlavio.kinesis.helperclasses

import android.content.Context
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.models.Dashcam
import com.ixlavio.kinesis.models.EventVideoList
import com.ixlavio.kinesis.models.HasDashcams
import com.ixlavio.kinesis.models.VideoEventsCategory
import java.util.ArrayList

class VideoHelper {

    var hasDashcams = HasDashcams()
    var eventVideos = EventVideoList()
    val videoCounts = hashMapOf<String, Int>()
    var currentType : EventVideo = EventVideo.ACCELERATION
    var selectedFootage : Dashcam = Dashcam()


    /**
     * Compares serviceId exactly and case-sensitively, and returns false for an empty list.
     */
    fun shouldShowService(serviceID : String) : Boolean {
        for (aVideo in eventVideos.data ) {
            if (
                (aVideo as VideoEventsCategory).serviceId.equals(serviceID,ignoreCase = false)) {
                return true
            }
        }
        return false
    }

    /**
     * Rebuilds the map from scratch; if two categories share a serviceId, the later one's count
     * wins.
     */
    fun setCounts() {
        videoCounts.clear()
        for (eachVideo in eventVideos.data){
            val eachCustomCategory = eachVideo as VideoEventsCategory
            videoCounts[eachCustomCategory.serviceId] = eachCustomCategory.number_of_events
        }
    }

    var indexOfVideos = hashMapOf<String,Int>()
    /**
     * Assigns a new map instead of clearing the old one, keyed by the date string derived from
     * each clip's start; e.g. three clips, two on one day, give counts of 2 and 1.
     */
    fun indexDaysForService(videos : ArrayList<Dashcam>,context: Context) {
        indexOfVideos = hashMapOf<String, Int>()
        for (eachVideo in videos) {
            val date = TimeAndDateHelper.instance.getDateFromJourneyDate(eachVideo.start,context)
            if (indexOfVideos.containsKey(date)) {
                indexOfVideos[date] = indexOfVideos[date]!!+1
            } else {
                indexOfVideos[date] = 1
            }
        }
    }

    fun getVideoCount(serviceID: String) : Int {
        val returnString = if (videoCounts.keys.contains(serviceID)) {
            videoCounts[serviceID]!!
        } else {
            0
        }
        return returnString
    }

    val dashcamMarkers = mapOf(
        EventVideo.ACCELERATION to R.drawable.acceleration_high,
        EventVideo.BRAKING to R.drawable.braking_high,
        EventVideo.CORNERING to R.drawable.cornering_high,
        EventVideo.INCIDENTS to R.drawable.acceleration_high
    )

    val searchByTypes = mapOf(
        Journey_Sort_Type.All_Vehicles to "8",
        Journey_Sort_Type.All_Drivers to "13",
        Journey_Sort_Type.Driver_Group to "12",
        Journey_Sort_Type.Vehicle_Group to "9",
        Journey_Sort_Type.Individual_Vehicle to "8",
        Journey_Sort_Type.Individual_Driver to "11"
    )

    companion object {
        @JvmField var instance = VideoHelper()
        fun getInstance() = instance
    }

}
