/*
 * Drives the saved-addresses tab of a signed-in main screen and checks both the Realm store and
 * the lists the tab shows. The covered behaviour is adding an address by paste and save, copying
 * it on tap, deleting it in edit mode, handing an address back to the shift tab, token numbering
 * and ordering, sorting by coin under headers, and refusing bad input. Tests that need existing
 * rows seed Realm with store before openTab, so the tab loads them on first display. The static
 * helpers fill the form, read the store and flatten row texts. waitUntil covers saves that finish
 * on another thread, while settle runs posted work and frames.
 */
package com.quavobex.droid_quavobex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavobex.droid_quavobex.activities.MainActivity;
import com.quavobex.droid_quavobex.adapters.AddressCoinAdapter;
import com.quavobex.droid_quavobex.data.Address;
import com.quavobex.droid_quavobex.data.Coin;
import com.quavobex.droid_quavobex.fragments.AddressFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import io.realm.Realm;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** The saved addresses tab, and the rules its list rests on. */
public class AddressesTest extends AppTestBase {
    @Test
    public void addsCopiesAndDeletesAnAddress() throws Exception {
        MainActivity main = openTab("alice", MainActivity.addressPos);
        View v = main.myPagerAdapter.getFragment(MainActivity.addressPos).getView();
        v.findViewById(R.id.addAddress).performClick();
        assertEquals("Add New Address", text(v, R.id.title));
        // The address reaches the form through the clipboard, so the paste button fills the
        // address field instead of typed text.
        clipboard(main).setPrimaryClip(ClipData.newPlainText("l", LTC));
        v.findViewById(R.id.paste).performClick();
        ((Spinner) v.findViewById(R.id.CoinType)).setSelection(coin(main, "Litecoin"));
        v.findViewById(R.id.save).performClick();
        // The save lands in Realm asynchronously, so the test polls the store with the main looper
        // running rather than settling once.
        waitUntil(() -> addresses().size() == 1);
        Address a = addresses().get(0);
        Calendar now = Calendar.getInstance();
        // All four fields are compared as one string: the first address in an empty store gets
        // token 1, and the year is the current calendar year.
        assertEquals(LTC + " Litecoin 1 " + now.get(Calendar.YEAR), a.getAddress() + " " + a.getCoinName() + " " + a.getToken() + " " + a.getYear());
        settle();
        assertEquals("Addresses", text(v, R.id.title));
        ListView list = (ListView) v.findViewById(R.id.listView);
        View row = list.getChildAt(0);
        assertEquals(LTC, text(row, R.id.address));
        // Calendar.MONTH is zero-based, hence the +1; there is no zero padding, so March 5 shows
        // as "3/5".
        assertEquals((now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH), text(row, R.id.dayMonth));

        // The clipboard is overwritten first so that the assertion proves the row tap wrote the
        // address, not the earlier paste.
        clipboard(main).setPrimaryClip(ClipData.newPlainText("l", "other"));
        list.performItemClick(row, 0, 0);
        assertEquals(LTC, clipboard(main).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Address Copied..", ShadowToast.getTextOfLatestToast());

        // Edit puts the list into delete mode: its label becomes Cancel and each row shows a
        // delete button.
        v.findViewById(R.id.edit).performClick();
        settle();
        assertEquals("Cancel", text(v, R.id.edit));
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        settle();
        assertEquals(0, addresses().size());
        assertEquals(0, list.getChildCount());
        // Once the list is empty the edit button is hidden.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.edit).getVisibility());
    }

    @Test
    public void handsASavedAddressToTheShiftScreen() throws Exception {
        store(address(LTC, "Litecoin", 1));
        MainActivity main = openTab("alice", MainActivity.shiftPos);
        View shift = main.myPagerAdapter.getFragment(MainActivity.shiftPos).getView();
        // The saved-address button switches the pager to the address tab. A row tap there switches
        // back and fills the receive address and coin.
        shift.findViewById(R.id.saved_address).performClick();
        settle();
        assertEquals(MainActivity.addressPos, main.viewPager.getCurrentItem());
        ListView list = (ListView) main.myPagerAdapter.getFragment(MainActivity.addressPos).getView().findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        assertEquals(MainActivity.shiftPos, main.viewPager.getCurrentItem());
        assertEquals(LTC, text(shift, R.id.receiveAddress));
        assertEquals("Litecoin", ((Coin) ((Spinner) shift.findViewById(R.id.recSpinner)).getSelectedItem()).getName());
    }

    @Test
    public void newTokenIsOneMoreThanTheHighestAndTheNewestComesFirst() throws Exception {
        // Tokens are stored out of order (3, 7, 5) and the date list is expected highest token
        // first: ETH (7), XRP (5), BTC (3).
        store(address(BTC, "Bitcoin", 3), address(ETH, "Ether", 7), address(XRP, "Ripple", 5));
        MainActivity main = openTab("alice", MainActivity.addressPos);
        View v = main.myPagerAdapter.getFragment(MainActivity.addressPos).getView();
        ListView list = (ListView) v.findViewById(R.id.listView);
        assertEquals(ETH + XRP + BTC, rows(list));
        save(main, v, LTC, "Litecoin");
        waitUntil(() -> addresses().size() == 4);
        settle();
        assertEquals(LTC + ETH + XRP + BTC, rows(list));
        // The new token is the highest stored token plus one, 7 + 1 = 8, not the row count plus
        // one, which would be 4.
        assertEquals(8, ((Address) list.getAdapter().getItem(0)).getToken());
    }

    @Test
    public void sortsByCoinUnderOneHeaderPerCoin() throws Exception {
        // A second Bitcoin address makes two rows share one coin header.
        String btc2 = "3J98t1WpEZ73CNmQviecrnyiWrnqRhWNLy";
        store(address(BTC, "Bitcoin", 1), address(LTC, "Litecoin", 2), address(btc2, "Bitcoin", 3));
        MainActivity main = openTab("alice", MainActivity.addressPos);
        View v = main.myPagerAdapter.getFragment(MainActivity.addressPos).getView();
        StickyListHeadersListView byCoin = (StickyListHeadersListView) v.findViewById(R.id.listView1);
        // Sorting by coin swaps the plain list for the sticky-header list, listView1, and sets the
        // plain list to GONE.
        v.findViewById(R.id.sortCoin).performClick();
        settle();
        assertEquals(View.VISIBLE, byCoin.getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.listView).getVisibility());
        AddressCoinAdapter adapter = (AddressCoinAdapter) byCoin.getAdapter();
        assertEquals("Bitcoin Bitcoin Litecoin", adapter.getItem(0).getCoinName() + " " + adapter.getItem(1).getCoinName() + " " + adapter.getItem(2).getCoinName());
        // Rows of the same coin share a header id and different coins get different ids; the
        // sticky list groups rows by this id.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertNotEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        // With a null convertView a fresh header view is built; position 2 is the only Litecoin
        // row.
        assertEquals("Litecoin", text(adapter.getHeaderView(2, null, byCoin), R.id.sectionHeader));
        v.findViewById(R.id.sortDate).performClick();
        settle();
        assertEquals(View.GONE, byCoin.getVisibility());
        // Back in date order the rows follow tokens 3, 2, 1, which gives btc2, LTC, BTC.
        assertEquals(btc2 + LTC + BTC, rows((ListView) v.findViewById(R.id.listView)));
    }

    @Test
    public void refusesEmptyInvalidAndDuplicateAddresses() throws Exception {
        store(address(BTC, "Bitcoin", 1));
        MainActivity main = openTab("alice", MainActivity.addressPos);
        AddressFragment f = (AddressFragment) main.myPagerAdapter.getFragment(MainActivity.addressPos);
        View v = f.getView();
        // An empty address is refused at once with a toast, without waiting.
        save(main, v, "", "Bitcoin");
        assertEquals("Please enter an address", ShadowToast.getTextOfLatestToast());

        // An Ether address under Bitcoin fails a validation that runs off the main thread, so the
        // test waits for the toast; the running flag must be cleared afterwards.
        save(main, v, ETH, "Bitcoin");
        waitUntil(() -> "Not a valid address".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(f.validationIsRunning);

        // The stored address in lower case counts as a duplicate. The check is case-insensitive
        // and answers at once, before any validation starts.
        save(main, v, BTC.toLowerCase(), "Bitcoin");
        assertEquals("This address already exists!", ShadowToast.getTextOfLatestToast());
        assertFalse(f.validationIsRunning);
        // None of the three attempts stored anything.
        assertEquals(1, addresses().size());
    }

    /**
     * Fills the form and taps save without waiting; callers either assert at once or wait,
     * depending on whether the app answers synchronously.
     */
    static void save(MainActivity main, View v, String address, String coinName) {
        ((TextView) v.findViewById(R.id.addressText)).setText(address);
        ((Spinner) v.findViewById(R.id.CoinType)).setSelection(coin(main, coinName));
        v.findViewById(R.id.save).performClick();
    }

    static Address address(String address, String coinName, int token) {
        // Builds an unmanaged Address with a fixed year of 2020. The token set here decides the
        // order of the date list in the tests above.
        Address a = new Address(address, null, 1, token, 2020);
        a.setCoinName(coinName);
        a.setToken(token);
        return a;
    }

    static List<Address> addresses() {
        // RealmResults from findAll are live, so each call reflects the store as it stands when
        // waitUntil polls.
        return Realm.getDefaultInstance().where(Address.class).findAll();
    }

    static int coin(MainActivity main, String name) {
        for (int i = 0; i < main.recCoins.size(); i++) {
            // Exact, case-sensitive name match; the index returned is the spinner position.
            if (main.recCoins.get(i).getName().equals(name)) return i;
        }
        // An unknown coin name fails the test with that name as the message.
        throw new AssertionError(name);
    }

    static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        // Only laid-out children are read, so the result is the visible rows' addresses joined
        // with no separator, such as ETH + XRP + BTC.
        for (int i = 0; i < list.getChildCount(); i++) s.append(text(list.getChildAt(i), R.id.address));
        return s.toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static ClipboardManager clipboard(Context c) {
        return (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
