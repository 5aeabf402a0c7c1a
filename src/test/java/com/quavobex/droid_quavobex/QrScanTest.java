/*
 * Drives QR scanning under Robolectric. A tap on a scan button starts a scanner activity for a
 * result. scan() builds that activity from the captured intent, feeds it a decoded QR Result and
 * hands its result intent back to the main activity. The tests then read the address field and the
 * coin spinner; one test calls the fragment's onActivityResult directly to check how each scanned
 * string is split.
 */
package com.quavobex.droid_quavobex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.quavobex.droid_quavobex.activities.MainActivity;
import com.quavobex.droid_quavobex.data.Coin;
import com.quavobex.droid_quavobex.fragments.AddressFragment;
import com.quavobex.droid_quavobex.qr.QRScannerActivity;
import com.quavobex.droid_quavobex.qr.QRShiftActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static com.quavobex.droid_quavobex.AddressesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning a QR code into the address screen and the shift screen, and reading its text. */
public class QrScanTest extends AppTestBase {
    @Test
    public void scansIntoTheAddressAndShiftScreens() throws Exception {
        // With the camera already granted, the scan tap starts the scanner at once instead of
        // first requesting the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = openTab("alice", MainActivity.addressPos);
        View v = main.myPagerAdapter.getFragment(MainActivity.addressPos).getView();
        v.findViewById(R.id.addAddress).performClick();
        v.findViewById(R.id.qrCode).performClick();
        // The address screen uses QRScannerActivity with request code 0, and the shift screen
        // below uses QRShiftActivity with code 1; the amount query is left out of the address
        // field.
        scan(main, QRScannerActivity.class, 0, "litecoin:" + LTC + "?amount=0.5");
        assertEquals(LTC, text(v, R.id.addressText));
        assertEquals("Litecoin", selected(v, R.id.CoinType));

        tapTab(main, MainActivity.shiftPos);
        View shift = main.myPagerAdapter.getFragment(MainActivity.shiftPos).getView();
        shift.findViewById(R.id.scanQR).performClick();
        scan(main, QRShiftActivity.class, 1, "bitcoin:" + BTC);
        assertEquals(BTC, text(shift, R.id.receiveAddress));
        assertEquals("Bitcoin", selected(shift, R.id.recSpinner));
    }

    @Test
    public void asksForTheCameraBeforeScanning() throws Exception {
        MainActivity main = openTab("alice", MainActivity.addressPos);
        main.myPagerAdapter.getFragment(MainActivity.addressPos).getView().findViewById(R.id.qrCode).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // the system's permission prompt, not the scanner
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult().intent.getComponent());
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED, so answering the request this
        // way lets the activity go on and start the scanner.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals(QRScannerActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void readsCoinAndAddressFromTheScannedText() throws Exception {
        MainActivity main = openTab("alice", MainActivity.addressPos);
        AddressFragment f = (AddressFragment) main.myPagerAdapter.getFragment(MainActivity.addressPos);
        View v = f.getView();
        // Each row holds scanned text, expected address and expected coin name. Rows run in order
        // on one screen, so the XRP row without a scheme keeps Ether from the row before it, and
        // the bare bitcoin: row leaves both fields as the XRP row set them.
        String[][] cases = {
                {"litecoin:" + LTC + "?amount=1.5&label=x", LTC, "Litecoin"},
                {"bitcoin:" + BTC, BTC, "Bitcoin"},
                {"ethereum:" + ETH, ETH, "Ether"},
                {XRP + "?dt=7", XRP, "Ether"},
                {"bitcoin:", XRP, "Ether"},
                {"Ripple:" + XRP + ":extra", XRP, "Ripple"},
        };
        for (String[] c : cases) {
            // Resetting toasts per row makes the toast check below see only the current row's
            // toast.
            ShadowToast.reset();
            f.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("result", c[0]));
            assertEquals(c[0], c[1], text(v, R.id.addressText));
            assertEquals(c[0], c[2], selected(v, R.id.CoinType));
            assertEquals(c[0], c[0].equals("bitcoin:") ? "Not a valid qr code" : null, ShadowToast.getTextOfLatestToast());
        }
        // A cancelled result is ignored, so the address stays at XRP from the last row.
        f.onActivityResult(0, Activity.RESULT_CANCELED, new Intent().putExtra("result", "bitcoin:" + BTC));
        assertEquals(XRP, text(v, R.id.addressText));
    }

    /** Checks the started scanner and its request code, scans text with it and hands its result back. */
    static void scan(MainActivity main, Class<? extends QRScannerActivity> scanner, int requestCode, String text) {
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(scanner.getName(), started.intent.getComponent().getClassName());
        // A request started from a support fragment carries routing bits above the low 16, so only
        // the low 16 bits are compared with the fragment's own code.
        assertEquals(requestCode, started.requestCode & 0xffff);
        QRScannerActivity activity = Robolectric.buildActivity(scanner, started.intent).setup().get();
        activity.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        // After one decoded result the scanner must finish itself with RESULT_OK; its result
        // intent is what the main activity then receives.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        settle();
    }

    /**
     * Assumes the spinner's adapter holds Coin items.
     */
    static String selected(View v, int spinner) {
        return ((Coin) ((Spinner) v.findViewById(spinner)).getSelectedItem()).getName();
    }
}
