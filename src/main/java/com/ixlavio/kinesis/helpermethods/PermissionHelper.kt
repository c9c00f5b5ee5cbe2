/*
 * Runtime permission checks for location, camera and external storage, all following one pattern.
 * Each returns true when the permission is already held or the device runs below API 23, where
 * permissions are granted at install. Otherwise it starts a request and returns false at once. The
 * user's answer reaches the activity's onRequestPermissionsResult with the matching request code,
 * so callers must act on it there. When Android says a rationale should be shown, a cancelable
 * dialog explains why, and only its positive button starts the request.
 */
package com.ixlavio.kinesis.helpermethods

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Request codes passed to requestPermissions and echoed back in the activity's result callback.
 */
const val MY_PERMISSIONS_REQUEST_CAMERA = 1
const val MY_PERMISSIONS_REQUEST_LOCATION_SERVICES = 2
const val MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2

fun checkLocation(context: Context): Boolean {

    if (Build.VERSION.SDK_INT >= 23) {

        // Only fine location is checked, but the request below asks for both coarse and fine.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // The Context is cast to Activity only on this denied path. A non-Activity context
            // therefore works while permission is held but throws ClassCastException here.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                val alertBuilder = AlertDialog.Builder(context)
                // Cancelling or dismissing the dialog sends no request, so the permission stays
                // denied until the next check.
                alertBuilder.setCancelable(true)
                alertBuilder.setTitle("Permission necessary")
                alertBuilder.setMessage("Location permission is necessary")
                alertBuilder.setPositiveButton(android.R.string.yes) { dialog, which -> ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), MY_PERMISSIONS_REQUEST_LOCATION_SERVICES) }
                val alert = alertBuilder.create()
                alert.show()
            } else {
                ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), MY_PERMISSIONS_REQUEST_LOCATION_SERVICES)
            }
            return false
        }
    }
    return true
}

/**
 * Takes an Activity directly, so no cast is needed.
 */
fun checkCamera(context: Activity): Boolean {

    if (Build.VERSION.SDK_INT >= 23) {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA)) {
                val alertBuilder = AlertDialog.Builder(context)
                alertBuilder.setCancelable(true)
                alertBuilder.setTitle("Permission necessary")
                alertBuilder.setMessage("Camera access permission is necessary")
                alertBuilder.setPositiveButton(android.R.string.yes) { dialog, which -> ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.CAMERA), MY_PERMISSIONS_REQUEST_CAMERA) }
                val alert = alertBuilder.create()
                alert.show()
            } else {
                ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.CAMERA), MY_PERMISSIONS_REQUEST_CAMERA)
            }
            return false
        }
    }
    return true
}

fun checkGallery(context: Context): Boolean {

    if (Build.VERSION.SDK_INT >= 23) {

        // Follows the same flow as checkLocation with a single storage permission; a Context that
        // is not an Activity throws on the denied path.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                val alertBuilder = AlertDialog.Builder(context)
                alertBuilder.setCancelable(true)
                alertBuilder.setTitle("Permission necessary")
                alertBuilder.setMessage("External storage permission is necessary")
                alertBuilder.setPositiveButton(android.R.string.yes) { dialog, which -> ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) }
                val alert = alertBuilder.create()
                alert.show()
            } else {
                ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
            }
            return false
        }
    }
    return true
}
