// Plain stand-in for an analytics tracker: keeps the screen name and the last hit locally; records nothing remote.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public String screenName;
    public Map<String, String> lastHit;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        lastHit = params;
    }
}
