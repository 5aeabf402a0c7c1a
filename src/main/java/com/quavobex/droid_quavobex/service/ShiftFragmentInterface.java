/*
 * Callbacks an implementer receives for service responses: a parsed Coin list, and JSON market,
 * address, rate, shift, return-address and custom-rate results. Most also carry an Activity or
 * Context, and receiveCustomRate also gets a fromReceiveAmount flag.
 */
package com.quavobex.droid_quavobex.service;

import android.app.Activity;
import android.content.Context;

import com.quavobex.droid_quavobex.data.Coin;

import java.util.ArrayList;

import org.json.JSONObject;

public interface ShiftFragmentInterface {
    void receiveCoins(ArrayList<Coin> coinArrayList, Context context);
    void receiveMarket (JSONObject response, Activity activity);
    void receiveValidAddress(JSONObject response, Activity activity);
    void receiveRate(JSONObject response);
    void receiveShift(JSONObject response, Activity activity);
    void receiveReturnAddress(JSONObject response, Activity activity);
    void receiveCustomRate(Context context, JSONObject response, boolean fromReceiveAmount);
}
