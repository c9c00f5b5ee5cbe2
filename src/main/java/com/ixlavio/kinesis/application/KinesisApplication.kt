/*
 * Sets up app-wide services: onCreate builds a Google Analytics tracker from an XML resource for
 * defaultTracker, and setFlutterEngine starts a FlutterEngine at the default Dart entrypoint,
 * keeps it in flutterEngine and caches it per customer in FlutterEngineCache.
 */
package com.ixlavio.kinesis.application

import androidx.multidex.MultiDexApplication
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.views.activities.KinesisActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

/**
 * setFlutterEngine adds another underscore and the customer ID, so customer 42 is cached under
 * TelematicsFlutterEngine__42.
 */
val FLUTTER_ENGINE_NAME = "TelematicsFlutterEngine_"

class KinesisApplication : MultiDexApplication() {
    private lateinit var sAnalytics: GoogleAnalytics
    private lateinit var sTracker: Tracker
    var currentActivity: KinesisActivity? = null
    /**
     * Assigned only by setFlutterEngine; each call replaces it, and reading it before the first
     * call throws.
     */
    lateinit var flutterEngine: FlutterEngine

    fun setFlutterEngine(customerID: String) {
        flutterEngine = FlutterEngine(this)
        flutterEngine.dartExecutor.executeDartEntrypoint(
            DartExecutor.DartEntrypoint.createDefault()
        )

        // Cache the pre-warmed FlutterEngine under a per-customer key.
        FlutterEngineCache
            .getInstance()
            .put(FLUTTER_ENGINE_NAME + "_" + customerID, flutterEngine)
    }

    override fun onCreate() {
        super.onCreate()
        sAnalytics = GoogleAnalytics.getInstance(this)
        sTracker = sAnalytics.newTracker(R.xml.app_tracker_analytics)
    }

    // Throws if read before onCreate has assigned the tracker.
    val defaultTracker: Tracker
        @Synchronized get() = sTracker
}
