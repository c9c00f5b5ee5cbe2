/*
 * Enums shared across the app for request kinds, menu tags, journey sort modes, fleet types,
 * notification sorting, filters, log levels and event severity. Each constant's ordinal is its
 * position and its name() is its spelling, so reordering or renaming a constant changes any number
 * or text derived from it.
 */
package com.ixlavio.kinesis.constants

/** The request a network interface is waiting for; No_Call when none. */
enum class NetworkCalls {
    No_Call, Login, Send_Token, Get_Positions, Get_Telematics, Get_Telematics_Groups, Get_Address,
    Get_Address_Live_Map, Get_Directions, Get_Stations, Get_History, Get_Individual_Journeys,
    Get_Event_Summary, Get_Event_Breakdown, Get_Company_Performance, Get_Vehicle_Performance,
    Fetch_Invoices, Search_Invoices, Get_PDF_Link, Send_Contact_Request, Send_NPS,
    Send_Dashcam_Enquiry_Request, Marketing_Base, Marketing_Body, Fetch_Notifications,
    Fetch_Notification_Count, Delete_Notifications, GET_HAS_DASHCAMS, Fetch_Event_Videos_Summary,
    Fetch_Individual_Event_Videos
}

/** Tags of the main menu and contact menu buttons. */
enum class MenuItem {
    No_Tag, Live_Map, Journey_History, Vehicle_Performance, Driver_Performance, Notifications,
    Dashcam, Speeding_Performance, Invoices, Contact_Us, Device_Scanner, Whats_New,
    Report_A_Problem, Request_Additional_Device, Remove_Device, Change_Vehicle, Request_A_Callback,
    Invoice_Query, Suggest_New_Feature, Request_Training, Call_Us
}

enum class Journey_Sort_Type {
    All_Drivers, All_Vehicles, Driver_Group, Vehicle_Group, Individual_Driver, Individual_Vehicle,
    From_Live_Map
}

/** In the order of the customer's telematics_fleet_type 0, 1 and 2. */
enum class Fleet_Type { Non_Driver_ID, Driver_ID, Mixed_Fleet }

/**
 * Each field appears as an ascending then a descending pair. The date pair is named Date here but
 * DateTime in NotificationOrderType.
 */
enum class NotificationOrder {
    Name_Asc, Name_Desc, Reg_Asc, Reg_Desc, Date_Asc, Date_Desc, Speed_Asc, Speed_Desc, Mile_Asc,
    Mile_Desc
}

enum class NotificationOrderType { Name, Reg, DateTime, Speed, Mile }

enum class FilterTypes { Show_Vehicles, Show_Vehicle_Groups, Show_Driver_Groups }

/**
 * Listed from least to most severe, in the order of android.util.Log's levels, but the ordinals
 * run 0 to 5 rather than Log's priority numbers.
 */
enum class ErrorLevels { Verbose, Debug, Info, Warn, Error, Assert }

/**
 * None is ordinal 0, and severity rises with the ordinal.
 */
enum class EventSeverity { None, Low_Severity, Medium_Severity, High_Severity }

enum class Driver_ID_Type { Service_ID_User }
