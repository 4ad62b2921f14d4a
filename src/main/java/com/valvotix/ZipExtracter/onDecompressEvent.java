/*
 * Callbacks Decompress invokes before extraction starts and after it ends.
 */
package com.valvotix.ZipExtracter;

public interface onDecompressEvent {
	 public void onPreExecute();
	 public void onResultExecute();
	
}
