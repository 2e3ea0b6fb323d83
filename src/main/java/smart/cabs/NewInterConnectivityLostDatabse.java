/*
 * Keeps action records (charge, direction, speed, accuracy, time and ids) in a local SQLite table
 * and tracks their sync state. New rows come in through insert. getActionPerformedDataBulk returns
 * the rows still pending as comma-joined strings, with a parallel list of their SGUIDs.
 * SetBulkSGUID stamps a batch with one server id, and UpdatedrvBulkStatus or
 * updateviolationsstatus then set the status of that batch or of a single row. A row counts as
 * pending only while its SyncStatus is "NA" and its ServerSGUID is the empty string, so stamping a
 * batch already drops it from later pending reads.
 */
package smart.cabs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NewInterConnectivityLostDatabse extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ViolationDatabase";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "InternetLost";
    /**
     * The column order in onCreate fixes the cursor indices used by getActionPerformedDataBulk:
     * COL1 is index 0 and COL7 (SGUID) is index 6, so reordering columns changes what each
     * position in the returned strings means.
     */
    private static final String COL1 = "ActionPerformed";
    private static final String COL2 = "Charge";
    private static final String COL3 = "Dir";
    private static final String COL4 = "Speed";
    private static final String COL5 = "Acc";
    private static final String COL6 = "Time";
    private static final String COL7 = "SGUID";
    private static final String COL8 = "ServerSGUID";
    /**
     * The pending query matches only rows whose SyncStatus is exactly "NA".
     */
    private static final String COL9 = "SyncStatus";
    private static final String COL10 = "RID";
    private static final String COL11 = "OID";
    private static final String COL12 = "IMEI";
    public static final String DATABASE_PATH = "/sdcard";


    public NewInterConnectivityLostDatabse(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All twelve columns are TEXT with no key or constraint, so a repeated SGUID is stored as
        // a separate row, and later updates by SGUID touch every such row.
        String createTable = "CREATE TABLE " + TABLE_NAME + " (" + COL1 + " Text, " + COL2 + " TEXT , " + COL3 + " TEXT, "
                + COL4 + " TEXT , " + COL5 + " TEXT, " + COL6 + " TEXT, " + COL7 + " TEXT, " + COL8 + " TEXT, " + COL9 + " TEXT, " + COL10 + " TEXT," + COL11 + " TEXT," + COL12 + " TEXT)";
        db.execSQL(createTable);
        if (!db.isOpen()) {
            SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        }
    }

    /**
     * Stores one row with each column as given, then re-reads the pending set only to log it; the
     * new row appears in that log only if its SyncStatus is "NA" and its ServerSGUID is the empty
     * string.
     */
    public void insert(String ActionPerformed, String Charge, String Dir, String Speed, String Acc, String Time, String SGUID, String ServerSGUID, String SyncStatus, String Unused, String RID, String OID, String IMEI) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put(COL1, ActionPerformed);
            contentValues.put(COL2, Charge);
            contentValues.put(COL3, Dir);
            contentValues.put(COL4, Speed);
            contentValues.put(COL5, Acc);
            contentValues.put(COL6, Time);
            contentValues.put(COL7, SGUID);
            contentValues.put(COL8, ServerSGUID);
            contentValues.put(COL9, SyncStatus);
            contentValues.put(COL10, RID);
            contentValues.put(COL11, OID);
            contentValues.put(COL12, IMEI);
            db.insert(TABLE_NAME, null, contentValues);
            Log.d("PrintActions", "============================================While Insertion==============================");
            // The read runs after the insert, so the logged pending list already holds the new row
            // when it qualifies.
            Object[] obj = getActionPerformedDataBulk();
            Log.d("PrintActions", obj.toString());
            Log.d("PrintActions", ((List<String>) obj[0]).toString());
            Log.d("PrintActions", ((List<String>) obj[1]).toString());
            db.close();
        } catch (Exception e) {
            e.toString();
            db.close();
        }

    }

    /**
     * Assigns one server id to each row whose SGUID is in the list, one UPDATE per entry. For the
     * list [a, b] and server id S, both rows get ServerSGUID S and drop out of the pending read.
     * An empty list changes nothing. The updates run outside a transaction, so an error partway
     * leaves the earlier ones applied.
     */
    public void SetBulkSGUID(String ServerSGUID, List<String> SGUID) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            for (int i = 0; i < SGUID.size(); i++) {
                String Query = "UPDATE " + TABLE_NAME + " SET " + COL8 + " = ? WHERE " + COL7 + " = ?";
                db.execSQL(Query, new Object[]{ServerSGUID, SGUID.get(i)});

            }
            db.close();
        } catch (Exception e) {
            e.toString();
            db.close();
        }
    }

    /**
     * Returns a two-element array. Index 0 is a List with one string per pending row, all twelve
     * columns joined by commas and ending with "|". Index 1 is a List of the same rows' SGUIDs in
     * the same order. On an exception, both lists are returned as filled so far, possibly empty.
     */
    public Object[] getActionPerformedDataBulk() {
        List<String> APD = new ArrayList<String>();
        List<String> SGUIDs = new ArrayList<String>();
        Object[] ReturnData = new Object[2];
        try {
            String Query = "";
            SQLiteDatabase db = this.getReadableDatabase();
            // In SQL, a NULL ServerSGUID does not equal '', so rows holding NULL there never
            // match.
            Query = " SELECT * FROM " + TABLE_NAME + " WHERE "
                    + COL9 + " = '" + "NA" + "' AND " + COL8 + " = '" + "" + "' ";
            Cursor cursor = db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                do {
                    // The record is built from indices 0 to 11 in table order; a NULL column
                    // appears as the text "null" because string concatenation turns null into that
                    // word.
                    APD.add(cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2) + "," + cursor.getString(3) + "," + cursor.getString(4) + "," + cursor.getString(5) + "," + cursor.getString(6) + "," + cursor.getString(7) + "," + cursor.getString(8) + "," + cursor.getString(9) + "," + cursor.getString(10) + "," + cursor.getString(11) + "|");
                    // Index 6 is the SGUID column, kept apart so a caller can pass the batch to
                    // SetBulkSGUID.
                    SGUIDs.add(cursor.getString(6));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.toString();
        }
        ReturnData[0] = APD;
        ReturnData[1] = SGUIDs;
        return ReturnData;
    }

    /**
     * Removes every row whatever its sync state.
     */
    public void deletedata() {
        try {
            SQLiteDatabase db;
            db = this.getReadableDatabase();
            String query = "DELETE FROM " + TABLE_NAME;
            db.execSQL(query);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }

    /**
     * Sets the status of the row with this SGUID and also copies that SGUID into ServerSGUID. For
     * a non-empty SGUID, the row then stops counting as pending, even when Status is "NA".
     */
    public void updateviolationsstatus(String SGUID, String Status) {
        String Query;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Query = "UPDATE " + TABLE_NAME + " SET " + COL9 + " = ? , " + COL8 + " = ? WHERE "
                    + COL7 + " = ? ";
            // Argument order follows the placeholders: Status for SyncStatus, then SGUID for
            // ServerSGUID, then SGUID again for the WHERE.
            db.execSQL(Query, new Object[]{Status, SGUID, SGUID});

            Log.d("PrintActions", "=======================================After Updateing Single Status======================");
            Object[] obj = getActionPerformedDataBulk();
            Log.d("PrintActions", obj.toString());
            Log.d("PrintActions", ((List<String>) obj[0]).toString());
            Log.d("PrintActions", ((List<String>) obj[1]).toString());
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
     * Sets SyncStatus on every row that SetBulkSGUID stamped with this server id; with no such
     * rows nothing changes. The pending set is logged afterwards.
     */
    public void UpdatedrvBulkStatus(String ServerSGUID, String Status) {
        String Query;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Query = "UPDATE " + TABLE_NAME + " SET " + COL9 + " = ?  WHERE " + COL8 + " = ? ";
            db.execSQL(Query, new Object[]{Status, ServerSGUID});
            Log.d("PrintActions", "=======================================After Updateing Bulk Status======================");

            Object[] obj = getActionPerformedDataBulk();
            Log.d("PrintActions", obj.toString());
            Log.d("PrintActions", ((List<String>) obj[0]).toString());
            Log.d("PrintActions", ((List<String>) obj[1]).toString());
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
