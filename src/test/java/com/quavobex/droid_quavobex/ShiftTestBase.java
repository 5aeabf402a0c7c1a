package com.quavobex.droid_quavobex;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavobex.droid_quavobex.activities.MainActivity;
import com.quavobex.droid_quavobex.data.Coin;
import com.quavobex.droid_quavobex.data.Transaction;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavobex.droid_quavobex.fragments.DepositBody;
import com.quavobex.droid_quavobex.fragments.ExchangeComplete;
import com.quavobex.droid_quavobex.fragments.ShiftCoinFragment;
import com.quavobex.droid_quavobex.fragments.ShiftFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The shift tab as alice sees it after agreeing to the terms, and the steps of a shift on it. */
public abstract class ShiftTestBase extends AppTestBase {
    ActivityController<MainActivity> controller;
    MainActivity main;

    /** Signs in as alice, agrees to the terms and waits for the coins and the BTC_ETH rate. */
    void openShiftTab() throws Exception {
        controller = signInToMain("alice");
        main = controller.get();
        // Closes the Terms dialog with its cancel button; the shift form stays under it.
        dialogTitled("Terms & Conditions").findViewById(R.id.cancel).performClick();
        // The form is ready only with the fragment, all 6 receive coins and the default BTC pair
        // loaded.
        waitUntil(() -> shift() != null && main.recCoins.size() == 6 && text(R.id.depCoin).equals("1 BTC"));
        awaitRequests();
        assertEquals("20", text(R.id.exchangeRate));
    }

    /** The shift tab's form is on screen. */
    boolean formShows() {
        return shift() != null && shift().getView() != null;
    }

    /** Waits for the form to show again with the default pair, the pending shift ended. */
    void assertBackOnANewForm() throws Exception {
        waitUntil(() -> formShows() && text(R.id.depCoin).equals("1 BTC"));
        awaitRequests();
        assertNull(shiftCoin());
        // getBoolean defaults to true, so only an explicit false shows the shift flag cleared.
        assertFalse(main.getSharedPreferences("Prefs", 0).getBoolean("shift", true));
    }

    ShiftFragment shift() {
        return (ShiftFragment) main.myPagerAdapter.getFragment(MainActivity.shiftPos);
    }

    <T extends View> T view(int id) {
        // Throws if the shift fragment has no view, so wait for formShows() first where it may be
        // gone.
        return shift().getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Picks the coin by name in the spinner, as from its drop-down. */
    void pick(int spinnerId, String name) {
        Spinner spinner = view(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // No break: the last coin with the name wins. With no match the selection stays as it
            // was.
            if (((Coin) spinner.getItemAtPosition(i)).getName().equals(name)) spinner.setSelection(i);
        }
        // Runs the selection listener, which is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    ShiftCoinFragment shiftCoin() {
        return (ShiftCoinFragment) shift().getChildFragmentManager().findFragmentByTag("shiftCoin");
    }

    /** The deposit screen's body once it shows, else null. */
    DepositBody body() {
        // Null-safe at each step so it can be polled in waitUntil before the deposit screen
        // exists.
        ShiftCoinFragment f = shift() == null ? null : shiftCoin();
        return f == null || f.depositBody == null ? null : f.depositBody;
    }

    String bodyText(int id) {
        return ((TextView) body().getView().findViewById(id)).getText().toString();
    }

    String shiftCoinText(int id) {
        return ((TextView) shiftCoin().getView().findViewById(id)).getText().toString();
    }

    /** The stored transactions with that key. */
    static List<Transaction> stored(String transaction) {
        // Pending records hold the order id in their transaction field, so this finds an order's
        // pending record.
        return Realm.getDefaultInstance().where(Transaction.class).equalTo("transaction", transaction).findAll();
    }

    /** Fills in the two addresses, taps Shift and waits for the deposit address on screen. */
    void shiftWith(String returnAddress, String receiveAddress) throws Exception {
        type(R.id.returnAddress, returnAddress);
        type(R.id.receiveAddress, receiveAddress);
        view(R.id.button).performClick();
        waitUntil(() -> body() != null && body().getView() != null && !bodyText(R.id.depAddress).isEmpty());
    }

    /** The blockchain delivers a deposit to the order's address. */
    void deposit(String amount) throws Exception {
        deposit(shift().trans.getDepAddress(), amount);
    }

    static void deposit(String address, String amount) throws Exception {
        // The JSON is built by concatenation; address and amount must not contain quotes.
        request("POST", "/deposit", "{\"address\":\"" + address + "\",\"amount\":\"" + amount + "\"}");
    }

    /** Destroys the main screen and builds it again from its intent, as Android recreates it. */
    void recreate() {
        // The old activity is destroyed first; the new one is built from the same intent, so it
        // starts as the old one did.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class, controller.getIntent()).setup();
        main = controller.get();
    }

    /** Lets the next status poll (every 10 s) run and its reply arrive. */
    void nextPoll(java.util.concurrent.Callable<Boolean> until) throws Exception {
        // Lets the previous reply land before the clock moves, so the next 10 s step triggers a
        // fresh poll.
        awaitRequests();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitUntil(until);
    }

    ExchangeComplete exchangeComplete() {
        // The body container holds either the deposit body or the completion screen; anything else
        // reads as null.
        Fragment f = shiftCoin() == null ? null : shiftCoin().getChildFragmentManager().findFragmentById(R.id.shift_body);
        return f instanceof ExchangeComplete ? (ExchangeComplete) f : null;
    }

    /** Shifts BTC to ETH, deposits 0.01 BTC and waits for the exchange-complete screen. */
    void completeShift() throws Exception {
        openShiftTab();
        shiftWith(BTC, ETH);
        deposit("0.01");
        nextPoll(() -> MainActivity.awaitingExchange);
        nextPoll(() -> exchangeComplete() != null && exchangeComplete().getView() != null);
    }

    /** Taps Email, enters the address and sends it. */
    void sendReceiptTo(String email) {
        exchangeComplete().getView().findViewById(R.id.email).performClick();
        Dialog d = dialogTitled("Email Receipt");
        ((TextView) d.findViewById(R.id.eAddress)).setText(email);
        d.findViewById(R.id.ok).performClick();
    }

    /** The text a wallet reads from the deposit screen's QR image. */
    String qrText() throws Exception {
        Bitmap bmp = ((BitmapDrawable) ((ImageView) body().getView().findViewById(R.id.qrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        // Reads the ARGB pixels row by row, with the bitmap width as the row stride.
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)));
        // PURE_BARCODE tells the reader the image holds only an upright code, so it skips locating
        // one. The call throws if no code is found.
        return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }
}
