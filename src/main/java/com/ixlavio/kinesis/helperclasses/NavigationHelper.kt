/*
 * Holds one shared list of Fragments values, reached through the companion's instance.
 */
package com.ixlavio.kinesis.helperclasses

import com.ixlavio.kinesis.constants.Fragments

class NavigationHelper {
    public val currentPath: ArrayList<Fragments> = arrayListOf<Fragments>()
    companion object
    {
        public val instance: NavigationHelper = NavigationHelper()
    }
}
