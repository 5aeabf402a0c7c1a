/*
 * Each public method turns its arguments into a path and, for posts, a JSON body, then calls send
 * with a Reply that forwards the parsed result to one method of a screen interface or to
 * ExchangeComplete. send does the HTTP work on a new thread and posts the result back through a
 * main-looper Handler. MyApplication.apiUrl and, for tokenDetails, MyApplication.authToken are
 * read when the request runs, so both must be set by then. tokenDetails also writes
 * MyApplication.kycStatus before its callback fires.
 */
package com.quavobex.droid_quavobex.service;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.quavobex.droid_quavobex.MyApplication;
import com.quavobex.droid_quavobex.data.Coin;
import com.quavobex.droid_quavobex.fragments.ExchangeComplete;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;

/**
 * Client of the exchange's API at MyApplication.apiUrl. Each call runs off the main thread and
 * hands the reply, parsed as a JSONObject, to its callback on the main thread; a failed request
 * (no connection, no JSON) hands on null.
 */
public class HttpRequests {

    /**
     * Internal callback that each public method wraps around its interface method, so send needs
     * no knowledge of the screen interfaces; receive runs on the main thread and may get null.
     */
    private interface Reply {
        void receive(JSONObject json);
    }

    public void getCoins(final Activity activity, final ShiftFragmentInterface callback) {
        send("/getcoins", null, false, new Reply() {
            @Override
            public void receive(JSONObject json) {
                // parseCoins runs here, on the main thread, so the callback gets a Coin list or
                // null; the activity is passed through untouched.
                callback.receiveCoins(parseCoins(json), activity);
            }
        });
    }

    public void getRate(String pair, final ShiftFragmentInterface callback) {
        // Uri.encode keeps letters, digits and "_" but escapes "/", so a pair like "btc_eth" gives
        // "/rate/btc_eth" and cannot add path segments.
        send("/rate/" + Uri.encode(pair), null, false, new Reply() {
            @Override
            public void receive(JSONObject json) {
                callback.receiveRate(json);
            }
        });
    }

    public void getMarketInfo(String pair, final DepositBodyInterface callback) {
        send("/marketinfo/" + Uri.encode(pair), null, false, new Reply() {
            @Override
            public void receive(JSONObject json) {
                callback.receiveMarket(json);
            }
        });
    }

    public void getSpecificMarketInfo(String pair, final Activity activity, final ShiftFragmentInterface callback) {
        // Same endpoint as getMarketInfo; only the receiving interface method differs, and this
        // one also gets the activity back.
        send("/marketinfo/" + Uri.encode(pair), null, false, new Reply() {
            @Override
            public void receive(JSONObject json) {
                callback.receiveMarket(json, activity);
            }
        });
    }

    public void getAddress(String symbol, String address, Activity activity, final AddressFragmentInterface callback, final boolean shift) {
        // The shift flag is echoed back to the callback so it can tell which flow asked for the
        // check.
        send(validatePath(symbol, address), null, false, new Reply() {
            @Override
            public void receive(JSONObject json) {
                callback.receiveValidAddress(json, shift);
            }
        });
    }

    public void getReturnValidAddress(String symbol, String address, final Activity activity, final ShiftFragmentInterface callback) {
        // Same validation request as getAddress and getShiftValidAddress; only the callback method
        // it lands in differs.
        send(validatePath(symbol, address), null, false, new Reply() {
            @Override
            public void receive(JSONObject json) {
                callback.receiveReturnAddress(json, activity);
            }
        });
    }

    public void getShiftValidAddress(String symbol, String address, final Activity activity, final ShiftFragmentInterface callback) {
        send(validatePath(symbol, address), null, false, new Reply() {
            @Override
            public void receive(JSONObject json) {
                callback.receiveValidAddress(json, activity);
            }
        });
    }

    public void startShift(Activity activity, String pair, String withdrawal, String returnAddress, ShiftFragmentInterface callback) {
        // Passing null for destTag leaves that key out of the order body entirely.
        startShift(activity, pair, withdrawal, returnAddress, null, callback);
    }

    public void startShift(Activity activity, String pair, String withdrawal, String returnAddress, String destTag, ShiftFragmentInterface callback) {
        // A non-null body makes send use POST.
        sendOrder("/shift", order(pair, withdrawal, returnAddress, destTag), activity, callback);
    }

    public void startSpecificShift(Activity activity, String amount, String pair, String withdrawal, String returnAddress, ShiftFragmentInterface callback) {
        startSpecificShift(activity, amount, pair, withdrawal, returnAddress, null, callback);
    }

    public void startSpecificShift(Activity activity, String amount, String pair, String withdrawal, String returnAddress, String destTag, ShiftFragmentInterface callback) {
        // Same order body as startShift plus "amount", posted to /sendamount instead of /shift.
        sendOrder("/sendamount", put(order(pair, withdrawal, returnAddress, destTag), "amount", amount), activity, callback);
    }

    public void quoteSpecAmount(Activity activity, String pair, float amount, boolean fromReceiveAmount, ShiftFragmentInterface callback) {
        quote(activity, pair, "amount", amount, fromReceiveAmount, callback);
    }

    public void quoteSpecDepAmount(Activity activity, String pair, float depositAmount, boolean fromReceiveAmount, ShiftFragmentInterface callback) {
        quote(activity, pair, "depositAmount", depositAmount, fromReceiveAmount, callback);
    }

    /** Starts an order (a plain or a fixed-amount shift); the reply goes to receiveShift. */
    private void sendOrder(String path, JSONObject body, final Activity activity, final ShiftFragmentInterface callback) {
        send(path, body, false, new Reply() {
            @Override
            public void receive(JSONObject json) {
                callback.receiveShift(json, activity);
            }
        });
    }

    /** Quotes the pair for a receive ("amount") or a deposit ("depositAmount"); the reply goes to receiveCustomRate. */
    private void quote(final Activity activity, String pair, String key, float amount, final boolean fromReceiveAmount, final ShiftFragmentInterface callback) {
        // Going through Float.toString sends the float's short decimal form: 0.1f becomes 0.1,
        // where direct widening would give 0.10000000149011612. A NaN or infinite amount makes put
        // throw IllegalArgumentException here, on the caller's thread, before any request starts.
        JSONObject body = put(put(new JSONObject(), "pair", pair), key, Double.valueOf(Float.toString(amount)));
        send("/sendamount", body, false, new Reply() {
            @Override
            public void receive(JSONObject json) {
                callback.receiveCustomRate(activity, json, fromReceiveAmount);
            }
        });
    }

    public void getDepositStatus(String address, final Activity activity, final DepositBodyInterface callback) {
        // The deposit address is encoded as a single path segment, as in getTimeLeft.
        send("/txStat/" + Uri.encode(address), null, false, new Reply() {
            @Override
            public void receive(JSONObject json) {
                callback.receiveStatus(json, activity);
            }
        });
    }

    public void getTimeLeft(String address, final Activity activity, final DepositBodyInterface callback) {
        send("/timeremaining/" + Uri.encode(address), null, false, new Reply() {
            @Override
            public void receive(JSONObject json) {
                callback.receiveTimeLeft(json, activity);
            }
        });
    }

    public void sendEmail(String email, String txid, final Activity activity) {
        JSONObject body = put(put(new JSONObject(), "email", email), "txid", txid);
        send("/mail", body, false, new Reply() {
            @Override
            public void receive(JSONObject json) {
                // The reply goes to a static method with the activity, so no interface object is
                // needed; a failed request hands it null.
                ExchangeComplete.finishEmail(json, activity);
            }
        });
    }

    /**
     * Details of MyApplication.authToken; the account's kycStatus is kept in MyApplication.
     */
    public void tokenDetails(final SplashInterface callback) {
        // auth set to true adds the Bearer header; the token is read on the background thread when
        // the request starts, not when this method is called.
        send("/oauth/details", null, true, new Reply() {
            @Override
            public void receive(JSONObject json) {
                // A null reply or one without a "user" object leaves kycStatus unchanged; the
                // callback still gets the raw reply either way.
                JSONObject user = json != null ? json.optJSONObject("user") : null;
                // kycStatus is set before the callback runs, so the callback already sees the new
                // value.
                if (user != null && user.has("kycStatus"))
                    MyApplication.kycStatus = user.optString("kycStatus");
                callback.receiveTokenDetails(json);
            }
        });
    }

    private static String validatePath(String symbol, String address) {
        // Address comes first, then symbol: symbol "btc" and address "1Ab" give
        // "/validateAddress/1Ab/btc".
        return "/validateAddress/" + Uri.encode(address) + "/" + Uri.encode(symbol);
    }

    private static JSONObject order(String pair, String withdrawal, String returnAddress, String destTag) {
        // put returns the same object, so the calls chain; org.json drops a key whose value is
        // null, so a null withdrawal or return address is simply absent.
        JSONObject body = put(put(put(new JSONObject(), "withdrawal", withdrawal), "pair", pair), "returnAddress", returnAddress);
        return destTag != null ? put(body, "destTag", destTag) : body;
    }

    private static JSONObject put(JSONObject json, String name, Object value) {
        try {
            // Turns the checked JSONException, raised for non-finite numbers, into an unchecked
            // one so the builders above can chain.
            return json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The reply maps each symbol to {name, symbol, image, status}; null if it is not such a map.
     */
    private static ArrayList<Coin> parseCoins(JSONObject json) {
        // A failed request yields null rather than an empty list, so the callback can tell failure
        // from a server that lists no coins.
        if (json == null)
            return null;
        ArrayList<Coin> coins = new ArrayList<>();
        try {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                // The top-level keys are only used to reach each entry; the symbol comes from
                // inside it. A value that is not an object, or an entry missing any of the four
                // fields, throws and discards the whole list.
                JSONObject item = json.getJSONObject(keys.next());
                // Coins are created unmanaged and their token is left null here.
                Coin coin = new Coin();
                coin.setName(item.getString("name"));
                coin.setSymbol(item.getString("symbol"));
                coin.setImage(item.getString("image"));
                coin.setStatus(item.getString("status"));
                coins.add(coin);
            }
        } catch (JSONException e) {
            return null;
        }
        return coins;
    }

    /**
     * GETs path (or POSTs body as JSON) on a background thread and hands the parsed reply, or
     * null, to reply on the main thread. An error status with a JSON body (such as {error}) is
     * handed on like any other reply.
     */
    private void send(final String path, final JSONObject body, final boolean auth, final Reply reply) {
        // Built on the calling thread but bound to the main looper, so replies reach the main
        // thread whatever thread called.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(MyApplication.apiUrl + path).openConnection();
                    // A connect or read that exceeds 15 seconds throws, which the catch below
                    // turns into a null reply.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (auth)
                        conn.setRequestProperty("Authorization", "Bearer " + MyApplication.authToken);
                    // A body selects POST; without one the connection keeps its default, GET.
                    if (body != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json");
                        // Closing the stream before getResponseCode ensures the whole body has
                        // been written first.
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body.toString().getBytes("UTF-8"));
                        }
                    }
                    // Statuses of 400 and above read the error stream; if that is null, the
                    // Scanner throws and the reply becomes null.
                    InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
                    try (Scanner scanner = new Scanner(in, "UTF-8")) {
                        // The "\\A" delimiter reads the whole stream as one token; an empty body
                        // or a non-object JSON throws and ends as null.
                        json = new JSONObject(scanner.useDelimiter("\\A").next());
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    // Every failure, whether network, status or parse, collapses to a null reply;
                    // only the stack trace is kept.
                    e.printStackTrace();
                }
                final JSONObject result = json;
                // Posted on success and failure alike, so each request that reaches its thread
                // ends in exactly one reply.receive call.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        reply.receive(result);
                    }
                });
            }
        }).start();
    }
}
