/*
 * Subclasses reach the shared LoggingService and DisplayHelper through these members, which fetch
 * them fresh on each access.
 */
package com.ixlavio.kinesis.baseclasses

import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.helperclasses.DisplayHelper

/**
 * Shared services for the helper singletons.
 */
open class BaseHelper {
    val log: LoggingService
        get() = LoggingService.getSharedService()

    fun getDisplay(): DisplayHelper = DisplayHelper.getInstance()
}
