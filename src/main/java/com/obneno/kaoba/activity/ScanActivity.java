/*
 * Full-screen scanner that decodes one barcode, posts its text on the default EventBus as a
 * BaseMessageEvent of type "url", and closes itself.
 */
package com.obneno.kaoba.activity;

import android.app.Activity;
import android.os.Bundle;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obneno.kaoba.bean.BaseMessageEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 扫描二维码, 把内容作为 url 交给 MainActivity
 */
public class ScanActivity extends Activity implements BarcodeCallback {

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeView = new DecoratedBarcodeView(this);
        setContentView(barcodeView);
        // decodeSingle delivers only the first decoded result, so barcodeResult runs at most once
        // per scan.
        barcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera preview is started here and released in onPause, following the activity
        // lifecycle.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // Any subscriber for BaseMessageEvent receives this; type "url" marks data as the scanned
        // text.
        EventBus.getDefault().post(new BaseMessageEvent("url", result.getText()));
        finish();
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
}
