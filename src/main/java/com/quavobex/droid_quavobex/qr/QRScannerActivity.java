package com.quavobex.droid_quavobex.qr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans a QR code with the camera and returns its text in the extra "result" (RESULT_OK). The
 * address screen starts it with request 0.
 */
public class QRScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
    }

    // The calling screens have already been granted the camera permission.
    @Override
    public void onResume() {
        super.onResume();
        // The handler and camera are set up on every resume, because onPause releases the camera.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released while paused, so other apps and the next resume can open it.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Intent data = new Intent();
        data.putExtra("result", result.getText());
        setResult(RESULT_OK, data);
        // One scan per launch: the activity finishes after the first result.
        finish();
    }
}
