/*
 * Pairs a range ID with a description value, both held as Ints, so data-class equality compares
 * both.
 */
package com.ixlavio.kinesis.models.individual

data class DateRange(val rangeID: Int, val rangeDescription: Int)
