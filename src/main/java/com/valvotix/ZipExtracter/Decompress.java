/*
 * Extracts every entry of a zip archive into a target directory on a background thread, with a
 * listener callback before and after the work. The constructor creates the target directory.
 * onPreExecute notifies the listener, doInBackground writes the files, and onPostExecute notifies
 * the listener again once extraction has ended. Along the way it records, in a static field shared
 * by all instances, the name of the last entry whose name contains "index". If no such entry
 * exists or reading fails, it records a fixed message instead.
 */
package com.valvotix.ZipExtracter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Decompress extends AsyncTask<Void, Integer, Integer> {

	private String _zipFile;
	private String _location;
	private Integer totalSize;
	private int per = 0;
	/**
	 * Written only by doInBackground, which finishes before onPostExecute calls the listener.
	 * Holds an entry path relative to the target directory, or the text "html file does not
	 * exists".
	 */
	static String htmlFile;

	private onDecompressEvent decompressLisner;

	public Decompress(String zipFile, String location, Context context, onDecompressEvent decompressLisner) {
		_zipFile = zipFile;
		this.decompressLisner = decompressLisner;
		_location = location;

		_dirChecker("");
	}

	public static void setHtmlFile(String htmlFile) {
		Decompress.htmlFile = htmlFile;
	}

	public void onPreExecute() {
		decompressLisner.onPreExecute();
	}

	protected Integer doInBackground(Void... something) {
		try {
			File file = new File(_zipFile);

			ZipFile zip = new ZipFile(file, ZipFile.OPEN_READ);
			ZipEntry zipEntryIntial = null;
			ZipEntry indexEntry = null;
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				zipEntryIntial = e.nextElement();
				Log.v("UnzipFile", "Unzipping " + zipEntryIntial.getName());
				// The check also runs for directory entries, and a later match replaces an earlier
				// one, so "a/index.html" followed by "b/index.js" leaves "b/index.js".
				if (zipEntryIntial.getName().contains("index")) {
					indexEntry = zipEntryIntial;
				}
				if (zipEntryIntial.isDirectory()) {
					_dirChecker(zipEntryIntial.getName());
				} else {
					BufferedInputStream is = new BufferedInputStream(zip.getInputStream(zipEntryIntial));
					Log.d("UnzipUtil", "location:: " + _location);
					int size;
					// 10 × 1024 × 1024 = 10,485,760 bytes, allocated anew for each file entry and
					// reused as the output stream's buffer size.
					byte[] buffer = new byte[1024 * 1024 * 10];
					String entryName = zipEntryIntial.getName();
					// With location "/data/out", an entry named "../x" resolves to "/data/x",
					// fails the prefix test below and is skipped without writing anything.
					File outFile = new File(_location + "/" + entryName);

					// skip entries that would end up outside the target directory
					if (!outFile.getCanonicalPath().startsWith(new File(_location).getCanonicalPath() + File.separator)) {
						is.close();
						continue;
					}

					// create the parent directory structure if needed
					new File(outFile.getParent()).mkdirs();
					FileOutputStream fos = new FileOutputStream(outFile);
					BufferedOutputStream bos = new BufferedOutputStream(fos,
							buffer.length);
					while ((size = is.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, size);
					}
					bos.flush();
					bos.close();
					is.close();
				}
			}
			if (zipEntryIntial != null) {
				Log.v("file names", zipEntryIntial.getName());
			}
			if (indexEntry != null) {
				Log.v("UnzipFile", "file present");
				setHtmlFile(indexEntry.getName());

			} else {
				setHtmlFile("html file does not exists");
			}

			zip.close();
		} catch (IOException e) {
			Log.d("UnzipFile", "IOException", e);
			e.printStackTrace();
			setHtmlFile("html file does not exists");
		}
		return totalSize;
	}

	protected void onPostExecute(Integer result) {
		decompressLisner.onResultExecute();
	}

	private void _dirChecker(String dir) {
		// Appends dir directly after _location with no separator in between; with "" it creates
		// the target directory itself.
		File f = new File(_location + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}
}
