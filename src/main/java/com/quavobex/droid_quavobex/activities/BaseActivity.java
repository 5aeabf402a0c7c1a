package com.quavobex.droid_quavobex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.quavobex.droid_quavobex.MyApplication;
import com.quavobex.droid_quavobex.service.HttpRequests;
import com.quavobex.droid_quavobex.service.SplashInterface;

import org.json.JSONObject;

/**
 * Network check and sign-in shared by Splash, Login and MainActivity. The sign-in page redirects
 * to REDIRECT_URI?access_token=TOKEN, which the manifest routes to Splash.
 */
public class BaseActivity extends AppCompatActivity implements SplashInterface {
    public static final String REDIRECT_URI = "quavobex://auth";

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline rather than throwing.
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * With forceLogin, opens the sign-in page in the browser. Otherwise takes the token from the
     * redirect uri, or the one saved in Prefs, and checks it with the server; with no token at
     * all, Login opens.
     */
    public void loadAuthUri(Uri uri, boolean forceLogin) {
        if (forceLogin) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(MyApplication.authUrl + "?redirect_uri=" + Uri.encode(REDIRECT_URI))));
            return;
        }
        SharedPreferences prefs = getSharedPreferences("Prefs", MODE_PRIVATE);
        // A token arriving on the redirect takes precedence over the one saved earlier.
        String token = uri != null ? uri.getQueryParameter("access_token") : null;
        if (token == null)
            token = prefs.getString("token", null);
        if (token == null) {
            startActivity(new Intent(this, Login.class));
            finish();
            return;
        }
        MyApplication.authToken = token;
        // The token is saved before it is checked, so a later start can skip the browser.
        // receiveTokenDetails removes it again if the server refuses it.
        prefs.edit().putString("token", token).apply();
        // The reply arrives later, on the main thread, in receiveTokenDetails.
        new HttpRequests().tokenDetails(this);
    }

    /**
     * A reply with "user" opens the main screen, handing on the share intent's extras; any other
     * reply forgets the token and opens Login.
     */
    @Override
    public void receiveTokenDetails(JSONObject response) {
        Intent next;
        if (response != null && response.has("user")) {
            next = new Intent(this, MainActivity.class);
            // The extras are passed on so that shared data reaches MainActivity after sign-in.
            if (getIntent().getExtras() != null)
                next.putExtras(getIntent().getExtras());
        } else {
            MyApplication.authToken = null;
            // In SharedPreferences, putString with a null value removes the key, so the next
            // loadAuthUri sends the user to Login.
            getSharedPreferences("Prefs", MODE_PRIVATE).edit().putString("token", null).apply();
            next = new Intent(this, Login.class);
        }
        startActivity(next);
        // Finishing here keeps Back from returning to this screen.
        finish();
    }
}
