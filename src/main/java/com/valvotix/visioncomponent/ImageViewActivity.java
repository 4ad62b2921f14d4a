package com.valvotix.visioncomponent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import timber.log.Timber;

/**
 * Full-screen view of the image at extra "url": a file path, a file: or content: uri, or a web address.
 */
public class ImageViewActivity extends Activity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        String url = getIntent().getStringExtra("url");
        if (url == null)
            return;
        new LoadImage(imageView).execute(url);
    }

    private static class LoadImage extends AsyncTask<String, Void, Bitmap> {
        private final ImageView imageView;

        LoadImage(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Uri uri = urls[0].contains(":") ? Uri.parse(urls[0]) : Uri.fromFile(new File(urls[0]));
            try (InputStream in = uri.getScheme().startsWith("http") ? new URL(urls[0]).openStream()
                    : imageView.getContext().getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Timber.e(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
