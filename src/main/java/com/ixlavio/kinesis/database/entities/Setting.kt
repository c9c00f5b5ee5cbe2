package com.ixlavio.kinesis.database.entities

import com.ixlavio.kinesis.constants.SettingsConstants.SettingsDataTypes

/**
 * One stored setting, keyed by the SettingsKeys name. setting_type names the SettingsDataTypes
 * entry whose column holds the value. setting_string is a NOT NULL column, so a null passed in
 * is kept as "".
 */
class Setting(
    var setting_key: String = "",
    var setting_type: String = "",
    var setting_integer: Int = 0,
    var setting_boolean: Boolean = false,
    var setting_long: Long = 0L,
    setting_string: String? = "",
    var setting_float: Float = 0f
) {
    var setting_string: String = setting_string ?: ""

    /** The value as text, read from the column that setting_type names. */
    fun settingValue(): String = when (setting_type) {
        SettingsDataTypes.Settings_Integer.name -> setting_integer.toString()
        SettingsDataTypes.Settings_Boolean.name -> setting_boolean.toString()
        SettingsDataTypes.Settings_Long.name -> setting_long.toString()
        SettingsDataTypes.Settings_Float.name -> setting_float.toString()
        else -> setting_string
    }
}
