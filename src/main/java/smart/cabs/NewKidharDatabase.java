/*
 * Buffers location records (position, charge, direction, speed, mode, accuracy, time) in a local
 * SQLite table and tracks their sending both singly and in batches. insert adds a row with both
 * statuses as passed and a retry count of 0. getKidharDataForBulk returns rows whose two statuses
 * are "Pending" and whose retry count is below 5, with their KSGUIDs in a parallel list.
 * SetBulkSGUID stamps those rows with a batch id; UpdateBulkStatus and UpdateRetryCountByBSGUID
 * then act on the whole batch, and UpdateKidharStatus on one row. DeleteData drops rows whose two
 * statuses have both left "Pending", and deleteall drops rows by insertion date.
 */
package smart.cabs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewKidharDatabase extends SQLiteOpenHelper {
    String DATA;
    String imei;
    private static final String DATABASE_NAME = "NewkidharDatabase";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "Kidhar";
    /**
     * The column order in onCreate fixes the cursor indices: LatLng 0 through DTime 6, KSGUID 7,
     * BSGUID 8, KStatus 9, BStatus 10, RTC 11 and InsertionDateTime 12. The read methods pick
     * columns by these numbers.
     */
    private static final String COL1 = "LatLng";
    private static final String COL2 = "Charge";
    private static final String COL3 = "Dir";
    private static final String COL4 = "Speed";
    private static final String COL5 = "Mode";
    private static final String COL6 = "Acc";
    private static final String COL7 = "DTime";
    private static final String COL8 = "KSGUID";
    private static final String COL9 = "BSGUID";
    private static final String COL10 = "KStatus";
    private static final String COL11 = "BStatus";
    /**
     * RTC starts at 0 on insert and rises by one with each UpdateRetryCountByBSGUID call for the
     * row's batch; at 5 the row stops being returned for bulk sending.
     */
    private static final String COL12 = "RTC";

    /**
     * deleteall compares this column as text against a yyyy/MM/dd cutoff, so its age filter only
     * works on values that start with that layout.
     */
    private static final String COL13 = "InsertionDateTime";

    public static final String DATABASE_PATH = "/sdcard";
    SQLiteDatabase msqlitedb;
    StringBuilder builder2 = new StringBuilder();

    SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
    Date date=new Date();
        Calendar calendarAdd=Calendar.getInstance();

    Calendar calendarSub=Calendar.getInstance();
    /**
     * deleteall replaces cc with a fresh Calendar before shifting it, so each call counts back
     * from the current time.
     */
    Calendar cc=Calendar.getInstance();
    String beftime,Aftime;
    public NewKidharDatabase(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase MySqlDb) {
        String createTable = "CREATE TABLE " + TABLE_NAME + " (" + COL1 + " Text, " + COL2 + " TEXT , " + COL3 + " TEXT, "
                + COL4 + " TEXT , " + COL5 + " TEXT, " + COL6 + " TEXT, " + COL7 + " TEXT, " + COL8 + " TEXT, " + COL9 + " TEXT,"
                + COL10 + " TEXT," + COL11 + " TEXT," +COL12 + " INTEGER,"+ COL13 +" TEXT)";
        MySqlDb.execSQL(createTable);
        if (!MySqlDb.isOpen())
        {
            msqlitedb= SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        }else
        {
            msqlitedb =  MySqlDb;
        }
    }

    /**
     * Columns are filled by name, not by argument position: Mode comes before Speed in the
     * parameters but after it in the table. RTC is always set to 0 here, and the pending re-read
     * afterwards has its result discarded.
     */
    public void insert(String LatLng,String Charge,String Dir,String Mode,String Speed,String Acc,String DTime,
                       String KSGUID, String KStatus, String BStatus,String BSGUID,String InsertionDateTime)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COL1, LatLng);
            contentValues.put(COL2, Charge);
            contentValues.put(COL3, Dir);
            contentValues.put(COL4, Speed);
            contentValues.put(COL5, Mode);
            contentValues.put(COL6, Acc);
            contentValues.put(COL7,DTime);
            contentValues.put(COL8, KSGUID);
            contentValues.put(COL9, BSGUID);
            contentValues.put(COL10,KStatus);
            contentValues.put(COL11,BStatus);
            contentValues.put(COL12,0);
            contentValues.put(COL13,InsertionDateTime);

            db.insert(TABLE_NAME,null,contentValues);
            getKidharDataForBulk();
            db.close();
        }
        catch (Exception e){

            e.toString();
            db.close();

        }
    }
    /**
     * Sets KStatus on the rows with this KSGUID; once it differs from "Pending", those rows no
     * longer come back from getKidharDataForBulk.
     */
    public void UpdateKidharStatus(String KSGUID, String Status)
    {
        String Query;
        SQLiteDatabase db = this.getWritableDatabase();

        try
        {
            Query = "UPDATE "+TABLE_NAME+" SET "+ COL10 + " = ?  WHERE " + COL8 + " = ? ";
            db.execSQL(Query, new Object[]{Status, KSGUID});
            db.close();

        }catch (SQLiteException e){

            e.toString();
            db.close();

        }
        catch (Exception e){

            e.toString();
            db.close();

        }
    }
    /**
     * Returns a two-element array: index 0 holds one string per pending row, and index 1 holds the
     * matching KSGUIDs in the same order. A row qualifies only when KStatus and BStatus are both
     * "Pending" and RTC is below 5, so RTC 4 passes and 5 does not. On an exception, both lists
     * are returned as filled so far.
     */
    public Object[] getKidharDataForBulk() {



        List<String> KDB = new ArrayList<String>();
        List<String> KSGUIDs = new ArrayList<String>();
        Object[] ReturnData = new Object[2];
        try {

            String Query = "";
            SQLiteDatabase db = this.getReadableDatabase();
            Query = " SELECT * FROM " + TABLE_NAME + " WHERE "
                    + COL10 + " = '" +"Pending" + "' AND " + COL11 + " = '" + "Pending"+ "'" +" AND "+COL12+" < 5";
            Cursor cursor = db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                do {
                    // The string takes indices 0–6 and 9–12 and leaves out KSGUID (7) and BSGUID
                    // (8). It holds position, charge, direction, speed, mode, accuracy, time, both
                    // statuses, RTC and insertion time, and ends with "|".
                    KDB.add(cursor.getString(0) + "," + cursor.getString(1) + "," +cursor.getString(2)+ "," +cursor.getString(3)+ "," +
                         cursor.getString(4)+ "," +cursor.getString(5)+ "," +cursor.getString(6)+ "," +cursor.getString(9)+ "," +
                            cursor.getString(10)+ "," +cursor.getString(11)+ "," +cursor.getString(12)+"|");


                    // Index 7 is KSGUID, kept apart so a caller can stamp these rows through
                    // SetBulkSGUID.
                    KSGUIDs.add(cursor.getString(7));

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.toString();
        }

        ReturnData[0] = KDB;
        ReturnData[1] = KSGUIDs;
        return ReturnData;
    }
    public void UpdateRetryCountByBSGUID(String BSGUID)
    {
        String Query;
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            // Each row of the batch gets its own count plus one: stored counts 1 and 3 become
            // 2 and 4. With no matching rows, nothing changes.
            Query = "UPDATE " + TABLE_NAME + " SET " + COL12 + " = " + COL12 + " + 1  WHERE " + COL9 + " = ? ";
            db.execSQL(Query, new Object[]{BSGUID});

            db.close();

        } catch (SQLiteException e) {

        e.toString();
            db.close();

        }
        catch (Exception e){

            e.toString();
            db.close();

        }

    }
    /**
     * Returns the RTC of each row in the batch, one entry per row in no guaranteed order; an
     * unknown BSGUID yields an empty list.
     */
    public List<Integer> getRetryCountByBSGUID(String BSGUID) {
        List <Integer> RTC = new ArrayList<Integer>();
        SQLiteDatabase db = this.getReadableDatabase();
        try
        {
            String q = "SELECT " + COL12 + " FROM " + TABLE_NAME + " WHERE " + COL9 +" = ? "  ;
            Cursor cursor = db.rawQuery(q, new String[]{BSGUID});
            if (cursor.moveToFirst()) {
                do {
                    RTC.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e)
        {
            e.toString();
            db.close();
        }
        return RTC;
    }
    /**
     * Stamps each listed KSGUID's row with the batch id, one UPDATE per entry, outside a
     * transaction; an empty list changes nothing.
     */
    public void SetBulkSGUID(String BSGUID , List<String> KSGUID)
    {
        String Query;
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            for(int i=0; i<KSGUID.size(); i++) {
                Query = "UPDATE " + TABLE_NAME + " SET "
                        + COL9 + " = ? WHERE "+ COL8 +" = ?";
                db.execSQL(Query, new Object[]{BSGUID, KSGUID.get(i)});

            }
            db.close();

        } catch (Exception e)
        {
            e.toString();
            db.close();
        }

    }
    /**
     * Sets BStatus on every row of the batch. Any value other than "Pending" removes those rows
     * from getKidharDataForBulk, and once KStatus is also off "Pending", DeleteData can remove
     * them.
     */
    public void UpdateBulkStatus(String BSGUID, String Status)
    {
        String Query;
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            Query = "UPDATE "+TABLE_NAME+" SET "+ COL11 + " = ?  WHERE " + COL9 + " = ? ";
            db.execSQL(Query, new Object[]{Status, BSGUID});
            db.close();

        }catch (SQLiteException e){

            e.toString();
            db.close();

        }
        catch (Exception e){

            e.toString();
            db.close();

        }
    }
    /**
     * Returns every row whatever its status, built from indices 0–6, 9, 10 and 12. Unlike
     * getKidharDataForBulk, it skips RTC. With no try block here, a database error reaches the
     * caller.
     */
    public List<String> getData()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        List<String> l =new ArrayList<>();
        Cursor cursor = db.rawQuery(" SELECT * FROM "+TABLE_NAME,null);
        if (cursor.moveToFirst()) {
        do {
            l.add(cursor.getString(0) + "," + cursor.getString(1) + "," +cursor.getString(2)+ "," +cursor.getString(3)+ "," +
                    cursor.getString(4)+ "," +cursor.getString(5)+ "," +cursor.getString(6)+ "," +cursor.getString(9)+ "," +
                    cursor.getString(10)+ "," +cursor.getString(12)+"|");
        } while (cursor.moveToNext());
    }
        cursor.close();
        db.close();
        return l;

    }
    /**
     * Logs the pending set and the full set, then deletes rows whose KStatus and BStatus both
     * differ from "Pending". A row with KStatus "Done" and BStatus "Pending" stays. Rows with a
     * NULL status also stay, since NULL != 'Pending' is not true in SQL.
     */
    public void DeleteData()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        List<String> KDB= new ArrayList<>();
        try
        {
            Object[] obj = getKidharDataForBulk();
            Log.d("Data ", obj.toString());
            Log.d("Data ", ((List<String>) obj[0]).toString());
            Log.d("Data ", String.valueOf(((List<String>) obj[1]).size()));
            List<String> l=getData();
            System.out.println("Data   "+l);
            // the two reads above closed the helper's handle: the delete takes it again
            db = this.getWritableDatabase();
            String Query = "DELETE FROM "+TABLE_NAME+" WHERE "+ COL10 + " != 'Pending'" + " AND " + COL11 + " != 'Pending' ";
            db.execSQL(Query);
            db.close();
        }
        catch (Exception e){
            e.toString();
            db.close();

        }
    }
    // Deletes rows whose insertion date is seven or more days old
    public void deleteall()
    {
        // The cutoff is built from two shifts, two days and then five more, counted back from now.
        cc=Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
        cc.add(Calendar.DATE,-2);
        cc.add(Calendar.DATE,-5);
        String s=sdf.format(cc.getTime());
        System.out.println("TIME::::     "+s);

        SQLiteDatabase db=this.getWritableDatabase();
        // The "=" and "<" tests together match the cutoff day and every earlier one. Zero-padded
        // yyyy/MM/dd strings sort like the dates they name, so this text comparison acts as a date
        // comparison.
        db.execSQL("DELETE  FROM "+TABLE_NAME + " WHERE "+COL13 +" = '"+s +"' OR "+COL13 +" < '"+s +"' ");
        db.close();

    }
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }


}
