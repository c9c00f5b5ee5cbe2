package com.ixlavio.kinesis.constants

object SettingsConstants {

    /** Stored by name as the setting_key of a Setting row. */
    enum class SettingsKeys {
        Server, Login, Pass, Logged_In, Update_Token, Push_Token, User_ID, First_Name, Surname,
        Email_Address, Distance_Unit, Customer_ID, Customer_Name, Customer_Graph_Token,
        Customer_Services_Phone, Customer_Services_Phone_Display, Single_Customer, Selected_ID,
        Selected_ID_Type, Selected_Service_ID, Selected_Search_Type, Using_Registration_Number,
        Map_Type, Show_Traffic, Show_Services, Refresh_Time, Should_Cluster, Cluster_Size,
        Whats_New_Version, Seen_Updated_Whats_New
    }

    /** Stored by name as the setting_type of a Setting row. */
    enum class SettingsDataTypes { Settings_String, Settings_Integer, Settings_Boolean, Settings_Long, Settings_Float }
}
