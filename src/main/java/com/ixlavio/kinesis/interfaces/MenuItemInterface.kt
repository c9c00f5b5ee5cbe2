package com.ixlavio.kinesis.interfaces

import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.MenuItem

/**
 * Implemented by the menu screens that own menu buttons: a button reports its press and the
 * screen it sits on, and runs UI work on the main thread through it.
 */
interface MenuItemInterface {
    fun fragmentName(): Fragments
    fun buttonPressed(tag: MenuItem)
    fun <T> runOnMain(block: () -> T)
}
