/*
 * Stand-in for Sceneform (com.google.ar.sceneform), the AR renderer that no registry serves. It renders
 * nothing: it keeps the scene graph that ArObjectFragment builds, so that its code runs.
 */
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

public class TransformableNode extends Node {

    public static class TransformationSystem {
        private TransformableNode selected;
    }

    public static class ScaleController {
        private float minScale = 0.75f, maxScale = 1.75f;

        public void setMinScale(float minScale) {
            this.minScale = minScale;
        }

        public void setMaxScale(float maxScale) {
            this.maxScale = maxScale;
        }
    }

    private final TransformationSystem transformationSystem;
    private final ScaleController scaleController = new ScaleController();

    public TransformableNode(TransformationSystem transformationSystem) {
        this.transformationSystem = transformationSystem;
    }

    public ScaleController getScaleController() {
        return scaleController;
    }

    public boolean select() {
        transformationSystem.selected = this;
        return true;
    }
}
