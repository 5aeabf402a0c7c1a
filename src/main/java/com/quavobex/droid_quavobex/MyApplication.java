package com.quavobex.droid_quavobex;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the session state shared by the screens and, read once at start from config.xml, the
 * server's base address and sign-in page that HttpRequests and BaseActivity use.
 */
public class MyApplication extends Application {
    /**
     * Sent as the Bearer token by HttpRequests.tokenDetails. It is null until
     * BaseActivity.loadAuthUri sets it, and null again after the server rejects it.
     */
    public static String authToken;
    public static String kycStatus = "NONE";
    public static boolean kycPassed;
    public static boolean deleteRealm;
    public static String buy, sell;
    public static String apiUrl, authUrl;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so both addresses are set before the
        // first request.
        apiUrl = getString(R.string.api_url);
        authUrl = getString(R.string.auth_url);
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null)
            mTracker = GoogleAnalytics.getInstance(this).newTracker();
        return mTracker;
    }
}
