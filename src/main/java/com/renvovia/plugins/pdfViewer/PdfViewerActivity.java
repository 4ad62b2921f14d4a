package com.renvovia.plugins.pdfViewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import jaldaRen.android.BaseE12.presentationController.fragment.PdfFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import timber.log.Timber;

/**
 * Shows the PDF at "pdfpath" from page "pageIndex", with the annotation overlay: Save sends the strokes
 * drawn on the page back to the page as the "doneclick" broadcast (actionName, annotationData), Done
 * sends "doneclick" with "functionname".
 */
public class PdfViewerActivity extends Activity implements OnAnnotationEventListener {

    private final Path path = new Path();
    private JSONArray points = new JSONArray();
    private ImageView pageView;
    private AnnotationScreen annotationScreen;
    private File pdfFile;
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pdfFile = new File(getIntent().getStringExtra("pdfpath"));
        try {
            page = Math.max(1, Integer.parseInt(getIntent().getStringExtra("pageIndex")));
        } catch (NumberFormatException | NullPointerException e) {
            page = 1;
        }
        FrameLayout pageLayout = new FrameLayout(this);
        pageView = new ImageView(this);
        pageView.setBackgroundColor(Color.WHITE);
        annotationScreen = new AnnotationScreen(this, null, this);
        pageLayout.addView(pageView);
        pageLayout.addView(annotationScreen);
        LinearLayout buttons = new LinearLayout(this);
        addButton(buttons, "Previous", v -> showPage(page - 1));
        addButton(buttons, "Next", v -> showPage(page + 1));
        addButton(buttons, "Clear", v -> annotationScreen.clearAnnotations());
        addButton(buttons, "Save", v -> saveAnnotation());
        addButton(buttons, "Done", v -> done());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pageLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(buttons);
        setContentView(root);
        showPage(page);
    }

    private void addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
    }

    private void showPage(int newPage) {
        Bitmap bitmap = PdfFragment.renderPdfPage(pdfFile, newPage);
        if (bitmap == null)
            return;
        pageView.setImageBitmap(bitmap);
        page = newPage;
        annotationScreen.clearAnnotations();
    }

    private void saveAnnotation() {
        if (points.length() == 0) {
            Toast.makeText(this, "Draw on the page first", Toast.LENGTH_SHORT).show();
            return;
        }
        SearchAnnoationList annotation = new SearchAnnoationList(getIntent().getStringExtra("content_id"), points,
                String.valueOf(System.currentTimeMillis()));
        try {
            JSONObject annotationData = new JSONObject()
                    .put("CONTENT_ID", annotation.getDetails())
                    .put("DOC_ID", getIntent().getStringExtra("docId"))
                    .put("PAGE", page)
                    .put("POINTS", annotation.getJsonArrayPoints())
                    .put("DRAW_TIME", annotation.getDrawTime());
            sendBroadcast(new Intent("doneclick")
                    .putExtra("functionname", getIntent().getStringExtra("functionname"))
                    .putExtra("actionName", "save")
                    .putExtra("annotationData", annotationData.toString()));
            Toast.makeText(this, "Annotation saved", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    private void done() {
        sendBroadcast(new Intent("doneclick").putExtra("functionname", getIntent().getStringExtra("functionname")));
        finish();
    }

    @Override
    public void onAnnotationDraw(Canvas canvas, Paint paint) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void onClearAnnotation() {
        path.reset();
        points = new JSONArray();
        annotationScreen.invalidate();
    }

    @Override
    public void onAnnotationTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path.moveTo(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            path.lineTo(event.getX(), event.getY());
        } else {
            return;
        }
        try {
            points.put(new JSONArray().put(event.getX()).put(event.getY()));
        } catch (JSONException e) {
            Timber.e(e);
        }
        annotationScreen.invalidate();
    }
}
