package com.quavobex.droid_quavobex.qr;

/**
 * The same scanner for the shift screen, which starts it with request 1.
 */
public class QRShiftActivity extends QRScannerActivity {
}
