/*
 * Robolectric tests of how the app starts: each case hands an intent to startThroughSplash and
 * checks which activity the returned intent names, then reads the sign-in state kept in the
 * "Prefs" preferences and in MyApplication's static fields. Valid tokens come from signInRedirect
 * or from the sign-in page reached through request.
 */
package com.quavobex.droid_quavobex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Spinner;

import com.quavobex.droid_quavobex.activities.Login;
import com.quavobex.droid_quavobex.activities.MainActivity;
import com.quavobex.droid_quavobex.activities.Splash;
import com.quavobex.droid_quavobex.data.Coin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Start and sign in. */
public class StartTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The token assertions read the "token" key from this file, so it has to be the file the app
     * saves into.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("Prefs", Context.MODE_PRIVATE);

    /**
     * Works only on explicit intents; an implicit one has no component, getComponent() returns
     * null and this throws NullPointerException.
     */
    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void signInRedirectOpensMainAndKeepsToken() throws Exception {
        // Both the launcher intent and the sign-in redirect link must resolve to Splash.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash.class.getName(), className(launcher));
        Intent link = new Intent(Intent.ACTION_VIEW, signInRedirect("alice"));
        assertEquals(Splash.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // Splash forwards the link to MainActivity, and the link's access_token parameter ends up
        // saved under "token".
        assertEquals(MainActivity.class.getName(), className(startThroughSplash(link)));
        assertEquals(link.getData().getQueryParameter("access_token"), prefs.getString("token", null));
        assertEquals("PASSED", MyApplication.kycStatus);
    }

    @Test
    public void noTokenOpensLoginWhoseButtonOpensTheSignInPage() throws Exception {
        Intent login = startThroughSplash(new Intent(Intent.ACTION_MAIN));
        assertEquals(Login.class.getName(), className(login));

        Login screen = Robolectric.buildActivity(Login.class, login).setup().get();
        screen.findViewById(R.id.signIn).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Clearing the query leaves the bare page address, which must equal the auth_url string
        // resource.
        assertEquals(app.getString(R.string.auth_url), page.getData().buildUpon().clearQuery().build().toString());
        assertEquals("quavobex://auth", page.getData().getQueryParameter("redirect_uri"));

        // the page, signed in, sends the browser back into the app with a token that opens the main screen
        Uri back = Uri.parse(request("GET", page.getData().getEncodedPath() + "?" + page.getData().getEncodedQuery()
                + "&user=alice", null));
        // The redirect carries a fresh token, so this pass through Splash lands on MainActivity
        // instead of Login.
        assertEquals(MainActivity.class.getName(), className(startThroughSplash(new Intent(Intent.ACTION_VIEW, back))));
    }

    @Test
    public void refusedSavedTokenIsForgottenAndLoginOpens() throws Exception {
        // commit() writes synchronously, so the refused token is in place before Splash runs.
        prefs.edit().putString("token", "not-a-token").commit();
        assertEquals(Login.class.getName(), className(startThroughSplash(new Intent(Intent.ACTION_MAIN))));
        // The refused token is dropped from both preferences and MyApplication.authToken.
        assertNull(prefs.getString("token", null));
        assertNull(MyApplication.authToken);
    }

    @Test
    public void shareWithSavedTokenPreselectsTheCoins() throws Exception {
        prefs.edit().putString("token", signInRedirect("alice").getQueryParameter("access_token")).commit();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra("buy", "LTC").putExtra("sell", "DOGE");
        // The "buy" and "sell" extras have to survive the hop through Splash into the intent for
        // MainActivity.
        Intent main = startThroughSplash(share);
        assertEquals(MainActivity.class.getName(), className(main));

        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Waiting for more than two receivable coins keeps the selection check off a partly filled
        // list.
        waitUntil(() -> screen.recCoins.size() > 2);
        Spinner dep = (Spinner) screen.findViewById(R.id.depSpinner), rec = (Spinner) screen.findViewById(R.id.recSpinner);
        // The "sell" coin lands in the deposit spinner and the "buy" coin in the receive spinner.
        assertEquals("DOGE", ((Coin) dep.getSelectedItem()).getSymbol());
        assertEquals("LTC", ((Coin) rec.getSelectedItem()).getSymbol());
    }
}
