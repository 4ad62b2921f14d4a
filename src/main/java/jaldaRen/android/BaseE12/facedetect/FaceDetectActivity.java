package jaldaRen.android.BaseE12.facedetect;

import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.widget.Toast;

import jaldaRen.android.BaseE12.detection.DetectorActivity;

import java.io.File;

/**
 * Face detection from the widget: takes a picture and tells how many faces android.media.FaceDetector finds in it.
 */
public class FaceDetectActivity extends DetectorActivity {

    private static final int MAX_FACES = 10;

    @Override
    protected void onPictureSaved(File file, Bitmap picture) {
        // FaceDetector needs an RGB_565 bitmap of even width
        Bitmap bitmap = Bitmap.createScaledBitmap(picture, picture.getWidth() & ~1, picture.getHeight(), false)
                .copy(Bitmap.Config.RGB_565, false);
        int faces = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACES)
                .findFaces(bitmap, new FaceDetector.Face[MAX_FACES]);
        Toast.makeText(this, faces + " face(s) detected", Toast.LENGTH_LONG).show();
        finish();
    }
}
