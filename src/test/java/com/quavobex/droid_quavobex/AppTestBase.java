package com.quavobex.droid_quavobex;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavobex.droid_quavobex.activities.MainActivity;
import com.quavobex.droid_quavobex.activities.Splash;
import com.quavobex.droid_quavobex.fragments.TransactionDetails;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server on the port the app's settings name, and joins the app the way Android
 * does: the sign-in redirect into Splash, then the activity Splash starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Must agree with the port the app's settings name and with the port the server starts on
     * below.
     */
    protected static final String SERVER = "http://127.0.0.1:18089";
    static final String BTC = "1BoatSLRHtKNngkdXEeobR76b53LETtpyT";
    static final String LTC = "LcHKx4VvSMfz7c1cXcR9jDHi8H2vWS4y9w";
    static final String ETH = "0x52908400098527886E0F7030069857D2E4169EE7";
    static final String XRP = "rPEPPER7kfTD9w2To4CQk6UCfuHM9c6GDY";
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        // One server serves the whole class. It is started on the same port as SERVER.
        server = StubServer.start(18089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app's session lives in statics, which outlast one test. */
    @Before
    @After
    public void clearSession() {
        // Runs both before and after each test, so neither a leftover session nor one left behind
        // leaks between tests.
        MyApplication.authToken = null;
        MyApplication.kycStatus = "NONE";
        MyApplication.kycPassed = false;
        MyApplication.buy = MyApplication.sell = null;
        TransactionDetails.isVisible = false;
    }

    /** Waits until the app has no request in flight and has handled every reply. */
    public static void awaitRequests() throws Exception {
        // Stops only after three quiet passes in a row, 20 ms apart. A single quiet look could
        // fall between a request finishing and its reply being posted. There is no time limit, so
        // a hung request hangs the test.
        for (int quiet = 0; quiet < 3; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                // A request counts as in flight while any thread has a frame from a class whose
                // name ends in HttpRequests.
                for (StackTraceElement e : stack) busy |= e.getClassName().endsWith("HttpRequests");
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** A reply that lands after a test would run in the next one. */
    @After
    public void finishRequests() throws Exception {
        awaitRequests();
    }

    /** Runs the main looper until the condition holds, while replies arrive from other threads. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // A 10 s budget. The looper is idled before each check, so replies posted from other
        // threads get handled.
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
        // Redirects are not followed, so that the Location of the sign-in redirect, which points
        // into the app's own scheme, can be returned.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any 3xx returns its Location and ignores the body.
        if (c.getResponseCode() / 100 == 3) return c.getHeaderField("Location");
        // The "\A" delimiter reads the whole body as one token. An empty body yields "". A 4xx or
        // 5xx reply throws from getInputStream.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** The browser's part of sign-in: the page's redirect back into the app. */
    public static Uri signInRedirect(String user) throws Exception {
        // redirect_uri is encoded so that its ":" and "//" survive inside the query.
        return Uri.parse(request("GET", "/oauth/authorize?user=" + user + "&redirect_uri="
                + Uri.encode("quavobex://auth"), null));
    }

    /** Starts Splash with the intent and returns the activity it hands on to, once it does. */
    public static Intent startThroughSplash(Intent intent) throws Exception {
        final Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
        // Splash hands on asynchronously, so the test waits until it has started something.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Signs in as user and opens the main screen Splash hands on to. */
    public static ActivityController<MainActivity> signInToMain(String user) throws Exception {
        Intent main = startThroughSplash(new Intent(Intent.ACTION_VIEW, signInRedirect(user)));
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** Signs in as user, agrees to the terms, waits for the coin list and taps the tab at pos. */
    public static MainActivity openTab(String user, int pos) throws Exception {
        MainActivity main = signInToMain(user).get();
        // On the terms dialog, the cancel button is the one that agrees.
        dialogTitled("Terms & Conditions").findViewById(R.id.cancel).performClick();
        // More than three receive coins means the coin list has arrived from the server.
        waitUntil(() -> main.recCoins.size() > 3);
        tapTab(main, pos);
        return main;
    }

    /** The showing dialogs (layout "dialog") with that title, oldest first. */
    public static List<Dialog> showingDialogs(String title) {
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.dialog_title);
            // ShadowDialog keeps dismissed dialogs too, hence the isShowing filter. Dialogs of
            // other layouts have no dialog_title.
            if (d.isShowing() && t != null && title.contentEquals(t.getText())) found.add(d);
        }
        return found;
    }

    /** The newest showing dialog with that title, or null. */
    public static Dialog dialogTitled(String title) {
        List<Dialog> found = showingDialogs(title);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** The main screen's tab at pos. */
    public static ViewGroup tabView(MainActivity main, int pos) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.sliding_tabs);
        // The TabLayout's first child is the strip that holds one view per tab.
        return (ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(pos);
    }

    /** Taps the main screen's tab at pos. */
    public static void tapTab(MainActivity main, int pos) {
        tabView(main, pos).performClick();
        settle();
    }

    /** Runs posted work and the next frames (layout, animations). */
    public static void settle() {
        // Advances the clock by 500 ms, where plain idle runs only work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Stores objects in the app's Realm file before the main screen opens, as the app stores them. */
    public static void store(RealmObject... objects) {
        // The default configuration must be set before getDefaultInstance, which fails without
        // one.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication()).schemaVersion(1).build());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (RealmObject o : objects) realm.copyToRealmOrUpdate(o);
        realm.commitTransaction();
    }
}
