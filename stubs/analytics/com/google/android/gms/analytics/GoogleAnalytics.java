// Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics), which is not served here:
// one instance per process, handing out trackers that keep their hits in memory.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * This takes no tracking id, unlike the real newTracker(String), which needs one.
     */
    public Tracker newTracker() {
        return new Tracker();
    }
}
