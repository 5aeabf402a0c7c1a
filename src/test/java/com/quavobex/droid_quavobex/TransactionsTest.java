/*
 * Tests MainActivity's transactions tab against Transaction rows stored beforehand: list order and
 * time labels, and the details child fragment tagged "details" with its copy, link, save and
 * new-exchange buttons. It also covers back navigation, edit-mode deletion, and a 30-second
 * refresh that stops once the activity is destroyed. Rows come from tx, which derives every field
 * from an id.
 */
package com.quavobex.droid_quavobex;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavobex.droid_quavobex.activities.MainActivity;
import com.quavobex.droid_quavobex.data.Address;
import com.quavobex.droid_quavobex.data.Coin;
import com.quavobex.droid_quavobex.data.Transaction;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import io.realm.Realm;

import static com.quavobex.droid_quavobex.AddressesTest.addresses;
import static com.quavobex.droid_quavobex.AddressesTest.clipboard;
import static com.quavobex.droid_quavobex.AddressesTest.text;
import static com.quavobex.droid_quavobex.QrScanTest.selected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The transactions tab and the details of one transaction. */
public class TransactionsTest extends AppTestBase {
    @Test
    public void listsNewestFirstShowsDetailsAndDeletes() throws Exception {
        // Kept so its exact timestamp can be formatted below; 3 * 24 * 60 is 4320 minutes, three
        // days.
        Transaction old = tx("t-old", "ETH", "LTC", "complete", 3 * 24 * 60);
        // Stored out of order; newest first gives t-new (5 min, deposits LTC), t-mid (120 min,
        // BTC), t-old (ETH), hence "LTC BTC ETH".
        store(tx("t-mid", "BTC", "ETH", "complete", 120), tx("t-new", "LTC", "BTC", "complete", 5), old);
        MainActivity main = openTab("alice", MainActivity.transactionPos);
        Fragment tab = main.myPagerAdapter.getFragment(MainActivity.transactionPos);
        View v = tab.getView();
        ListView list = (ListView) v.findViewById(R.id.listView);
        assertEquals("LTC BTC ETH", text(list.getChildAt(0), R.id.depType) + " " + text(list.getChildAt(1), R.id.depType) + " " + text(list.getChildAt(2), R.id.depType));
        // Seconds match loosely because time passes before drawing; 120 minutes shows as "2h 0m
        // ago", three days as an absolute date.
        assertTrue(text(list.getChildAt(0), R.id.timeStamp).matches("5m \\d+s ago"));
        assertTrue(text(list.getChildAt(1), R.id.timeStamp).matches("2h 0m +ago"));
        assertEquals(new SimpleDateFormat("MM/dd/yyyy, hh:mm aa").format(old.getTimestamp()), text(list.getChildAt(2), R.id.timeStamp));

        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        View details = tab.getChildFragmentManager().findFragmentByTag("details").getView();
        assertTrue(text(details, R.id.subtitle2).startsWith("Completed On: "));
        assertEquals(View.VISIBLE, v.findViewById(R.id.back).getVisibility());
        assertEquals("Order # order-t-new", text(details, R.id.orderId));
        // The clipboard gets the bare order id, without the "Order # " prefix.
        details.findViewById(R.id.orderId).performClick();
        assertEquals("order-t-new", clipboard(main).getPrimaryClip().getItemAt(0).getText().toString());
        // For a completed row the explorer link ends with the blockChain field, which tx sets to
        // the id "t-new".
        details.findViewById(R.id.blockChain).performClick();
        Intent explorer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://blockchain.info/tx/t-new", explorer.getAction() + " " + explorer.getDataString());

        // Back closes the details but stays on the tab, and the edit button shows again.
        main.onBackPressed();
        settle();
        assertNull(tab.getChildFragmentManager().findFragmentByTag("details"));
        assertEquals(MainActivity.transactionPos, main.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, v.findViewById(R.id.edit).getVisibility());

        v.findViewById(R.id.edit).performClick();
        settle();
        // Deleting the first row (t-new) in edit mode leaves two rows in Realm and in the list.
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        settle();
        assertEquals(2, Realm.getDefaultInstance().where(Transaction.class).findAll().size());
        assertEquals("BTC ETH", text(list.getChildAt(0), R.id.depType) + " " + text(list.getChildAt(1), R.id.depType));
    }

    @Test
    public void failedShiftLinksToItsStatusSavesItsAddressAndStartsAnother() throws Exception {
        store(tx("t-fail", "BTC", "LTC", "failed", 1));
        MainActivity main = openTab("alice", MainActivity.transactionPos);
        Fragment tab = main.myPagerAdapter.getFragment(MainActivity.transactionPos);
        ListView list = (ListView) tab.getView().findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        View details = tab.getChildFragmentManager().findFragmentByTag("details").getView();
        assertTrue(text(details, R.id.subtitle2).startsWith("Transaction Failed: "));
        // For a failed row the same button is relabelled and links to the status page for the
        // order id.
        assertEquals("See it on QuavoBex", text(details, R.id.blockChain));
        details.findViewById(R.id.blockChain).performClick();
        assertEquals("https://quavobex.io/#/status/order-t-fail", shadowOf(main).getNextStartedActivity().getDataString());

        // rec is LTC, so tx set the shared LTC address; the wait polls until exactly one address
        // is stored.
        details.findViewById(R.id.save).performClick();
        waitUntil(() -> addresses().size() == 1);
        Address saved = addresses().get(0);
        assertEquals(LTC + " Litecoin", saved.getAddress() + " " + saved.getCoinName());
        // Reopened details show "SAVED" for an address already stored.
        tab.getView().findViewById(R.id.back).performClick();
        settle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        details = tab.getChildFragmentManager().findFragmentByTag("details").getView();
        assertEquals("SAVED", text(details, R.id.save));

        // Another exchange switches to the shift tab with the same pair preselected: Bitcoin to
        // deposit, Litecoin to receive.
        details.findViewById(R.id.anotherExchange).performClick();
        settle();
        assertEquals(MainActivity.shiftPos, main.viewPager.getCurrentItem());
        View shift = main.myPagerAdapter.getFragment(MainActivity.shiftPos).getView();
        assertEquals("Bitcoin Litecoin", selected(shift, R.id.depSpinner) + " " + selected(shift, R.id.recSpinner));
    }

    @Test
    public void theListRefreshesEvery30sOnlyWhileItsViewLives() throws Exception {
        ActivityController<MainActivity> controller = signInToMain("alice");
        ListView list = (ListView) controller.get().myPagerAdapter.getFragment(MainActivity.transactionPos).getView().findViewById(R.id.listView);
        final int[] refreshes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        // Thirty seconds of main-looper time must produce at least one adapter change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        int shown = refreshes[0];
        assertTrue(shown > 0);
        // After pause, stop and destroy, another 60 seconds must add no change.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(shown, refreshes[0]);
    }

    /** A transaction as DepositBody stores it: coin tokens "dep"/"rec" + its id. */
    static Transaction tx(String id, String dep, String rec, String status, int minutesAgo) {
        // Fields follow from the id: order "order-"+id, coin tokens "dep"/"rec"+id, deposit
        // address "deposit-"+id, blockChain the id, amounts fixed at "0.5" and "9.9".
        Transaction t = new Transaction();
        t.setTransaction(id);
        t.setOrderId("order-" + id);
        t.setDepCoin(coin(dep, "dep" + id));
        t.setRecCoin(coin(rec, "rec" + id));
        t.setDepAmout("0.5");
        t.setRecAmount("9.9");
        t.setDepAddress("deposit-" + id);
        // Any other receive coin gets "receive-"+id.
        t.setRecAddress(rec.equals("LTC") ? LTC : "receive-" + id);
        t.setBlockChain(id);
        t.setCompleteStatus(status);
        // 60000L makes the product long; 5 minutes puts the timestamp 300000 ms before now.
        t.setTimestamp(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        return t;
    }

    static Coin coin(String symbol, String token) {
        Coin c = new Coin();
        c.setSymbol(symbol);
        // Any symbol other than BTC or ETH, LTC or not, is named Litecoin.
        c.setName(symbol.equals("BTC") ? "Bitcoin" : symbol.equals("ETH") ? "Ether" : "Litecoin");
        c.setToken(token);
        return c;
    }
}
