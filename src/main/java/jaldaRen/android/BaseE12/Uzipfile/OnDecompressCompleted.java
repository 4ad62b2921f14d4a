/*
 * Callback Decompress calls on the main thread once unzipping ends, even after failure.
 */
package jaldaRen.android.BaseE12.Uzipfile;

public interface OnDecompressCompleted {
    public void OnDecompressCompleted();

}
