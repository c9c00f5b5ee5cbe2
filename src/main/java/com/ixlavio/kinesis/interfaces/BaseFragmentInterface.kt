/*
 * Fragment contract covering an ID, navigation, titles and keyboard closing, plus the shared
 * helper shortcuts.
 */
package com.ixlavio.kinesis.interfaces

import android.widget.EditText
import com.ixlavio.kinesis.constants.Fragments

interface BaseFragmentInterface: ShortcutInterface {
    var fragmentID: Fragments
    fun CompleteFragmentCreation()
    fun NavigateTo(fragment: Fragments)
    fun AddTitle(title: String)
    fun closeKeyboard(closingTarget: EditText)
    /**
     * The default body only logs an error through log, so a fragment that needs listeners must
     * override it.
     */
    fun registerDatabaseListeners() {
        log.LogError("register Database Listeners may need overriding")
    }
}
