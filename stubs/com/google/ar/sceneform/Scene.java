/*
 * Stand-in for Sceneform (com.google.ar.sceneform), the AR renderer that no registry serves. It renders
 * nothing: it keeps the scene graph that ArObjectFragment builds, so that its code runs.
 */
package com.google.ar.sceneform;

public class Scene extends NodeParent {
}
