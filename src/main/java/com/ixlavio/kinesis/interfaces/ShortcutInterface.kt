/*
 * Gives any implementing class property shortcuts to shared helper, logging and URL objects. Each
 * property has only a getter and no backing field, so every read calls the class's static accessor
 * again instead of keeping a reference. Implementers get all of them without writing any code
 * unless they override one.
 */
package com.ixlavio.kinesis.interfaces

import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.DisplayHelper
import com.ixlavio.kinesis.helperclasses.DriverPerformanceHelper
import com.ixlavio.kinesis.helperclasses.JourneyHistoryHelper
import com.ixlavio.kinesis.helperclasses.NotificationHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.VehiclePerformanceHelper

//Interface to give easy access to certain singleton classes

interface ShortcutInterface {
    val notifications: NotificationHelper get() = NotificationHelper.getInstance()
    val settings: SettingHelper get() = SettingHelper.getInstance()
    val core: CoreVehicleDriverHelper get() = CoreVehicleDriverHelper.getInstance()
    val history: JourneyHistoryHelper get() = JourneyHistoryHelper.getInstance()
    val performance: DriverPerformanceHelper get() = DriverPerformanceHelper.getInstance()
    val vPerformance: VehiclePerformanceHelper get() = VehiclePerformanceHelper.getInstance()
    val display: DisplayHelper get() = DisplayHelper.getInstance()
    /**
     * Logging goes through getSharedService rather than getInstance, and the default listener hook
     * in BaseFragmentInterface writes through it.
     */
    val log: LoggingService get() = LoggingService.getSharedService()
    val urlConstructor: URLConstructor get() = URLConstructor.getConstructor()
}
