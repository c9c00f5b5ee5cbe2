/*
 * Provides one shared AnalyticsHelper and turns a Fragments value into the readable screen name
 * attached to analytics events, such as those sent by fsSend.
 */
package com.ixlavio.kinesis.helperclasses

import android.content.Context

import com.ixlavio.kinesis.constants.Fragments

class AnalyticsHelper {
    companion object {
        @JvmField val instance = AnalyticsHelper()
        fun getInstance(): AnalyticsHelper{
            return instance
        }
    }


    public fun SetUpAnalytics(context: Context){
    }
    public fun LogString(key: String, value: String){
    }

    /**
     * Each listed case returns at once, and several screens share a label. All three event item
     * selectors give "event list", both vehicle performance screens give "vehicle performance",
     * and the driver-select and search-type pickers both give "DP select vehicle/driver". For
     * example, Fragments.ETA gives "ETA".
     */
    public fun ScreenName(fragment: Fragments): String{
        // Fragments without an entry fall back to their enum name.
        when(fragment){
            Fragments.Login_Fragment -> return "Login"
            Fragments.Contact_Us -> return "Contact us"
            Fragments.Main_Menu -> return "Menu"
            Fragments.Select_Customer -> return "select customer"
            Fragments.Select_Vehicles -> return "Select driver"
            Fragments.Live_Map -> return "Live map"
            Fragments.Street_View -> return "Street View"
            Fragments.Driver_Performance -> return "Overall score"
            Fragments.ETA -> return "ETA"
            Fragments.Driver_Journey_History -> return "Journey preview"
            Fragments.Journey_Map -> return "Indiv journey"
            Fragments.Driver_Performance_Breakdown -> return "Detailled report"
            Fragments.Driver_Performance_Event_Selector -> return ""
            Fragments.Driver_Performance_Idling_Item_Selector -> return "event list"
            Fragments.Driver_Performance_Event_Item_Selector -> return "event list"
            Fragments.Driver_Performance_Event_Map -> return "Event map view"
            Fragments.Driver_Performance_Event_StreetView -> return "Event street view"
            Fragments.Driver_Performance_Speed_Selector -> return "speeding events per severity"
            Fragments.Driver_Performance_Speed_Excess_Selector -> return "Speeding- event per speed limit"
            Fragments.Driver_Performance_Speed_Item_Selector -> return "event list"
            Fragments.Vehicle_Performance -> return "vehicle performance"
            Fragments.Driver_Performance_Select_Driver -> return "DP select vehicle/driver"
            Fragments.Driver_Performance_Search_Type_Picker -> return "DP select vehicle/driver"
            Fragments.Driver_Performance_Date_Picker -> return "DP date range"
            Fragments.Driver_Performance_Individual_Picker_Fragment -> return "DP select individual driver"
            Fragments.Driver_Performance_Group_Picker_Fragment -> return "DP select group"
            Fragments.Journey_History_Individual_Picker_Fragment -> return "JH select individual driver"
            Fragments.Journey_History_Sort_Picker_Fragment -> return "JH select vehicle/driver"
            Fragments.Journey_History_Sort_Vehicle_Picker_Fragment -> return "JH select vehicle"
            Fragments.Journey_History_Date_Picker_Fragment -> return "JH date range"
            Fragments.Journey_History_Group_Picker_Fragment -> return "JH select group"
            Fragments.Journey_History_Driver_Picker -> return "JH driver list"
            Fragments.Driver_Full_Journey_History_Map -> return "JH summary"
            Fragments.Driver_Performance_Graph_Fragment -> return "graph"
            Fragments.Contact_Us_Menu -> return "Select A Query"
            Fragments.Live_Map_Options -> return "Options"
            Fragments.OnBoarding -> return "whats new"
            Fragments.Vehicle_Performance_Detail -> return "vehicle performance"
            else -> {}

        }
        // Reached only through the else branch, since every matched case has already returned. The
        // constant's declared name is used exactly as spelled in the enum.
        return fragment.name


    }

}
