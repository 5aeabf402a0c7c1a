package com.quavobex.droid_quavobex.service;

import org.json.JSONObject;

/**
 * Callback for an address check; shift is passed through unchanged to the implementer.
 */
public interface AddressFragmentInterface {
    void receiveValidAddress(JSONObject response, boolean shift);
}
