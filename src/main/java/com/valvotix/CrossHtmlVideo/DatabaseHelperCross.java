/*
 * Defines the schema of a local SQLite database named E12MobileDatabaseBle at version 3, plus the
 * table and column name constants that ConstantClassCrossPlatForm uses to build its statements.
 * onCreate runs the five CREATE TABLE strings when the database file is first opened. onUpgrade
 * rebuilds only the GPS table. getData runs an arbitrary SQL string and returns its rows together
 * with a status cursor.
 */
package com.valvotix.CrossHtmlVideo;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * SQLite helper for the GPS, session log, paired device, silent notification and annotation tables
 */

public class DatabaseHelperCross extends SQLiteOpenHelper {

/**
 * These instance fields can use constants declared further down because static final String
 * constants are compile-time values inlined before any instance exists. This statement has no IF
 * NOT EXISTS, so it runs only on a fresh file or after onUpgrade has dropped the table.
 */
private String GPS_CREATION = "Create table "+TABLE_GPS + " ( " +
        COULMN_ID + " integer primary key autoincrement ," +
        USER_ID + " text ," +
        SERVER_ID + " text ," +
        LATTIUDE + " text ," +
        LONGITUDE + " text ," +
        ALTITUDE + " text ," +
        DATE_TIME + " text ," +
        DATA_MODE + " text);";

    /**
     * SQLite does not enforce declared varchar lengths, so device_name still holds text of any
     * length despite varchar(0).
     */
    private String QUERY_PAIRED_DEVICES = "CREATE TABLE IF NOT EXISTS " + PAIRED_DEVICES_TABLENAME +
            "(" +
            ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"+
            Device_Name+" varchar(0)," +
            Device_Type +" varchar(255)," +
            STATUS +" varchar(255)," +
            CREATED_AT + " DATETIME," +
            UPDATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP);";

    private String TABLE_SESS = "CREATE TABLE IF NOT EXISTS " + SESS_LOGS +
            "(" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            CONTENT_ID + " Text," +
            LOGS + " Text," +
            UPDATED_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP);";

    private String SILENT_NOTIFICATION_CREATION = "CREATE TABLE IF NOT EXISTS " + TABLE_SILENT_NOTIFICATION +
            " ( " +
            NOTIFICATION_COULMN_ID + " integer primary key autoincrement ," +
            NOTIFICATION_SILENT_DATA + " text);";

    private String CREATE_TABLE_ANNOTATION_DATA = "CREATE TABLE IF NOT EXISTS " + TABLE_ANNOTATION +
            " ( " +
            ANNOTATION_COLUMN_ID + " integer primary key autoincrement ," +
            ANNOTATION_COLUMN_DOC_ID + " text ," +
            ANNOTATION_COLUMN_ANNOTATION_DATA + " text);";

    /**
     * Three names for the same _id column. The GPS, notification and annotation tables use it,
     * while paired devices and session logs key on id.
     */
    public static final String COULMN_ID = "_id";
    public static final String NOTIFICATION_COULMN_ID = "_id";
    public static final String ANNOTATION_COLUMN_ID = "_id";

    public static final String ID = "id";

    public static final String CONTENT_ID = "content_id";
    public static final String LOGS = "logs";
    public static final String UPDATED_TIME = "updated_time";
    public static final String TABLE_ANNOTATION = "annotation_data";
    public static final String ANNOTATION_COLUMN_DOC_ID = "doc_id";
    public static final String ANNOTATION_COLUMN_ANNOTATION_DATA = "annotation_data";


    public static final String SESS_LOGS = "sess_logs";
    public static final String PAIRED_DEVICES_TABLENAME = "paired_devices";
    public static final String Device_Name = "device_name";
    public static final String Device_Type = "device_type";
    public static final String id = "id";
    public static final String STATUS = "status";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String TABLE_GPS = "gps_details";
    public static final String USER_ID = "userId";
    public static final String SERVER_ID = "serverId";
    public static final String LATTIUDE = "lattiude";
    public static final String LONGITUDE = "longitude";
    public static final String ALTITUDE = "altitude";
    public static final String DATE_TIME = "date_time";
    public static final String DATA_MODE = "data_mode";
    public static final String TABLE_SILENT_NOTIFICATION = "silent_notification_data";
    public static final String NOTIFICATION_SILENT_DATA = "silent_data";

    public DatabaseHelperCross(Context context) {
        // Raising the version above 3 makes the next getWritableDatabase call run onUpgrade on
        // existing databases.
        super(context, "E12MobileDatabaseBle", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(GPS_CREATION);
        db.execSQL(TABLE_SESS);
        Log.e("QUERY_PAIRED_DEVICES",":"+QUERY_PAIRED_DEVICES);
        db.execSQL(QUERY_PAIRED_DEVICES);
        db.execSQL(SILENT_NOTIFICATION_CREATION);
        db.execSQL(CREATE_TABLE_ANNOTATION_DATA);
        System.out.println("creating...db");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only gps_details is dropped, so its rows are lost on upgrade. The other tables keep
        // their rows because their CREATE statements use IF NOT EXISTS and onCreate then skips
        // them.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_GPS);

        onCreate(db);
    }


    /**
     * Returns a two-slot list. Slot 0 holds the result cursor, or null when the query yields no
     * rows; slot 1 holds a one-column message cursor. For example, SELECT * FROM gps_details on an
     * empty table yields [null, cursor with the row Success].
     */
    public ArrayList<Cursor> getData(String Query){
        //get writable database
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        String[] columns = new String[] { "message" };
        //an array list of cursor to save two cursors one has results from the query
        //other cursor stores error message if any errors are triggered
        ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
        // Gets exactly one row before the method returns: either Success or the exception's
        // message.
        MatrixCursor Cursor2= new MatrixCursor(columns);
        alc.add(null);
        alc.add(null);


        try{
            String maxQuery = Query ;
            //execute the query results will be save in Cursor c
            Cursor c = sqlDB.rawQuery(maxQuery, null);


            //add value to cursor2
            Cursor2.addRow(new Object[] { "Success" });

            // Reached only after rawQuery has returned, so a failing query never gets the Success
            // row.
            alc.set(1,Cursor2);
            if (null != c && c.getCount() > 0) {


                alc.set(0,c);
                c.moveToFirst();

                return alc ;
            }
            return alc;
        } catch(SQLException sqlEx){
            Log.d("printing exception", sqlEx.getMessage());
            //if any exceptions are triggered save the error message to cursor an return the arraylist
            Cursor2.addRow(new Object[] { ""+sqlEx.getMessage() });
            alc.set(1,Cursor2);
            return alc;
        } catch(Exception ex){

            Log.d("printing exception", ex.getMessage());

            //if any exceptions are triggered save the error message to cursor an return the arraylist
            Cursor2.addRow(new Object[] { ""+ex.getMessage() });
            alc.set(1,Cursor2);
            return alc;
        }


    }
}
