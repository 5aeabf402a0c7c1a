/*
 * Checks the signed-in main screen: its five tabs and back navigation, the help tab, sign-out
 * confirm and cancel, the terms dialog returning until agreed, and the verification prompt for an
 * unverified account. It also checks the rate prompt, driven by an open counter in
 * SharedPreferences, and two MainActivity helpers, block-explorer links and amount rounding.
 * Dialogs are found by title through the base class. click idles the main looper, so click
 * handlers and their posted work finish before the next assertion. Preferences are read directly
 * to see what the app stored.
 */
package com.quavobex.droid_quavobex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavobex.droid_quavobex.activities.Login;
import com.quavobex.droid_quavobex.activities.MainActivity;
import com.quavobex.droid_quavobex.activities.WebViewActivity;
import com.quavobex.droid_quavobex.fragments.HelpFragment;
import com.quavobex.droid_quavobex.fragments.ShiftFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, sign-out and help, and the rules they rest on. */
public class MainScreenTest extends AppTestBase {
    /**
     * This is the same preferences file the app writes; the keys read here are acceptedTerms,
     * token, opens and askedOpen.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", Context.MODE_PRIVATE);

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity agreed(ActivityController<MainActivity> c) {
        // The terms dialog's cancel button is the agree action, as the acceptedTerms check in the
        // first test shows.
        click(dialogTitled("Terms & Conditions"), R.id.cancel);
        return c.get();
    }

    private static void touchSignOut(MainActivity main) {
        // The sign-out tab reacts to a raw touch-down, not a click, so a bare ACTION_DOWN is
        // dispatched to it.
        tabView(main, MainActivity.logoutPos).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static int selectedTab(MainActivity main) {
        return ((TabLayout) main.findViewById(R.id.sliding_tabs)).getSelectedTabPosition();
    }

    @Test
    public void opensOnShiftAmongFiveTabsAndBackReturnsToShiftThenFinishes() throws Exception {
        MainActivity main = agreed(signInToMain("alice"));
        assertEquals(5, ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabCount());
        assertEquals(MainActivity.shiftPos, main.viewPager.getCurrentItem());
        assertTrue(main.myPagerAdapter.getFragment(MainActivity.shiftPos) instanceof ShiftFragment);
        assertTrue(prefs.getBoolean("acceptedTerms", false));
        // alice is verified, so no verification prompt appears after agreeing.
        assertNull(dialogTitled("Almost There!"));

        tabView(main, MainActivity.addressPos).performClick();
        assertEquals(MainActivity.addressPos, main.viewPager.getCurrentItem());
        // The first back press returns from another tab to shift; the second press on shift
        // finishes the activity.
        main.onBackPressed();
        assertEquals(MainActivity.shiftPos, main.viewPager.getCurrentItem());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void fourthTabShowsHelp() throws Exception {
        MainActivity main = agreed(signInToMain("alice"));
        tabView(main, MainActivity.helpPos).performClick();
        assertEquals(MainActivity.helpPos, main.viewPager.getCurrentItem());
        HelpFragment help = (HelpFragment) main.myPagerAdapter.getFragment(MainActivity.helpPos);
        assertTrue(texts(help.getView()).contains(main.getString(R.string.help_shift)));
    }

    private static String texts(android.view.View v) {
        // A TextView, buttons included, yields its own text and a newline, a container yields its
        // children's texts in order, and any other view adds nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    @Test
    public void signOutYesForgetsTokenAndOpensLogin() throws Exception {
        MainActivity main = agreed(signInToMain("alice"));
        touchSignOut(main);
        click(dialogTitled("Sign Out"), R.id.ok);
        assertNull(prefs.getString("token", null));
        assertNull(MyApplication.authToken);
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void signOutCancelRestoresTheTabAndDialogsNeverStack() throws Exception {
        MainActivity main = agreed(signInToMain("alice"));
        tabView(main, MainActivity.transactionPos).performClick();
        touchSignOut(main);
        // A second touch while the dialog is up must not stack another one.
        touchSignOut(main);
        assertEquals(1, showingDialogs("Sign Out").size());
        // The sign-out tab is painted dark while its dialog is open. Cancel repaints it and leaves
        // the earlier tab selected and unpainted.
        assertEquals(main.getResources().getColor(R.color.darkest_blue), ((ColorDrawable) tabView(main, MainActivity.logoutPos).getBackground()).getColor());

        click(dialogTitled("Sign Out"), R.id.cancel);
        assertEquals(0, showingDialogs("Sign Out").size());
        assertEquals(main.getResources().getColor(R.color.med_blue), ((ColorDrawable) tabView(main, MainActivity.logoutPos).getBackground()).getColor());
        assertFalse(tabView(main, MainActivity.transactionPos).getBackground() instanceof ColorDrawable);
        assertEquals(MainActivity.transactionPos, selectedTab(main));
        assertEquals(MainActivity.transactionPos, main.viewPager.getCurrentItem());
        // Cancelling keeps the stored token.
        assertNotNull(prefs.getString("token", null));

        touchSignOut(main);
        // After cancel, a fresh touch opens exactly one dialog again.
        assertEquals(1, showingDialogs("Sign Out").size());
    }

    @Test
    public void termsViewOpensThePageAndShowsAgainOnReturnUntilAgreed() throws Exception {
        ActivityController<MainActivity> c = signInToMain("alice");
        // The ok button opens the terms page in a viewing intent and closes the dialog, but it
        // does not record acceptance.
        click(dialogTitled("Terms & Conditions"), R.id.ok);
        Intent page = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://info.quavobex.io/terms-of-service/", page.getDataString());
        assertEquals(0, showingDialogs("Terms & Conditions").size());
        assertFalse(prefs.getBoolean("acceptedTerms", false));

        // A full stop-and-restart cycle brings the dialog back for as long as acceptedTerms is
        // false.
        c.pause().stop().restart().resume();
        assertEquals(1, showingDialogs("Terms & Conditions").size());
        agreed(c);
        c.pause().stop().restart().resume();
        assertEquals(0, showingDialogs("Terms & Conditions").size());
    }

    @Test
    public void unverifiedAccountIsAskedToVerifyOrSignOut() throws Exception {
        // bob is an account the stub server reports as unverified, so the verification prompt
        // follows the terms dialog.
        ActivityController<MainActivity> c = signInToMain("bob");
        MainActivity main = agreed(c);
        // Ok opens the verification page in the in-app web view and dismisses the prompt.
        click(dialogTitled("Almost There!"), R.id.ok);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://portal.quavobex.io/me/settings/account-verification", web.getStringExtra("url"));
        assertNull(dialogTitled("Almost There!"));

        // A pause and resume alone is enough to show the prompt again.
        c.pause().resume(); // back from the page, still unverified
        click(dialogTitled("Almost There!"), R.id.cancel);
        // Cancelling the prompt offers sign-out, and cancelling that brings the prompt back.
        click(dialogTitled("Sign Out"), R.id.cancel);
        assertNotNull(dialogTitled("Almost There!"));
        click(dialogTitled("Almost There!"), R.id.cancel);
        click(dialogTitled("Sign Out"), R.id.ok);
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts every rate prompt shown so far, not only those still showing, so the count adds up
     * across the openNumber calls.
     */
    private static int ratePrompts() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && "Rate QuavoBex".contentEquals(shadowOf((AlertDialog) d).getTitle())) n++;
        return n;
    }

    private MainActivity openNumber(int open) {
        // Storing open - 1 makes the activity's create, which bumps the counter, count this as the
        // open-th launch.
        prefs.edit().putInt("opens", open - 1).commit();
        // Only create runs, with no sign-in or intent; that is enough to trigger the prompt.
        return Robolectric.buildActivity(MainActivity.class).create().get();
    }

    @Test
    public void ratePromptOnThe50thAnd200thOpenUntilAnswered() {
        // Open 49 shows no prompt and open 50 shows one.
        openNumber(49);
        assertEquals(0, ratePrompts());
        openNumber(50);
        assertEquals(1, ratePrompts());
        // Ask Later leaves askedOpen false, so open 200 prompts again and the count becomes 2.
        answerRatePrompt(DialogInterface.BUTTON_POSITIVE); // Ask Later
        assertFalse(prefs.getBoolean("askedOpen", false));
        openNumber(200);
        assertEquals(2, ratePrompts());
        // Don't Ask Again sets askedOpen, so open 500 adds no prompt and the count stays at 2.
        answerRatePrompt(DialogInterface.BUTTON_NEUTRAL); // Don't Ask Again
        assertTrue(prefs.getBoolean("askedOpen", false));
        openNumber(500);
        assertEquals(2, ratePrompts());
    }

    private static void answerRatePrompt(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blockExplorerLinks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        // The explorer is chosen by symbol whatever its case (BTC, ltc, Eth), and the hash is
        // appended to that explorer's URL.
        assertEquals("https://blockchain.info/tx/t1", main.getBlockChain("t1", "BTC", "Bitcoin"));
        assertEquals("https://chainz.cryptoid.info/ltc/tx.dws?t1", main.getBlockChain("t1", "ltc", "Litecoin"));
        assertEquals("http://etherscan.io/tx/t1", main.getBlockChain("t1", "Eth", "Ether"));
        assertEquals("https://api.ripple.com/v1/transactions/t1", main.getBlockChain("t1", "XRP", "Ripple"));
        assertEquals("https://bitinfocharts.com/dogecoin/tx/t1", main.getBlockChain("t1", "DOGE", "Dogecoin"));
        assertEquals("https://bitinfocharts.com/dash/tx/t1", main.getBlockChain("t1", "DASH", "Dash"));
    }

    @Test
    public void amountsKeepTwoDigitsFromTheFirstSignificantDecimal() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        // Keeps two digits from the first significant decimal: 0.000450 gives 0.00045, 1.2345
        // gives 1.23, and 0.00000015 gives 1.5E-7. Trailing zeros go, so 12.30 gives 12.3. A delta
        // of 0 demands exact double equality.
        assertEquals(0.00045, main.parseTwoDecimal(new BigDecimal("0.000450")), 0);
        assertEquals(1.23, main.parseTwoDecimal(new BigDecimal("1.2345")), 0);
        assertEquals(12.3, main.parseTwoDecimal(new BigDecimal("12.30")), 0);
        assertEquals(5.0, main.parseTwoDecimal(new BigDecimal("5")), 0);
        assertEquals(1.5E-7, main.parseTwoDecimal(new BigDecimal("0.00000015")), 0);
    }
}
