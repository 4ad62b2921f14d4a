package jaldaRen.android.BaseE12.arcore;

/**
 * An object placed in the AR scene.
 */
public class ArObjectModel {
}
