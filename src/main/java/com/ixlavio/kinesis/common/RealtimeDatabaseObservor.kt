package com.ixlavio.kinesis.common

/**
 * Told by RealtimeDatabaseHelper when the notification node has been read or changed.
 */
interface RealtimeDatabaseObservor {
    fun refreshTotals()
}
