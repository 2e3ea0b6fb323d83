/*
 * Stores one row per wait of a journey in a single SQLite table. A row is first inserted with all
 * its columns. updateWaitendtime then completes it by matching the row on its start GUID, and the
 * start and end status flags are set separately by matching on the start or end GUID.
 * getTotalJourneyWaitTime reads back the TotalTime value of every wait for one OID and RID pair.
 * Each method opens the writable database and closes it itself, both on success and in its catch
 * blocks, so callers hold no connection between calls.
 */
package smart.cabs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The version stays at 1 and onUpgrade is empty, so a change to the CREATE statement in onCreate
 * reaches only a database that does not exist yet.
 */
public class WaitDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "WaitDatabase.db";
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_PATH = "/sdcard";
    private static final String TABLE_NAME = "WaitTable";
    private static final String COL1 = "SerialNo";
    private static final String COL2 = "OID";
    private static final String COL3 = "RID";
    private static final String COL4 = "CRD";
    private static final String COL5 = "Wstart";
    private static final String COL6 = "Wend";
    private static final String COL7 = "TotalTime";
    private static final String COL8 = "wStartStatus";
    private static final String COL9 = "wEndStatus";
    private static final String COL10 = "wStartSGUID";
    private static final String COL11 = "wEndSGUID";
    private static final String COL12 = "IMEI";
    public WaitDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SerialNo is the only typed column; every other value, times and totals included, is
        // stored as TEXT and comes back as a string.
        String createTable = "CREATE TABLE " + TABLE_NAME + " (SerialNo INTEGER PRIMARY KEY AUTOINCREMENT, OID TEXT , RID TEXT, CRD TEXT , Wstart TEXT, Wend TEXT, " +
                "TotalTime TEXT, wStartStatus TEXT, wEndStatus TEXT, wStartSGUID TEXT,wEndSGUID TEXT,IMEI TEXT)";
        db.execSQL(createTable);

        if (!db.isOpen()) {
            SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        }
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Each argument goes into the column of the same name. SerialNo is left out so AUTOINCREMENT
     * assigns it. Nothing here checks that wStartSGUID is unique, so later updates touch every row
     * sharing a start GUID.
     */
    public void insert(String OID, String RID, String CRD, String Wstart, String Wend, String TotalTime
                        , String wStartStatus, String wEndStatus, String wStartSGUID, String wEndSGUID, String IMEI) {
        List<Integer> options = new ArrayList<Integer>();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COL2, OID);
            contentValues.put(COL3, RID);
            contentValues.put(COL4, CRD);
            contentValues.put(COL5, Wstart);
            contentValues.put(COL6, Wend);
            contentValues.put(COL7, TotalTime);
            contentValues.put(COL8, wStartStatus);
            contentValues.put(COL9, wEndStatus);
            contentValues.put(COL10, wStartSGUID);
            contentValues.put(COL11, wEndSGUID);
            contentValues.put(COL12, IMEI);
            db.insert(TABLE_NAME, null, contentValues);
            db.close();
        } catch (Exception e) {
            e.toString();
            db.close();
        }
    }

    /**
     * Completes a wait: each row whose wStartSGUID equals the given start GUID receives its end
     * time, end GUID and total. The end GUID written here is what updatewaitENDStatus matches on.
     * If no row matches, the statement just changes nothing.
     */
    public void updateWaitendtime(String WaitendTime,String wEndSGUID,String TotalWaittime,String wStartSGUID)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The bound values follow the SET order and then the WHERE: end time, end GUID, total,
            // start GUID. The Object array below must keep that order.
            String query = "UPDATE " + TABLE_NAME + " SET " + COL6 + " = ? , " + COL11 + " = ? , " + COL7
                    + " = ?  WHERE " + COL10 + " = ?";
            System.out.println("Wait End Print :5 Query : " + query);
            db.execSQL(query, new Object[]{WaitendTime, wEndSGUID, TotalWaittime, wStartSGUID});
            db.close();

        } catch (SQLiteException e) {
            e.toString();
            db.close();
        } catch (Exception e) {
            e.toString();
            db.close();
        }
    }

    /**
     * Returns the TotalTime text of every wait row for the OID and RID pair, in the order SQLite
     * returns them. An empty list means either no waits or a caught failure.
     */
    public List<String> getTotalJourneyWaitTime(String RID, String OID)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        List<String> TotalTiming= new ArrayList<String>();
    try {
        String query = "SELECT " + COL7 + " FROM " + TABLE_NAME + " WHERE " + COL2 + " = ? AND " + COL3 + " = ?";
        // OID is bound first and RID second, matching COL2 and COL3 in the WHERE, even though the
        // method receives RID first.
        Cursor cur = db.rawQuery(query, new String[]{OID, RID});
        // moveToFirst returns false when there are no rows, so the loop body never runs and the
        // list stays empty.
        if (cur.moveToFirst()) {
            do {

                // A row inserted with a null TotalTime is added as null.
                TotalTiming.add(cur.getString(0));

            } while (cur.moveToNext());
        }
        cur.close();


        db.execSQL(query, new Object[]{OID, RID});
        db.close();
    } catch (SQLiteException e) {
        e.toString();
        db.close();
    } catch (Exception e) {
        e.toString();
        db.close();
    }
    return TotalTiming;
}

    /**
     * Sets wStartStatus on rows matched by start GUID; the GUID is present from the insert onward.
     */
    public void updatewaitStartStatus(String wStartSGUID, String wStartStatus)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String query = "UPDATE "+ TABLE_NAME +" SET " + COL8 + " = ?  WHERE " + COL10 + " = ? ";
            db.execSQL(query, new Object[]{wStartStatus, wStartSGUID});
            db.close();
        } catch (SQLiteException e) {
            e.toString();
            db.close();
        } catch (Exception e) {
            e.toString();
            db.close();
        }
    }

    /**
     * Sets wEndStatus on rows matched by wEndSGUID. Until the insert or updateWaitendtime has
     * written that GUID, no row matches and nothing changes.
     */
    public void updatewaitENDStatus(String wEndSGUID, String wEndStatus)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String query = "UPDATE "+ TABLE_NAME +" SET " + COL9 + " = ?  WHERE " + COL11 + " = ? ";

            db.execSQL(query, new Object[]{wEndStatus, wEndSGUID});
            db.close();
        } catch (SQLiteException e) {
            e.toString();
            db.close();
        } catch (Exception e) {
            e.toString();
            db.close();
        }
    }

}
