package com.ixlavio.kinesis.helpermethods

/**
 * The value with the given number of decimals in the default locale, e.g. 12.3456 and 2 give
 * "12.35".
 */
fun format(value: Double, digits: Int): String = value.format(digits)

/**
 * The text as a number, as convertToDouble(String?) reads it.
 */
fun String.convertToDouble(): Double = convertToDouble(this)
