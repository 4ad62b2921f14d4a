/*
 * Callbacks that AnnotationScreen uses for its drawing, touch events and clear requests.
 */
package com.renvovia.plugins.pdfViewer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

public interface OnAnnotationEventListener {
  void onAnnotationDraw(Canvas canvas, Paint paint);

  void onClearAnnotation();

  void onAnnotationTouchEvent(MotionEvent event);
}
