package com.ixlavio.kinesis.views.activities

// Callback interface; refreshAlertSettings does nothing unless overridden
interface MainMenuInterface {
    /**
     * The default body lets implementers skip overriding it.
     */
    fun refreshAlertSettings() {}
}
