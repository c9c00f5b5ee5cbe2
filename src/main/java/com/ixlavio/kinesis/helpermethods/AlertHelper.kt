/*
 * Shows a simple alert with a title, a message and an OK button that only dismisses it. The Int
 * overload resolves string resources and then delegates.
 */
package com.ixlavio.kinesis.helpermethods

import android.app.AlertDialog
import android.content.Context
import com.ixlavio.kinesis.R

fun showAlert(theContext: Context, header: String, body: String) {
    // Any exception from building or showing the dialog is caught and ignored, so a failed alert
    // just doesn't appear.
    try {
        AlertDialog.Builder(theContext).
            setTitle(header).
            setMessage(body).
            setPositiveButton(theContext.getString(R.string.ok)) { _, _ ->}.
            show()
    } catch (e: Exception) {

    }
}

fun showAlert(theContext: Context, header: Int, body: Int) {
    showAlert(theContext, theContext.getString(header),theContext.getString(body))
}
