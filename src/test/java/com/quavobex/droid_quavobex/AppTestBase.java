package com.quavobex.droid_quavobex;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.quavobex.droid_quavobex.activities.MainActivity;
import com.quavobex.droid_quavobex.activities.Splash;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server on the port the app's settings name, and joins the app the way Android
 * does: the sign-in redirect into Splash, then the activity Splash starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String SERVER = "http://127.0.0.1:18089";
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(18089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while replies arrive from other threads. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** A request to the stub server as another party (the browser, the blockchain) makes it. */
    public static String request(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() / 100 == 3) return c.getHeaderField("Location");
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** The browser's part of sign-in: the page's redirect back into the app. */
    public static Uri signInRedirect(String user) throws Exception {
        return Uri.parse(request("GET", "/oauth/authorize?user=" + user + "&redirect_uri="
                + Uri.encode("quavobex://auth"), null));
    }

    /** Starts Splash with the intent and returns the activity it hands on to, once it does. */
    public static Intent startThroughSplash(Intent intent) throws Exception {
        final Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Signs in as user and opens the main screen Splash hands on to. */
    public static ActivityController<MainActivity> signInToMain(String user) throws Exception {
        Intent main = startThroughSplash(new Intent(Intent.ACTION_VIEW, signInRedirect(user)));
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }
}
