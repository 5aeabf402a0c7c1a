/*
 * Runs whole shifts through ShiftTestBase's helpers. The form is filled in and checked against the
 * quoted rates, and tapping Shift creates an order. Its deposit screen is then read field by field
 * and through its decoded QR image. Deposits posted through request() are followed by status polls
 * every 10 s until the exchange-complete screen shows. recreate() rebuilds the activity while the
 * Realm store keeps the pending order, so the shift resumes from it.
 */
package com.quavobex.droid_quavobex;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavobex.droid_quavobex.activities.MainActivity;
import com.quavobex.droid_quavobex.data.Address;
import com.quavobex.droid_quavobex.data.Coin;
import com.quavobex.droid_quavobex.data.Transaction;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import io.realm.Realm;

import static com.quavobex.droid_quavobex.AddressesTest.clipboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shift from the shift tab to its end, and its resumption. */
public class ShiftFlowTest extends ShiftTestBase {

    @Test
    public void shiftCoinsForAFixedReceiveAmount() throws Exception {
        openShiftTab();
        Spinner dep = view(R.id.depSpinner), rec = view(R.id.recSpinner);
        // Six deposit coins are offered, and the default pair is Bitcoin to Ether.
        assertEquals(6, dep.getCount());
        assertEquals("Bitcoin", ((Coin) dep.getSelectedItem()).getName());
        assertEquals("Ether", ((Coin) rec.getSelectedItem()).getName());

        type(R.id.returnAddress, BTC);
        type(R.id.receiveAddress, ETH);
        // The deposit swap trades both the coins and the two addresses; with BTC to ETH at 20, the
        // reversed pair is quoted at 1/20 = 0.05.
        view(R.id.depositSwap).performClick();
        waitUntil(() -> text(R.id.depCoin).equals("1 ETH"));
        awaitRequests();
        assertEquals("0.05", text(R.id.exchangeRate));
        assertEquals("Ether", ((Coin) dep.getSelectedItem()).getName());
        assertEquals(ETH, text(R.id.returnAddress));
        assertEquals(BTC, text(R.id.receiveAddress));
        // The receive swap turns the pair back, so the rate returns to 20 and each address to its
        // field.
        view(R.id.receiveSwap).performClick();
        waitUntil(() -> text(R.id.depCoin).equals("1 BTC"));
        awaitRequests();
        assertEquals("20", text(R.id.exchangeRate));
        assertEquals(BTC, text(R.id.returnAddress));

        // the rate of the pair is fetched again when the 30 s bar runs out
        type(R.id.exchangeRate, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil(() -> text(R.id.exchangeRate).equals("20"));

        // A fixed receive of 1 ETH is quoted as 0.0501 BTC to deposit, a little over the 0.05 the
        // rate of 20 alone gives.
        type(R.id.specificAmount, "1");
        waitUntil(() -> text(R.id.specificAmountDep).equals("0.0501"));
        assertEquals("20", text(R.id.rateNumber));

        view(R.id.button).performClick();
        // The body exists before its text is filled, so the wait checks both that the body is
        // there and that its line reads Send.
        waitUntil(() -> body() != null && body().getView() != null && bodyText(R.id.min2).startsWith("Send"));
        String address = shift().trans.getDepAddress();
        assertEquals(address, bodyText(R.id.depAddress));
        assertEquals("Send exactly 0.0501 BTC\nYou will receive 1 ETH", bodyText(R.id.min2));
        // With a fixed amount, the QR carries that amount as a query after the btc: scheme and the
        // deposit address.
        assertEquals("btc:" + address + "?amount=0.0501", qrText());

        // the first poll (no deposit yet) has answered; tapping the line copies the amount it shows
        awaitRequests();
        body().getView().findViewById(R.id.min2).performClick();
        assertEquals("0.0501", clipboard(main).getPrimaryClip().getItemAt(0).getText().toString());
        // The stored record under the order id holds the amount the order asks for.
        assertEquals("0.0501", stored(shift().trans.getOrderId()).get(0).getDepAmout());

        // resumed in a recreated activity, the QR still asks for the amount
        recreate();
        waitUntil(() -> body() != null && body().getView() != null && bodyText(R.id.min2).startsWith("Send"));
        assertEquals("btc:" + address + "?amount=0.0501", qrText());
    }

    @Test
    public void awaitDepositUntilTheExchangeCompletes() throws Exception {
        openShiftTab();
        shiftWith(BTC, ETH);
        String address = shift().trans.getDepAddress(), orderId = shift().trans.getOrderId();
        assertEquals(ETH, bodyText(R.id.withAddress));
        assertEquals("Order # " + orderId, bodyText(R.id.orderId));
        assertEquals("btc:" + address, qrText());
        // The minimum line is filled after the deposit address shows, so it is awaited; for BTC
        // the deposit limit is 1.
        waitUntil(() -> bodyText(R.id.min).equals("Minimum:  0.0005 BTC"));
        assertEquals("Deposit Limit: 1 BTC", bodyText(R.id.depLim));

        body().getView().findViewById(R.id.copy).performClick();
        assertEquals(address, clipboard(main).getPrimaryClip().getItemAt(0).getText().toString());

        // Save stores the receive address as an Address under the receive coin's name, and the
        // button's label becomes SAVED.
        body().getView().findViewById(R.id.save).performClick();
        waitUntil(() -> bodyText(R.id.save).equals("SAVED"));
        List<Address> saved = Realm.getDefaultInstance().where(Address.class).findAll();
        assertEquals(1, saved.size());
        assertEquals(ETH, saved.get(0).getAddress());
        assertEquals("Ether", saved.get(0).getCoinName());

        // 0.01 BTC is above the 0.0005 minimum, so the next poll moves the screen to Awaiting
        // Exchange and the stored status to received.
        deposit("0.01");
        nextPoll(() -> shiftCoinText(R.id.exchange).equals("Awaiting Exchange"));
        assertEquals("Received", shiftCoinText(R.id.awaitingDep));
        assertTrue(bodyText(R.id.min).startsWith("0.01 BTC Received."));
        assertEquals("received", stored(orderId).get(0).getCompleteStatus());

        // The following poll finishes the exchange; at a rate of 20, 0.01 BTC would be 0.2 ETH,
        // and the order delivers 0.198.
        nextPoll(() -> exchangeComplete() != null && exchangeComplete().getView() != null);
        assertEquals("Exchanged", shiftCoinText(R.id.exchange));
        assertEquals("Done", text(R.id.back));
        List<Transaction> all = Realm.getDefaultInstance().where(Transaction.class).findAll();
        assertEquals(1, all.size());
        assertEquals("complete", all.get(0).getCompleteStatus());
        assertEquals("0.198", all.get(0).getRecAmount());
        assertEquals("Ether", all.get(0).getRecCoin().getName());
        assertEquals(orderId, all.get(0).getOrderId());
        // Afterwards no record has the order id as its transaction key, though the single
        // Transaction keeps it as its order id. The shift flag must be stored as false, because
        // the read defaults to true.
        assertTrue(stored(orderId).isEmpty());
        assertFalse(main.getSharedPreferences("Prefs", 0).getBoolean("shift", true));
    }

    @Test
    public void exchangeCompleteLinksEmailsAndStartsAnother() throws Exception {
        completeShift();
        String txid = shift().trans.getTransaction();
        TextView subtitle = exchangeComplete().getView().findViewById(R.id.subtitle);
        // The subtitle is built from the received amount and the receive coin's name.
        assertEquals("0.198 - Ether have been delivered to you.  Transaction stored on your device!", subtitle.getText().toString());

        exchangeComplete().getView().findViewById(R.id.blockChain).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // For an Ether receive, the blockchain link opens the transaction on etherscan through a
        // view intent.
        assertEquals("http://etherscan.io/tx/" + txid, browser.getDataString());

        sendReceiptTo("alice@example.com");
        waitUntil(() -> "Email sent!".equals(ShadowToast.getTextOfLatestToast()));

        // Another exchange drops the finished shift, clears the receive address and quotes the
        // default pair again.
        exchangeComplete().getView().findViewById(R.id.anotherExchange).performClick();
        waitUntil(() -> formShows() && text(R.id.exchangeRate).equals("20"));
        assertNull(shiftCoin());
        assertEquals("", text(R.id.receiveAddress));
    }

    @Test
    public void pendingShiftResumesInARecreatedActivity() throws Exception {
        openShiftTab();
        // Choosing Ripple as the deposit coin fetches the XRP to ETH rate, 0.0015, before the
        // shift.
        pick(R.id.depSpinner, "Ripple");
        waitUntil(() -> text(R.id.exchangeRate).equals("0.0015"));
        shiftWith(XRP, ETH);
        String address = shift().trans.getDepAddress(), tag = shift().trans.getDestTag(), orderId = shift().trans.getOrderId();
        // A Ripple deposit address comes with a positive numeric destination tag.
        assertTrue(Integer.parseInt(tag) > 0);

        // After recreation the deposit screen, return address and tag are rebuilt from the stored
        // order. The QR has no amount because none was fixed, and back reads Back while the order
        // is pending.
        recreate();
        waitUntil(() -> body() != null && body().getView() != null && bodyText(R.id.min).startsWith("Minimum"));
        assertEquals(address, bodyText(R.id.depAddress));
        assertEquals(ETH, bodyText(R.id.withAddress));
        assertEquals("Order # " + orderId, bodyText(R.id.orderId));
        assertEquals("Minimum:  10 XRP", bodyText(R.id.min));
        assertEquals(XRP, shift().trans.getRetAdd());
        assertEquals(tag, shift().trans.getDestTag());
        assertEquals("xrp:" + address, qrText());
        assertEquals("Back", text(R.id.back));
    }
}
