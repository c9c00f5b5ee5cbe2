/*
 * Holds a found count and a string-keyed map of Boolean flags.
 */
package com.ixlavio.kinesis.models

class DashcamResponse{
    var found = 0
    var items: HashMap<String, Boolean> = HashMap()

}
