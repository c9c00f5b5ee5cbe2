/*
 * Wraps one string in a single-item list and reads it back, giving an empty string for an empty
 * list.
 */
package com.ixlavio.kinesis.helpermethods

fun createListFromString(theInt : String) : ArrayList<String> {
    val newList = arrayListOf<String>()
    newList.add(theInt)
    return newList
}

fun createStringFromList(theList : List<String>) : String {
    return if (theList.count() == 0) {
        ""
    } else {
        theList[0]
    }
}
