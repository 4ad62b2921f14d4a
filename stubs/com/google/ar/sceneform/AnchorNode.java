/*
 * Stand-in for Sceneform (com.google.ar.sceneform), the AR renderer that no registry serves. It renders
 * nothing: it keeps the scene graph that ArObjectFragment builds, so that its code runs.
 */
package com.google.ar.sceneform;

import com.google.ar.core.Anchor;

public class AnchorNode extends Node {

    private final Anchor anchor;

    public AnchorNode(Anchor anchor) {
        this.anchor = anchor;
    }

    public Anchor getAnchor() {
        return anchor;
    }
}
