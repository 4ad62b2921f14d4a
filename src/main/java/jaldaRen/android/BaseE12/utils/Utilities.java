/*
 * Media-progress helpers convert between millisecond positions, clock-style text and 0 to 100
 * progress values, working in whole seconds. The remaining members check whether the GPS provider
 * is on and append timestamped lines to a per-day log file on external storage. No state is kept
 * between calls.
 */
package jaldaRen.android.BaseE12.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

import timber.log.Timber;

public class Utilities {
    /**
     * Function to convert milliseconds time to
     * Timer Format
     * Hours:Minutes:Seconds
     */
    public String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String minutesString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        // The cast covers only the remainder, which fits an int because it is under one hour;
        // dividing by 60,000 gives the minutes within the hour.
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to minutes and seconds if they are one digit
        if(minutes < 10){
            minutesString = "0" + minutes;
        }else{
            minutesString = "" + minutes;}

        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        // For 3,725,000 ms this gives hours 1, minutes 2 and seconds 5, so "1:02:05"; for 65,000
        // ms the hour part is left out, giving "01:05".
        finalTimerString = finalTimerString + minutesString + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }



    /**
     * Function to get Progress percentage
     * @param currentDuration
     * @param totalDuration
     * */
    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;

        // Both durations are cut to whole seconds first, so for 30,500 of 120,999 ms the ratio is
        // 30/120, giving 25.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     * @param progress -
     * @param totalDuration
     * returns current duration in milliseconds
     * */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // Reassigns the parameter to whole seconds; progress 25 of 125,400 ms gives 125 s, and
        // 31.25 is truncated to 31, returned as 31,000 ms.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    public boolean checkGPSStatus(Context context){
        LocationManager locationManager = (LocationManager)context.getSystemService( Context.LOCATION_SERVICE );
        // True only when the GPS provider is enabled in settings; this says nothing about whether
        // a location fix is available.
        return locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }

    /**
     * Log Loction Data to File for Debugging
     *
     * */

    public boolean writeToFile(String logString) {
        String todayDate = getTodayDate();
        // Logs go into a GEO_LOGS folder at the external storage root, one file per day.
        String myDirPath = Environment.getExternalStorageDirectory() + File.separator+"GEO_LOGS"+ File.separator;
        File myDir = new File( myDirPath );
        if(!myDir.exists() ){
            // A directory that cannot be created ends the call before any file is touched.
            if( !myDir.mkdirs() ) {
                return false;
            }
        }else {
            Timber.i( "Log Directory Exist Trying to Dump Logs" );

        }

        try {
            File myFile = new File( myDir, todayDate + ".txt" );
            if( !myFile.exists() )
                myFile.createNewFile();

            // Opened in append mode, so each call adds to that day's file instead of overwriting
            // it.
            FileOutputStream fOut = new FileOutputStream( myFile, true );
            OutputStreamWriter myOutWriter = new OutputStreamWriter( fOut );

            // Each entry starts after a blank line and carries its write time, so entries stay
            // apart and in order within the day's file.
            myOutWriter.append( "\n\n " + "MyWorker: " + logString + "  LOG_TIME: " + getDateTime() );
            // Closing the writer first pushes its buffered text into the file stream.
            myOutWriter.close();

            fOut.flush();
            fOut.close();
            return false;
        }
        catch (IOException e) {
            Timber.e( "Exception Error: File write failed: %s", e.toString() );
            Timber.e(e);
            return false;
        }
    }

    private String getTodayDate(){
        long date = System.currentTimeMillis();
        // Day, month and four-digit year joined by dashes, in the device's default time zone; the
        // English locale keeps the digits ASCII on any device.
        String fullDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(date);
        return fullDate;
    }
    private String getDateTime(){
        long date = System.currentTimeMillis();
        // The same pattern plus 24-hour time to the second, stamped on each log entry.
        String fullDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(date);
        return fullDate;
    }


}
