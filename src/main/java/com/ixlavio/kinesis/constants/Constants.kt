package com.ixlavio.kinesis.constants

/**
 * Shared constants; the string values must match exactly, including case, wherever they are
 * compared or stored.
 */
object Constants {

    // Vehicle ignition status
    val VEHICLE_IGNITION_YES = "Y"
    val VEHICLE_IGNITION_NO = "N"

    // 0 = metres, 1 = miles, 2 = kilometres
    val DISTANCE_UNIT_METRES = 0
    val DISTANCE_UNIT_MILES = 1
    val DISTANCE_UNIT_KILOMETRES = 2

    // Response status of distance requests
    val DISTANCE_STATUS_OK = "OK"
    /**
     * These must equal the status text of a distance response exactly.
     */
    val DISTANCE_STATUS_NOT_FOUND = "NOT_FOUND"
    val DISTANCE_STATUS_ZERO_RESULTS = "ZERO_RESULTS"
    val DISTANCE_STATUS_MAX_WAYPOINTS_EXCEEDED = "MAX_WAYPOINTS_EXCEEDED"
    val DISTANCE_STATUS_INVALID_REQUEST = "INVALID_REQUEST"
    val DISTANCE_STATUS_OVER_QUERY_LIMIT = "OVER_QUERY_LIMIT"
    val DISTANCE_STATUS_REQUEST_DENIED = "REQUEST_DENIED"
    val DISTANCE_STATUS_UNKNOWN_ERROR = "UNKNOWN_ERROR"

    /**
     * Text values for a units parameter; separate from the numeric DISTANCE_UNIT codes above.
     */
    val DISTANCE_PARAMETER_UNITS_METRIC = "metric"
    val DISTANCE_PARAMETER_UNITS_IMPERIAL = "imperial"

    val DEFAULT_REFRESH_TIME = 30000

    // Milliseconds
    val MILLISECONDS_PER_SECOND = 1000

    /**
     * Together with MILLISECONDS_PER_SECOND: 60 * 1000 = 60000 ms per minute.
     */
    val SECONDS_PER_MINUTE = 60
    // Multiplier to transform minutes to milliseconds.
    val MULTIPLIER_TO_TRANSFORM_MINUTE_MILLISECONDS = SECONDS_PER_MINUTE * MILLISECONDS_PER_SECOND

    //Divisor to transform meteres to km
    val DIVISOR_TO_TRANSFORM_METERS_KM = 1000

    //Multiplier to transform meteres to miles
    val MULTIPLIER_TO_TRANSFORM_METERS_MILES = 0.00062137

    // Minutes per hour
    val MINUTES_PER_HOUR = 60

    // Hours per day
    val HOURS_PER_DAY = 24

    /**
     * Shared preference keys; renaming one loses values already stored under the old key.
     */
    val SHARED_PREFERENCE_IS_DRIVER = "is_driver"
    val SHARED_PREFERENCE_IS_DATAMART = "is_datamart"

    val SHARED_PREFERENCE_DRIVER_ID = "driver_id_value"

    val FORCE_CLUSTER_VALUE = 50

    val SHARED_PREFERENCE_DRIVER_NAME = "driver_name"

    val REQUEST_CAMERA_ACCESS = 1

    val ALLOWED_NOTIFICATION_TYPES = intArrayOf(1, 2, 3, 4, 6, 14)

    val NOTIFICATION_COUNT_STEP = 20

}
