/*
 * Hosts a barcode scan and hands the decoded text back to the activity that started it. onCreate
 * launches the ZXing scanner at once, and onActivityResult turns the scanner's reply into this
 * activity's own result before finishing.
 */
package com.renvovia.plugins.barcodescanner;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import jaldaRen.android.BaseE12.R;

public class QrCodeCaptureActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_view);
        // The scanner accepts every barcode format, beeps on success, uses camera 0 and does not
        // keep an image of the scanned code.
        final IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan");
        integrator.setBeepEnabled(true);
        integrator.setCameraId(0);
        integrator.setBarcodeImageEnabled(false);
        integrator.initiateScan();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onActivityResult", ":onActivityResult");
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents mean the scan was cancelled or produced nothing. This activity then
            // neither sets a result nor finishes.
            if (result.getContents() != null) {
                Intent intent = new Intent();
                intent.putExtra("result", result.getContents());
                // Callers read the text from the "result" extra and must check for result code
                // 1023, not RESULT_OK.
                setResult(1023, intent);
                finish();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
