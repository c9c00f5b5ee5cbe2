/*
 * Pairs a Fragments value with a mutable title that defaults to an empty string.
 */
package com.ixlavio.kinesis.models.individual

import com.ixlavio.kinesis.constants.Fragments

data class FragmentModel(var fragment: Fragments, var title: String = "")
