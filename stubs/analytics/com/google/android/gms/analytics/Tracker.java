// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), which is not served here:
// instead of uploading hits it keeps each one, with the screen name set at the time, in a list.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("screenName", screenName);
        hits.add(hit);
    }
}
