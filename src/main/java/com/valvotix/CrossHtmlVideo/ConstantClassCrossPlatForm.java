/*
 * Wraps SQLite access to five tables (session logs, paired devices, GPS rows, silent notification
 * payloads and per-document annotations) behind insert, query, update and delete methods. Every
 * data method calls open() to get a writable database from its DatabaseHelperCross, runs one
 * statement, then calls close() before returning, so no connection is held between calls. Writes
 * build a ContentValues keyed by the helper's column constants. Reads run parameterized queries
 * and move the returned cursor to its first row.
 */
package com.valvotix.CrossHtmlVideo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class ConstantClassCrossPlatForm {
    private SQLiteDatabase database;
    private DatabaseHelperCross dbHelper;
    private Context context;


    /**
     * Only builds the helper; the database file is created or upgraded on the first open(), not
     * here.
     */
    public ConstantClassCrossPlatForm(Context context) {

        this.context = context;
        dbHelper = new DatabaseHelperCross(context);
    }

    public void open()
    {
        database = dbHelper.getWritableDatabase();

    }

    /**
     * Throws NullPointerException if no open() has run yet, because database is still null.
     */
    public void close()
    {
        database.close();
    }


    //---------------Session logs-----------------------------------
    public void SessionDetailsInsert(String msgID,
                                      String msg) {

        System.out.println("before open db");
        open();
        System.out.println("after open db");


        ContentValues Values = new ContentValues();

        Values.put(DatabaseHelperCross.CONTENT_ID, msgID);
        Values.put(DatabaseHelperCross.LOGS, msg);
        // The timestamp comes from the device clock in local time, replacing the column's
        // CURRENT_TIMESTAMP default, which SQLite fills in UTC.
        Values.put(DatabaseHelperCross.UPDATED_TIME, getDateTime());

        // insert returns the new row id, or -1 if the insert fails; the value is only logged,
        // because the method returns nothing.
        long inserted = database.insert(DatabaseHelperCross.SESS_LOGS, null, Values);
        System.out.print("inserting done....."+inserted);

        Log.e("Insertion", "One Row Inserted"+inserted);

        close();

    }

    //-------------------- Fetching Session Log Details ----------------
    public Cursor getSessionLogsDetails(String msgID) {

        open();

        String query = "SELECT * FROM  " + DatabaseHelperCross.SESS_LOGS + "  WHERE " + DatabaseHelperCross.CONTENT_ID + "=?";

        // The id is bound as a ? argument rather than concatenated into the SQL. String.valueOf
        // turns a null msgID into the text "null", so the query then matches rows whose content_id
        // is that literal string.
        Cursor c = database.rawQuery(query, new String[]{String.valueOf(msgID)});

        // moveToFirst returns false and leaves no current row when nothing matched, so callers
        // need getCount before reading columns.
        c.moveToFirst();
        close();

        return c;

    }
    public void DeleteSessionTable(String Id)
    {

        open();

        long counter = database.delete(DatabaseHelperCross.SESS_LOGS, DatabaseHelperCross.COULMN_ID+" = ? ",new String[]{Id});

        System.out.println("deleting..."+ counter);

        close();

    }

    /**
     * The pattern gives zero-padded, 24-hour year-month-day hour:minute:second text, which sorts
     * chronologically as a plain string. A new formatter is built on each call, so no
     * SimpleDateFormat instance is shared.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    //--------------------------------Paired devices------------------------
    public void insertDeviceData(String device_name,String device_type,String status) {
        Timber.d("insertDeviceData of Paired Device Ble");
        System.out.println("before open db");
        open();
        System.out.println("after open db");


        ContentValues Values = new ContentValues();

        Values.put(DatabaseHelperCross.Device_Name, device_name);
        Values.put(DatabaseHelperCross.Device_Type, device_type);
        Values.put(DatabaseHelperCross.STATUS, status);
        // CREATED_AT and UPDATED_AT come from two separate getDateTime calls, so they can differ
        // by one second when the clock ticks between them.
        Values.put(DatabaseHelperCross.CREATED_AT, getDateTime());
        Values.put(DatabaseHelperCross.UPDATED_AT, getDateTime());

        long id = database.insert(DatabaseHelperCross.PAIRED_DEVICES_TABLENAME, null, Values);

        Log.e("Insertion Device", "Id: " + id);

        close();
    }

    public void deleteDevicesList()
    {
        open();
        // A null where clause deletes every row; delete then returns how many rows were removed.
        long row_affected = database.delete(DatabaseHelperCross.PAIRED_DEVICES_TABLENAME,null,null);
        Timber.d("Deleted Paired devices: " + row_affected);
        close();
    }

    public Cursor getDevicesList(){
        open();
        String query = "SELECT * FROM  " + DatabaseHelperCross.PAIRED_DEVICES_TABLENAME ;
        Cursor c = database.rawQuery(query, null);
        c.moveToFirst();
        close();

        return c;

    }

    /**
     * Matches the argument against the device_name column; the result is true when at least one
     * row holds exactly that value.
     */
    public boolean checkDeviceListAlreadyExist(String macAddress) {
        boolean isMacAddressExist;

        open();
        String query = "SELECT * FROM  " + DatabaseHelperCross.PAIRED_DEVICES_TABLENAME + "  WHERE " + DatabaseHelperCross.Device_Name + "=?";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(macAddress)});
        isMacAddressExist = cursor.getCount() > 0;
        close();

        return isMacAddressExist;
    }

    //----------------This is used for Storing GPS Details-----------------------------------
    public Cursor getGPSDetails(String userId,String serverId) {

        open();
        // Both ids must match, so rows saved for the same user under a different serverId are not
        // returned.
        String selectString = DatabaseHelperCross.USER_ID + " = ? and " +
                DatabaseHelperCross.SERVER_ID + " = ? ";

        // Arguments are distinct=false, all columns, the selection and its bound values, then no
        // grouping, having, ordering or limit, so row order is SQLite's default.
        Cursor c = database.query(false, DatabaseHelperCross.TABLE_GPS, null, selectString,new String[]{userId, serverId},
                null ,null,null,null );
        c.moveToFirst();
        Log.e("counter....",":"+c.getCount());
        close();
        return c;

    }

    public void DeleteRowGPS(String gpsId) {

        open();

        long gpsCounter = database.delete(DatabaseHelperCross.TABLE_GPS, DatabaseHelperCross.COULMN_ID + " = ? ", new String[]{gpsId});

        System.out.println("deleting..." + gpsCounter);

        close();

    }

    /**
     * Every value, coordinates included, is stored as the text passed in. Unlike session logs, the
     * timestamp here is supplied by the caller rather than read from the clock.
     */
    public void gpsDetailsInsert( String lattiude, String longitude, String altitude, String dateTime,String userId,String serverId,String dataMode) {

        System.out.println("before open db");
        open();
        System.out.println("after open db");

        ContentValues Values = new ContentValues();

        Values.put(DatabaseHelperCross.USER_ID, userId);
        Values.put(DatabaseHelperCross.LATTIUDE, lattiude);
        Values.put(DatabaseHelperCross.LONGITUDE, longitude);
        Values.put(DatabaseHelperCross.ALTITUDE, altitude);
        Values.put(DatabaseHelperCross.DATE_TIME, dateTime);
        Values.put(DatabaseHelperCross.SERVER_ID, serverId);
        Values.put(DatabaseHelperCross.DATA_MODE, dataMode);

        long inserted = database.insert(DatabaseHelperCross.TABLE_GPS, null, Values);
        System.out.print("inserting done....." + inserted);

        Log.e("Insertion", "One Row Inserted"+inserted);

        close();
    }

    //---------------Silent notification data--------
    public Cursor getSilentNotificationData() {
        open();

        // With no selection, every stored notification row is returned.
        Cursor c = database.query(false, DatabaseHelperCross.TABLE_SILENT_NOTIFICATION, null, null, null ,null, null,null, null );
        c.moveToFirst();
        Log.e("counter....",":"+c.getCount());
        close();
        return c;
    }

    public void deleteSilentNotificationData(String gpsId) {

        open();

        // Deletes one row by its autoincrement _id, so the caller passes an id read from a fetched
        // row, not the payload text.
        long gpsCounter = database.delete(DatabaseHelperCross.TABLE_SILENT_NOTIFICATION, DatabaseHelperCross.NOTIFICATION_COULMN_ID + " = ? ", new String[]{gpsId});

        System.out.println("deleting..." + gpsCounter);

        close();
    }

    public void insertSilentNotificationData(String silentNotificationData){
        System.out.println("before open db");
        open();
        System.out.println("after open db");

        ContentValues Values = new ContentValues();

        Values.put(DatabaseHelperCross.NOTIFICATION_SILENT_DATA, silentNotificationData);
        long inserted = database.insert(DatabaseHelperCross.TABLE_SILENT_NOTIFICATION, null, Values);
        System.out.print("inserting done....." + inserted);

        Log.e("Insertion", "One Row Inserted"+inserted);

        close();
    }

    //----------------This is used for Storing Annotation Data of each document---------------------------
    public Cursor getAnnotationData(String docId) {

        open();
        String selectString = DatabaseHelperCross.ANNOTATION_COLUMN_DOC_ID + " = ? ";

        Cursor c = database.query(false, DatabaseHelperCross.TABLE_ANNOTATION, null, selectString,new String[]{docId}, null ,null,null,null );
        c.moveToFirst();
        Timber.e(":" + c.getCount());
        close();
        return c;

    }

    /**
     * Removes every annotation row for the document. delete reports a row count, so a document
     * with no rows yields 0 and the method still returns true.
     */
    public boolean deleteAnnotationData(String docId) {

        open();
        long result = database.delete(DatabaseHelperCross.TABLE_ANNOTATION, DatabaseHelperCross.ANNOTATION_COLUMN_DOC_ID +" = ? ", new String[]{docId});
        Timber.d("deleting..." + result);
        close();

        return result != -1;
    }

    /**
     * Inserts unconditionally, so calling it twice for one docId leaves two rows, and
     * getAnnotationData then returns both.
     */
    public void insertAnnotationData(String docId, String annotationData) {
        System.out.println("before open db");
        open();
        System.out.println("after open db");

        ContentValues Values = new ContentValues();

        Values.put(DatabaseHelperCross.ANNOTATION_COLUMN_DOC_ID, docId);
        Values.put(DatabaseHelperCross.ANNOTATION_COLUMN_ANNOTATION_DATA, annotationData);
        long result = database.insert(DatabaseHelperCross.TABLE_ANNOTATION, null, Values);
        Timber.d("annotation inserting done....." + result);

        close();
    }

    /**
     * update changes only existing rows whose doc_id matches. With none it affects 0 rows and
     * inserts nothing, so insertAnnotationData must already have run for that document.
     */
    public void updateAnnotationData(String docId, String annotationData) {
        System.out.println("before open db");
        open();
        System.out.println("after open db");

        ContentValues Values = new ContentValues();

        Values.put(DatabaseHelperCross.ANNOTATION_COLUMN_DOC_ID, docId);
        Values.put(DatabaseHelperCross.ANNOTATION_COLUMN_ANNOTATION_DATA, annotationData);
        long result = database.update(DatabaseHelperCross.TABLE_ANNOTATION, Values,DatabaseHelperCross.ANNOTATION_COLUMN_DOC_ID +" = ?",new String[]{docId});
        Timber.d("updating done....." + result);
        close();
    }
}
