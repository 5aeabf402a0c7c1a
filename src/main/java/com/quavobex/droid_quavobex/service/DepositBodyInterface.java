/*
 * Callbacks that receive JSON market, status and time-left responses; the last two also receive an
 * Activity.
 */
package com.quavobex.droid_quavobex.service;

import android.app.Activity;

import org.json.JSONObject;

public interface DepositBodyInterface {
    void receiveMarket (JSONObject response);
    void receiveStatus (JSONObject response, Activity activity);
    void receiveTimeLeft (JSONObject response, Activity activity);
}
