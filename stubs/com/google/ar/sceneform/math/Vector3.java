/*
 * Stand-in for Sceneform (com.google.ar.sceneform), the AR renderer that no registry serves. It renders
 * nothing: it keeps the scene graph that ArObjectFragment builds, so that its code runs.
 */
package com.google.ar.sceneform.math;

public class Vector3 {

    public final float x, y, z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
