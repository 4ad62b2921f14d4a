/*
 * Unzips an archive into a target directory on a background thread, then calls an optional
 * listener on the main thread. Directory entries become directories, and each file entry is copied
 * through 20 MiB buffers to a path below the target. The name of the last entry whose path
 * contains index is kept in a static field shared by all instances. A fixed message is stored
 * there instead when no such entry exists or reading fails.
 */
package jaldaRen.android.BaseE12.Uzipfile;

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

import timber.log.Timber;

/**
 * This class extends AsyncTask. It unzips the file at the given zip file path into the given location.
 * In onPostExecute it notifies the OnDecompressCompleted listener.
 */

public class Decompress extends AsyncTask<Void, Integer, Integer> {
    private String _zipFilePath;
    private String _location;
    private int per = 0;
    private Integer totalSize;
    private OnDecompressCompleted listener;
    Context mContext;
    /**
     * Static, so the last completed unzip from any instance decides its value: either an entry
     * name or the text html file does not exists.
     */
    static String htmlFile;

    public Decompress(String zipFilePath, String location, Context context) {
        _zipFilePath = zipFilePath;
        _location = location;
        // Creates the target directory at construction, on the caller's thread.
        _dirChecker("");
        mContext = context;
    }

    public Decompress(String zipFilePath, String location, Context context, OnDecompressCompleted listenerGetData) {
        _zipFilePath = zipFilePath;
        _location = location;
        _dirChecker("");
        mContext = context;
        listener = listenerGetData;
    }

    public static void setHtmlFile(String htmlFile) {
        Decompress.htmlFile = htmlFile;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            File filezip = new File(_zipFilePath);
            ZipFile zipfile = new ZipFile(filezip, ZipFile.OPEN_READ);
            ZipEntry zipentry = null;
            ZipEntry indexEntry = null;
            Enumeration enumeration = zipfile.entries();

            while (enumeration.hasMoreElements()) {
                zipentry = (ZipEntry) enumeration.nextElement();
                Log.v("UnzipFile", "Unzipping " + zipentry.getName());
                // Matches index anywhere in the path, and a later match replaces an earlier one;
                // with www/index.html followed by lib/indexer.js, the second wins.
                if (zipentry.getName().contains("index")) {
                    indexEntry = zipentry;
                }
                if (zipentry.isDirectory()) {
                    _dirChecker(zipentry.getName());
                } else {
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(zipfile.getInputStream(zipentry));

                    Log.d("UnzipUtil", "location:: " + _location);

                    // 20971520 bytes is 20 MiB, allocated again for every file entry.
                    byte[] buffer = new byte[20971520];
                    String strOutputFile = zipentry.getName();

                    File filePath = new File(_location + File.separator + strOutputFile);
                    // entries that would end up outside the target directory are skipped
                    if (!filePath.getCanonicalPath().startsWith(new File(_location).getCanonicalPath() + File.separator)) {
                        bufferedInputStream.close();
                        continue;
                    }
                    // Parent folders are made here because a file entry may come before, or
                    // without, its directory entry.
                    File dirs = new File(filePath.getParent());
                    dirs.mkdirs();
                    FileOutputStream fos = new FileOutputStream(filePath);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, 20971520);
                    int read = 0;
                    while ((read = bufferedInputStream.read(buffer, 0, 20971520)) != -1) {
                        bos.write(buffer, 0, read);
                    }
                    bos.flush();
                    bos.close();
                    bufferedInputStream.close();
                }
            }

            if (zipentry != null) {
                Log.v("file names", zipentry.getName());
            }

            if (indexEntry != null) {
                Log.v("UnzipFile", "file present");
                setHtmlFile(indexEntry.getName());
            } else {
                setHtmlFile("html file does not exists");
            }
            zipfile.close();
        } catch (IOException ioe) {
            Log.d("UnzipFile", "IOException", ioe);
            Timber.e(ioe);
            setHtmlFile("html file does not exists");
        }
        return totalSize;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // Only the four-argument constructor sets a listener.
        if (listener != null) {
            listener.OnDecompressCompleted();
        }
    }

    private void _dirChecker(String dir) {
        File f = new File(_location + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
