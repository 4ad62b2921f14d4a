/*
 * Stand-in for android.support.wearable.view.BoxInsetLayout of the old Wear support library, which no
 * registry serves. The watch's MainActivity only finds it as its root view: a plain FrameLayout.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BoxInsetLayout extends FrameLayout {

    public BoxInsetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
