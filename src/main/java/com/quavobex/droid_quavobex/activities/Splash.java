/*
 * Shows a full-screen splash layout. When the intent is ACTION_SEND, it copies the "buy" and
 * "sell" extras into application fields. If isOnline returns true, it passes the intent's data
 * URI, or null when there is none, to loadAuthUri. If isOnline returns false, neither call
 * happens. Back presses are ignored.
 */
package com.quavobex.droid_quavobex.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.quavobex.droid_quavobex.MyApplication;
import com.quavobex.droid_quavobex.R;

import io.fabric.sdk.android.Fabric;

public class Splash extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        Intent intent = getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_SEND.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // getString yields null for a missing key, so an absent extra clears the field.
                MyApplication.buy = extras.getString("buy");
                MyApplication.sell = extras.getString("sell");
            }
        }

        Uri data = this.getIntent().getData();

        if (isOnline() && data != null) {
            loadAuthUri(data, false);
        } else if (isOnline()) {
            loadAuthUri(null, false);
        }
    }

    // Disable back button in splash:
    @Override
    public void onBackPressed() {

    }
}
