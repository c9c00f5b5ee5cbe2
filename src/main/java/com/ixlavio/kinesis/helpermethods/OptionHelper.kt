package com.ixlavio.kinesis.helpermethods

/**
 * Live map refresh times in seconds and cluster sizes, in the order of the options spinners
 * (R.array.spinner_entries_of_32 and R.array.cluster_spinner_entries). A stored value that is not
 * in the list selects the first entry.
 */
private val refreshTimes = intArrayOf(10, 30, 60, 120, 300)
private val clusterSizes = intArrayOf(10, 25, 50, 100)

fun getTimeFromSection(section: Int): Int = refreshTimes.getOrElse(section) { refreshTimes[0] }

fun getSectionFromTime(time: Int): Int = maxOf(refreshTimes.indexOf(time), 0)

fun getSizeFromSection(section: Int): Int = clusterSizes.getOrElse(section) { clusterSizes[0] }

fun getSectionFromSize(size: Int): Int = maxOf(clusterSizes.indexOf(size), 0)
