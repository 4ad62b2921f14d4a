package com.valvotix.visioncomponent.Document_Sacanner;

import android.graphics.Bitmap;
import android.widget.Toast;

import jaldaRen.android.BaseE12.detection.DetectorActivity;

import java.io.File;

/**
 * Document scanner opened from a push message: takes a picture of the document and keeps it under
 * scans/ with a name made of the transaction it belongs to (OBJ_NAME, REF_SER, REF_ID, DOC_TYPE_ATTACH).
 */
public class DocumentSacannerActivity extends DetectorActivity {

    @Override
    protected File pictureFile() {
        String name = getIntent().getStringExtra("OBJ_NAME") + "_" + getIntent().getStringExtra("REF_SER") + "_"
                + getIntent().getStringExtra("REF_ID") + "_" + getIntent().getStringExtra("DOC_TYPE_ATTACH");
        return new File(getFilesDir(), "scans/" + name.replaceAll("[^A-Za-z0-9_.-]", "") + ".jpg");
    }

    @Override
    protected void onPictureSaved(File file, Bitmap picture) {
        Toast.makeText(this, "Document saved: " + file.getName(), Toast.LENGTH_SHORT).show();
        finish();
    }
}
