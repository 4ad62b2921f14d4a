/*
 * Stand-in for Sceneform (com.google.ar.sceneform), the AR renderer that no registry serves. It renders
 * nothing: it keeps the scene graph that ArObjectFragment builds, so that its code runs.
 */
package com.google.ar.sceneform;

import android.view.MotionEvent;

import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ModelRenderable;

public class Node extends NodeParent {

    public interface OnTapListener {
        void onTap(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    private NodeParent parent;
    private Vector3 localScale = new Vector3(1f, 1f, 1f);
    private ModelRenderable renderable;
    private OnTapListener onTapListener;

    public void setParent(NodeParent newParent) {
        if (parent != null) {
            parent.detach(this);
        }
        parent = newParent;
        if (newParent != null) {
            newParent.attach(this);
        }
    }

    public void setLocalScale(Vector3 scale) {
        localScale = scale;
    }

    public void setRenderable(ModelRenderable renderable) {
        this.renderable = renderable;
    }

    public void setOnTapListener(OnTapListener listener) {
        onTapListener = listener;
    }
}
