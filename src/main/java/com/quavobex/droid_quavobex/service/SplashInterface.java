/*
 * A single callback that receives a JSON response with token details.
 */
package com.quavobex.droid_quavobex.service;

import org.json.JSONObject;

public interface SplashInterface {
    void receiveTokenDetails (JSONObject response);
}
