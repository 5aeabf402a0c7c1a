package com.quavobex.droid_quavobex.activities;

import android.os.Bundle;
import android.view.View;

import com.quavobex.droid_quavobex.R;

/**
 * Sign-in screen: its button opens the sign-in page, which redirects back to Splash.
 */
public class Login extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // forceLogin ignores any saved token. The browser's redirect returns to Splash,
                // not to this screen.
                loadAuthUri(null, true);
            }
        });
    }
}
