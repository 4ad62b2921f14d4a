/*
 * A static file logger that writes lines to a file in base/log under external storage, named after
 * the stored fileName without its directory or extension. Callers set fileName through getfileName
 * and startTime through getStartTime before the first writeLog, because that call opens the file
 * lazily and writes a header containing startTime. All methods share the static writer and file,
 * and shutdown closes the writer.
 */
package com.renvovia.plugins.fileReader;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;

/**
 * Log Class.
 */
public class LogUtil {
    static File logfile;
    static PrintWriter outFile;
    static int startTime;
    static String fileName;

    /**
     * Creates the log directory and opens the file with a FileWriter that is not in append mode,
     * so an existing log is overwritten. If storage is not writable, outFile stays null.
     */
    private static void initialize() {

        try {
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {
                Calendar cal = Calendar.getInstance();
                int jday = cal.get(Calendar.DAY_OF_YEAR);
                int jhour = cal.get(Calendar.HOUR_OF_DAY);
                int jminute = cal.get(Calendar.MINUTE);
                int jsecond = cal.get(Calendar.SECOND);
                // "hh" is the 12-hour clock, so the header time carries no AM/PM marker.
                CharSequence formattedTime = DateFormat.format("hh:mm:ss ", new Date().getTime());
                String baseName = removeExtension(fileName);
                File filePathLog = new File(sd + "/base/log/");
                filePathLog.mkdirs();
                logfile = new File(filePathLog, baseName + ".log");
                FileWriter fw = new FileWriter(logfile);
                outFile = new PrintWriter(fw);
                outFile.write("<root>" + "\n");
                outFile.write("<start>" + startTime + "," + formattedTime.toString().trim() + "</start>" + "\n");
            }
        } catch (IOException e) {
            Log.e("LogToSD", "Could not write to file: " + e.getMessage());
        }

    }

    /**
     * Strips the directory, then the last extension only. For example, "/x/run.tar.gz" becomes
     * "run.tar", and "notes" is returned unchanged.
     */
    public static String removeExtension(String filePath) {
        int lastFS = filePath.lastIndexOf(System.getProperty("file.separator"));
        if (lastFS != -1) {
            filePath = filePath.substring(lastFS + 1);
        }
        int lastIndex = filePath.lastIndexOf(".");
        if (lastIndex == -1) {
            return filePath;
        }
        return filePath.substring(0, lastIndex);
    }

    /**
     * This stores the name rather than only reading it, and the stored value decides the log
     * file's name on the next initialize.
     */
    public static String getfileName(String FileName) {
        fileName = FileName;
        return fileName;
    }

    public static int getStartTime(int time) {
        startTime = time;
        return startTime;
    }

    public static void writeLog(String type, String msgLog) {
        if (outFile == null)
            initialize();
        // This second check catches the case where initialize could not open the file.
        if (outFile == null)
            return; // the log file cannot be written
        // If the log file was removed while open, it is recreated with a fresh header.
        if (!logfile.exists())
            initialize();


        Calendar cal = Calendar.getInstance();
        int jminute = cal.get(Calendar.MINUTE);
        int jsecond = cal.get(Calendar.SECOND);
        int msecond = cal.get(Calendar.MILLISECOND);

        // type is used as a raw prefix with no separator. Flushing after every line keeps the file
        // current if the process ends without shutdown.
        outFile.write(type + msgLog + "\n");
        outFile.flush();
        Log.v("LogToSD", type.trim() + msgLog.trim());
    }

    public static void shutdown() {
        if (outFile != null)
            outFile.close();
    }
}
