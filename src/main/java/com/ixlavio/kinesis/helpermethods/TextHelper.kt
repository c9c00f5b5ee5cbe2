package com.ixlavio.kinesis.helpermethods

import android.text.TextUtils
import java.util.regex.Pattern

/**
 * Accepts a local part of letters, digits and listed symbols, then a domain that is either a
 * bracketed four-part dotted number (each part 1 to 3 digits) or dot-separated labels ending in at
 * least two letters.
 */
private val PATTERN_VALID_EMAIL_ADDRESS =
    "^[a-zA-Z0-9.!#\$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))\$"
/**
 * Both parts are optional, so an empty string matches, as do several leading plus signs.
 */
private val PATTERN_VALID_PHONE_NUMBER = "^[+]*[\\s\\./0-9]*\$"

//returns a string of 2 fields added together with a space, or returns an empty string, if both strings are empty, and returns the one string if the other is empty
fun concatStrings(first: String, second: String): String {
    var joinedString = ""
    if (!TextUtils.isEmpty(first)) joinedString += first
    if (!TextUtils.isEmpty(second)) {
        // Skips the space when first was empty, so ("", "b") gives "b" rather than " b".
        if (joinedString.isEmpty()) joinedString += second
        else joinedString += " $second"
    }
    return joinedString
}

//checks whether src contains what, ignoring case
fun containsIgnoreCase(src: String, what: String): Boolean {
    val length = what.length
    val c0: Char
    val c1: Char
    // An empty what is found in any src, even an empty one.
    if (length == 0) return true

    c0 = Character.toLowerCase(what[0])
    c1 = Character.toUpperCase(what[0])

    // Scans start positions from the last that fits down to 0. If what is longer than src the
    // range is empty and the result is false. For src "abc" and what "BC" it checks indices 1 then
    // 0.
    for (index in src.length - length downTo 0) {
        val currChar = src[index]
        if (
            (currChar == c0 || currChar == c1) &&
            src.regionMatches(index, what, 0, length, true)
        ) return true
    }

    return false
}

//cuts a string from its start up to the last occurrence of another string
fun getTextFromStartToLastOccurrence(text: String, occurrence: String): String {
    val lastIndex = text.lastIndexOf(occurrence)
    return if (lastIndex == -1) {
        text
    } else {
        // Excludes the occurrence: ("a/b/c", "/") gives "a/b".
        text.substring(0, lastIndex)
    }
}

//produces the string from the last occurrence of another string to its end
fun getTextFromEndToFirstOccurrence(text: String, occurrence: String): String {
    val lastIndex = text.lastIndexOf(occurrence)
    return if (lastIndex == -1) {
        text
    } else {
        // Keeps the occurrence itself: ("a/b/c", "/") gives "/c".
        text.substring(lastIndex)
    }
}

//checks if an email is valid
fun isValidEmailAddress(email: String): Boolean {
    val matcher = Pattern.compile(PATTERN_VALID_EMAIL_ADDRESS).matcher(email)
    return matcher.matches()
}

//checks if a phone number is valid
fun isValidPhoneNumber(phone: String): Boolean {
    val matcher = Pattern.compile(PATTERN_VALID_PHONE_NUMBER).matcher(phone)
    return matcher.matches()
}

//Turns a string from ? to a string for display
fun UnNullString(theString: String?): String = theString ?: ""
