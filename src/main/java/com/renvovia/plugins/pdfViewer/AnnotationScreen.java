package com.renvovia.plugins.pdfViewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * This is the class which listens to touch events on the Page and draws or erases the lines on the corresponding
 * Page
 */

public class AnnotationScreen extends View {
	private Paint paint = new Paint();

	/** Stroke Width and its half size **/
	public static final float STROKE_WIDTH = 5f;
	/**
	 * With the 5 stroke width this is 2.5.
	 */
	public static final float HALF_STROKE_WIDTH = STROKE_WIDTH / 2;

	 /**
	  * The view keeps no stroke data itself; all drawing, clearing and touch handling goes through
	  * this listener.
	  */
	 OnAnnotationEventListener annotationEventCallback;

	public AnnotationScreen(Context context, AttributeSet attrs,
			OnAnnotationEventListener annotationScreenEventCallback) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(STROKE_WIDTH);

		this.annotationEventCallback = annotationScreenEventCallback;

	}

	public void clearAnnotations() {
		// Clearing happens entirely in the listener; this view holds nothing to reset.
		annotationEventCallback.onClearAnnotation();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The listener draws with the shared black, round-joined stroke paint set up in the
		// constructor.
		annotationEventCallback.onAnnotationDraw(canvas, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		annotationEventCallback.onAnnotationTouchEvent(event);
		// Returning true claims the whole gesture, so the later move and up events of a stroke
		// also arrive here.
		return true;
	}
}
