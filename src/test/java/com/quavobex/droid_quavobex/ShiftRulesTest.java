/*
 * Checks the rules the shift tab and deposit screen keep. These cover address checks that block a
 * shift, quote errors, and how waiting, failed, kept and deleted orders are stored. They also
 * cover the countdown of fixed-amount orders, and replies or quotes that arrive after a screen is
 * left. fixedShift is the one local step: a BTC to ETH order for exactly 1 ETH, run up to its
 * countdown.
 */
package com.quavobex.droid_quavobex;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quavobex.droid_quavobex.data.Transaction;
import com.quavobex.droid_quavobex.fragments.DepositBody;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the shift and deposit screens rest on. */
public class ShiftRulesTest extends ShiftTestBase {

    @Test
    public void addressChecksStopTheShift() throws Exception {
        openShiftTab();
        type(R.id.receiveAddress, ETH);
        view(R.id.button).performClick();
        // Empty fields are refused at once, so this toast is read without waiting; the validity
        // checks below answer later and are awaited.
        assertEquals("You must enter a return address..", ShadowToast.getTextOfLatestToast());

        // An Ether address is refused as the return address for a Bitcoin deposit, and later a
        // Bitcoin address is refused as the Ether receive address.
        type(R.id.returnAddress, ETH);
        view(R.id.button).performClick();
        waitUntil(() -> "Not a valid return address".equals(ShadowToast.getTextOfLatestToast()));

        type(R.id.returnAddress, BTC);
        type(R.id.receiveAddress, BTC);
        view(R.id.button).performClick();
        waitUntil(() -> "Not a valid address".equals(ShadowToast.getTextOfLatestToast()));

        type(R.id.receiveAddress, "");
        view(R.id.button).performClick();
        assertEquals("You must enter a receive address..", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts creates an order.
        awaitRequests();
        assertNull(shiftCoin());
    }

    @Test
    public void rippleReceiveTakesADestinationTag() throws Exception {
        openShiftTab();
        pick(R.id.recSpinner, "Ripple");
        EditText tag = view(R.id.extraDepText);
        // The tag field only shows once the Ripple choice has been handled.
        waitUntil(() -> tag.getVisibility() == View.VISIBLE);
        assertEquals("Destination Tag (optional)", tag.getHint().toString());
        tag.setText("4711");
        shiftWith(BTC, XRP);
        assertEquals(XRP, bodyText(R.id.withAddress));
    }

    @Test
    public void quoteErrorsClearBothAmounts() throws Exception {
        openShiftTab();
        type(R.id.specificAmountDep, "0.05");
        // A 0.05 BTC deposit is quoted as 0.998 ETH, just under 0.05 × 20 = 1.
        waitUntil(() -> text(R.id.specificAmount).equals("0.998"));
        assertEquals(View.VISIBLE, view(R.id.rateLayout).getVisibility());

        // 5 BTC exceeds the 1 BTC limit, so the quote fails; both amounts are cleared and the rate
        // line is hidden.
        type(R.id.specificAmountDep, "5");
        waitUntil(() -> text(R.id.specificAmountDep).isEmpty());
        assertEquals("", text(R.id.specificAmount));
        assertEquals(View.GONE, view(R.id.rateLayout).getVisibility());
        assertEquals("The deposit of 5 BTC is over the limit of 1 BTC.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void waitingAndFailedDepositsAreStoredUnderTheOrder() throws Exception {
        openShiftTab();
        shiftWith(BTC, ETH);
        String orderId = shift().trans.getOrderId();
        // The order is stored while it waits for a deposit, with status deposit and amount 0.
        waitUntil(() -> stored(orderId).size() == 1);
        assertEquals("deposit", stored(orderId).get(0).getCompleteStatus());
        assertEquals("0", stored(orderId).get(0).getDepAmout());

        // 0.0001 BTC is under the 0.0005 minimum, so the next poll fails the exchange and shows an
        // Error! dialog.
        deposit("0.0001");
        nextPoll(() -> dialogTitled("Error!") != null);
        assertEquals("Exchange Failed", shiftCoinText(R.id.exchange));
        assertEquals(1, Realm.getDefaultInstance().where(Transaction.class).findAll().size());
        assertEquals("failed", stored(orderId).get(0).getCompleteStatus());
        // A failed order clears the pending shift flag, the same as a completed one.
        assertFalse(main.getSharedPreferences("Prefs", 0).getBoolean("shift", true));

        assertEquals("Done", text(R.id.back));
        // After a failure, Done returns to the form without the keep-or-delete dialog, and the
        // failed record stays.
        view(R.id.back).performClick();
        waitUntil(() -> formShows() && shiftCoin() == null);
        assertEquals(1, stored(orderId).size());
    }

    @Test
    public void backKeepsOrDeletesThePendingShift() throws Exception {
        openShiftTab();
        shiftWith(BTC, ETH);
        String kept = shift().trans.getOrderId();
        waitUntil(() -> stored(kept).size() == 1);
        view(R.id.back).performClick();
        // Keep leaves this order's record in place; the next shift takes Delete, which removes
        // only its own record.
        dialogTitled("You have a transaction in progress").findViewById(R.id.keep).performClick();
        assertBackOnANewForm();

        shiftWith(BTC, ETH);
        String deleted = shift().trans.getOrderId();
        waitUntil(() -> stored(deleted).size() == 1);
        view(R.id.back).performClick();
        dialogTitled("You have a transaction in progress").findViewById(R.id.delete).performClick();
        waitUntil(() -> formShows() && shiftCoin() == null);
        assertTrue(stored(deleted).isEmpty());
        assertEquals(1, stored(kept).size());
    }

    @Test
    public void fixedAmountOrdersExpire() throws Exception {
        openShiftTab();
        fixedShift();
        // A fixed order counts down from 10 minutes, so 5 s in the text reads 09:5 plus a digit,
        // and the limit line is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(bodyText(R.id.min).matches("In the next 09:5\\d"));
        assertEquals(View.GONE, body().getView().findViewById(R.id.depLim).getVisibility());
        // Ten more minutes take the countdown to 0 seconds and raise the time-out dialog, whose OK
        // ends the order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Dialog ranOut = dialogTitled("You ran out of time!");
        assertEquals("In the next 0 seconds", bodyText(R.id.min));
        ranOut.findViewById(R.id.ok).performClick();
        assertBackOnANewForm();

        // the server's word that the order has expired ends it the same way
        fixedShift();
        // An expired status sets the countdown to 0 at once, and it stays there as the looper
        // advances.
        body().receiveTimeLeft(new JSONObject("{\"status\":\"expired\",\"seconds_remaining\":0}"), main);
        assertEquals("In the next 0 seconds", bodyText(R.id.min));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("In the next 0 seconds", bodyText(R.id.min));
        dialogTitled("You ran out of time!").findViewById(R.id.ok).performClick();
        waitUntil(() -> formShows() && shiftCoin() == null);
    }

    @Test
    public void anEmptyEmailIsNotSent() throws Exception {
        completeShift();
        sendReceiptTo("");
        waitUntil(() -> "An error happened when trying to send the email..".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aStatusReplyAfterTheScreenIsLeftPollsNoMore() throws Exception {
        openShiftTab();
        shiftWith(BTC, ETH);
        String address = shift().trans.getDepAddress();
        DepositBody left = body();
        awaitRequests();
        view(R.id.back).performClick();
        dialogTitled("You have a transaction in progress").findViewById(R.id.keep).performClick();
        assertBackOnANewForm();

        // the reply to a poll that was in flight as the screen was left
        left.receiveStatus(new JSONObject("{\"status\":\"no_deposits\"}"), main);
        // After a deposit, two 10 s periods pass; the status for the address must still contain
        // received, as the test's name expects of a screen that polls no more.
        deposit(address, "0.01");
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            awaitRequests();
        }
        assertTrue(request("GET", "/txStat/" + address, null).contains("\"received\""));
    }

    @Test
    public void leavingWhileAnAmountAwaitsItsQuoteDoesNotCrash() throws Exception {
        openShiftTab();
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions on other threads would not fail the test on their own, so they are collected
        // by a swapped-in handler, and the old handler is restored in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            type(R.id.specificAmount, "1");
            // The activity is torn down while the 1 ETH quote is outstanding, and the real-time
            // sleep gives the reply time to arrive.
            controller.pause().stop().destroy();
            Thread.sleep(2000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    /** A shift of BTC for exactly 1 ETH, up to its countdown. */
    void fixedShift() throws Exception {
        type(R.id.specificAmount, "1");
        waitUntil(() -> text(R.id.specificAmountDep).equals("0.0501"));
        shiftWith(BTC, ETH);
        // On a fixed order, the minimum line becomes the countdown text.
        waitUntil(() -> bodyText(R.id.min).startsWith("In the next "));
    }
}
