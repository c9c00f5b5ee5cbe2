/*
 * Sends app log messages to Android's Log at a chosen severity, with each kind of message
 * (standard, boolean, network, long, list, error) gated by its own flag. Each public logging
 * method checks its flag through a private predicate and then calls AlwaysLog. AlwaysLog alone
 * maps the ErrorLevels value to a Log call, and it ignores every flag. The init block clears all
 * flags, so as set there only direct AlwaysLog calls produce output. SendFeedback stands apart
 * from logging and writes to the Firebase Realtime Database.
 */
package com.ixlavio.kinesis.common

import android.util.Log
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.ixlavio.kinesis.constants.ErrorLevels

class LoggingService {

    companion object {
        @JvmField var sharedService = LoggingService()
        fun getSharedService() = sharedService
    }

    private val LOG_TAG = "KINESIS"
    private var LOGGIN_ON = true
    private var LOG_STANDARD = true
    private var LOG_ERRORS = true
    private var LOG_NETWORK = true
    private var LOG_LONG_LOGS = true
    private var LOG_LISTS = true
    /**
     * Largest slice, in characters, that LogLongEntry passes to a single Log call.
     */
    private val LOG_CHUNK_SIZE = 4000

    /**
     * Default level for every method except LogError, which defaults to Error.
     */
    private val DEFAULT_LOG_LEVEL = ErrorLevels.Debug

    init {
        // all logging is switched off
        LOGGIN_ON = false
        LOG_STANDARD = false
        LOG_ERRORS = false
        LOG_NETWORK = false
        LOG_LONG_LOGS = false
        LOG_LISTS = false
    }



    /**
     * Writes under the caller's tag whatever the flags are; an ErrorLevels value that the when
     * does not list produces no output.
     */
    fun AlwaysLog(tag:String, entry:String, level: ErrorLevels = DEFAULT_LOG_LEVEL) {

            when (level) {
                ErrorLevels.Assert -> Log.wtf(tag, entry)
                ErrorLevels.Error -> Log.e(tag, entry)
                ErrorLevels.Warn -> Log.w(tag, entry)
                ErrorLevels.Info -> Log.i(tag, entry)
                ErrorLevels.Debug -> Log.d(tag, entry)
                ErrorLevels.Verbose -> Log.v(tag, entry)
                else -> {
                }
            } /// end of when
    }

    fun Log(entry:String, level: ErrorLevels = DEFAULT_LOG_LEVEL){
        if (LogsNormalLogEntries()) {
            AlwaysLog(LOG_TAG,entry,level)
        }
    } /// end of log


    /**
     * Appends ": True" or ": False" to the description, so LogBool(isReady, "ready") with isReady
     * true logs "ready: True" under the KINESIS tag.
     */
    fun LogBool(condition:Boolean,description:String, level: ErrorLevels = DEFAULT_LOG_LEVEL){
        if (LogsNormalLogEntries()) {
            if (condition) {
                AlwaysLog(LOG_TAG, description + ": True", level)
            }
            else {
                AlwaysLog(LOG_TAG, description + ": False", level)
            }
        }
    } /// end of log



    /**
     * Gated like Log but needs LOG_NETWORK instead of LOG_STANDARD, and adds the tag suffix :NW.
     */
    fun LogNetwork(entry:String, level: ErrorLevels =  DEFAULT_LOG_LEVEL ){
        if (LogsNetworkEntries()) {
            AlwaysLog(LOG_TAG + ":NW",entry,level)
        }
    } /// end of log


    fun LogLongEntry(entry:String, level: ErrorLevels =  DEFAULT_LOG_LEVEL){
        if (LogsLongEntries()) {
            val entryLength = entry.length

            if ( entryLength > LOG_CHUNK_SIZE) {

                // Rounds up: a 9500-character entry gives 9500 / 4000 = 2 with remainder 1500, so
                // the count becomes 3.
                var chunkCount = entryLength / LOG_CHUNK_SIZE     // integer division

                if (entryLength%LOG_CHUNK_SIZE> 0) {
                    chunkCount = chunkCount + 1
                }

                var endingIndex:Int
                var startingIndex = 0

                for (index in 1..chunkCount) {

                    // Chunk n ends at n * 4000; for 9500 characters the slices are 0-4000,
                    // 4000-8000, then 8000 to the end, tagged KINESIS:LG_1_of_3 through LG_3_of_3.
                    endingIndex = index*LOG_CHUNK_SIZE

                    if (endingIndex < entryLength) {
                        AlwaysLog(LOG_TAG + ":LG_"+index+"_of_"+chunkCount, entry.substring(startingIndex,endingIndex),level)
                    }
                    else {
                        // Taken when the end reaches or passes the length; at exactly 8000
                        // characters the second end equals 8000, so substring(4000) takes the
                        // rest.
                        AlwaysLog(LOG_TAG + ":LG_" + index + "_of_" + chunkCount, entry.substring(startingIndex),level)
                    }
                    startingIndex = startingIndex + LOG_CHUNK_SIZE
                }
            }
            else {
                // Entries of at most 4000 characters keep the chunk tag format as a single
                // LG_1_of_1 line.
                AlwaysLog(LOG_TAG + ":LG_1_of_1", entry,level) }

        }
    } // end of log long entry


    /**
     * Gated only by LOG_ERRORS, not by LOGGIN_ON; a null entry is dropped with no output.
     */
    fun LogError(entry:String?, level: ErrorLevels =  ErrorLevels.Error){
        if (LogsErrors()) {
            if (entry != null) { AlwaysLog(LOG_TAG + ":ERROR",entry,level) }
        }
    } /// end of log error


    /**
     * Puts separator lines around the pairs and logs one "key : value" line per entry, in the
     * HashMap's iteration order, which is unspecified.
     */
    fun LogList(title:String, list: HashMap<String,String>, level: ErrorLevels =  DEFAULT_LOG_LEVEL){
        if (LogsLists()) {
            AlwaysLog(LOG_TAG + ":LIST", "----------------",level)
            AlwaysLog(LOG_TAG + ":LIST", title,level )
            for (entry in list.entries) {
                AlwaysLog(LOG_TAG + ":LIST", entry.key + " : " + entry.value,level )
            }
            AlwaysLog(LOG_TAG + ":LIST", "----------------",level )
        }
    } /// end of log list


    /**
     * LOGGIN_ON works as a master switch for every kind of entry except errors.
     */
    private fun LogsNormalLogEntries() : Boolean {
        if (LOGGIN_ON && LOG_STANDARD) {
            return true
        }
        return false
    }


    private fun LogsErrors() : Boolean {
        if (LOG_ERRORS) {
            return true
        }
        return false
    }


    private fun LogsNetworkEntries() : Boolean {
        if (LOGGIN_ON && LOG_NETWORK) {
            return true
        }
        return false
    }


    private fun LogsLongEntries() : Boolean {
        if (LOGGIN_ON && LOG_LONG_LOGS) {
            return true
        }
        return false
    }


    private fun LogsLists() : Boolean {
        if (LOGGIN_ON && LOG_LISTS) {
            return true
        }
        return false
    }



    /**
     * Pushes the token under a generated child key of the fixed path date/token, so repeated calls
     * add entries instead of overwriting; the result of the write is never checked.
     */
    fun SendFeedback(token:String)   {

        val feedBackRecords : DatabaseReference = FirebaseDatabase.getInstance().reference
        feedBackRecords.child("date").child("token").push().setValue(token)
    }


} // end of class
