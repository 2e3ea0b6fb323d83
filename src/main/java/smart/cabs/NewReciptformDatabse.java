/*
 * Stores entries with a type, amount, image file, name, route, several ids, year, month and day
 * parts, and a sync state in a local SQLite table. insert adds a row. updatedata marks every row
 * still at sync status "NA" as "DONE" and stamps it with today's date. getallreciptdata returns
 * all rows as comma-joined strings, together with a parallel list of their editStatus values. Both
 * insert and updatedata end by calling getallreciptdata, which prints the table to standard
 * output.
 */
package smart.cabs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewReciptformDatabse extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ExpensesDatabase";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "ReciptInfo";
    private static final String COL1 = "urlString";
    /**
     * UID is the INTEGER PRIMARY KEY AUTOINCREMENT column at index 1. SQLite assigns it, so ids
     * rise with each insert and are not reused after deletes.
     */
    private static final String COL2 = "UID";
    private static final String COL3 = "Type";
    private static final String COL4 = "Amount";
    private static final String COL5 = "Imagefile";
    private static final String COL6 = "Firstname";
    private static final String COL7 = "RouteId";
    private static final String COL8 = "editStatus";
    private static final String COL9 = "OID";
    private static final String COL10 = "SID";
    private static final String COL11 = "RID";
    /**
     * Y is declared INTEGER while M and D are TEXT; under SQLite's type affinity, a numeric string
     * put into Y is stored as an integer.
     */
    private static final String COL12 = "Y";
    private static final String COL13 = "M";
    private static final String COL14 = "D";
    private static final String COL15 = "Sync_Status";
    private static final String COL16 = "Sync_DateTime";
    public static final String DATABASE_PATH = "/sdcard";

    public NewReciptformDatabse(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this statement run against a database that already holds the table
        // without failing.
        String createTable = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME + " (" + COL1 + " Text, " +
                COL2+" INTEGER PRIMARY KEY AUTOINCREMENT ," +COL3 + " TEXT, " + COL4 + " TEXT , "
                + COL5 + " TEXT, " + COL6 + " TEXT, " + COL7 + " TEXT, " + COL8 + " TEXT, " + COL9 + " TEXT,"
                + COL10 + " TEXT," + COL11 + " TEXT," +COL12 + " INTEGER,"+ COL13 +" TEXT,"+ COL14 +" TEXT,"+
                 COL15 +" TEXT ,"+ COL16 +" TEXT )";
        db.execSQL(createTable);
        if (!db.isOpen())
        {
             SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        }

    }
    /**
     * Every column except UID is taken from the arguments; UID is left out so that SQLite
     * generates it. Afterwards the whole table is re-read and printed.
     */
    public void insert(String urlStrin,String uID,String Type, String Amount,String imageFile,
                       String firstName,String routeId, String editStt, String oID, String sID,
                       String rID,String y, String m,String d,String syncStatus, String syncDTime)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COL1, urlStrin);
            contentValues.put(COL3, Type);
            contentValues.put(COL4, Amount);
            contentValues.put(COL5, imageFile);
            contentValues.put(COL6, firstName);
            contentValues.put(COL7,routeId);
            contentValues.put(COL8, editStt);
            contentValues.put(COL9, oID);
            contentValues.put(COL10,sID);
            contentValues.put(COL11,rID);
            contentValues.put(COL12,y);
            contentValues.put(COL13,m);
            contentValues.put(COL14,d);
            contentValues.put(COL15,syncStatus);
            contentValues.put(COL16,syncDTime);

            db.insert(TABLE_NAME,null,contentValues);
            getallreciptdata();
            db.close();
        }
        catch (Exception e){

            e.toString();
            db.close();

        }
    }
    public void updatedata()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            ContentValues cv=new ContentValues();
            cv.put(COL15,"DONE");
            // Sync_DateTime receives only the date, as yyyy/MM/dd, with no time of day.
            cv.put(COL16,getcurrenttime());

            // Every row still waiting to sync ("NA", as ReceiptForm stores it) is marked done.
            db.update(TABLE_NAME,cv,COL15+" = ?",new String[]{"NA"});
            getallreciptdata();

            db.close();
        }
        catch (Exception e){

            e.toString();
            db.close();

        }
    }

    /**
     * Formats the current device time as yyyy/MM/dd using the default locale and time zone.
     */
    private String getcurrenttime() {

        Calendar cal=Calendar.getInstance();

        SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
        String date=sdf.format(cal.getTime());
        return date;
    }

    /**
     * Returns a two-element array. Index 0 has one string per row, with all sixteen columns in
     * table order joined by commas and ending with "|". Index 1 has the editStatus column (index
     * 7) of the same rows in the same order. On an exception, the lists are still returned as
     * filled so far.
     */
    public Object[] getallreciptdata()
    {
        List<String> RT = new ArrayList<String>();
        List<String> editStt = new ArrayList<String>();
        Object[] ReturnData = new Object[2];
        try {

            String Query = "";
            SQLiteDatabase db = this.getReadableDatabase();
            Query = " SELECT * FROM " + TABLE_NAME;
            Cursor cursor = db.rawQuery(Query, null);
            if (cursor.moveToFirst())
            {
                do {
                    // Positions follow the CREATE order, so position 1 is UID and position 14 is
                    // Sync_Status; a NULL column shows as "null".
                    RT.add(cursor.getString(0) + "," + cursor.getString(1) + "," +cursor.getString(2)+ "," +cursor.getString(3)+ "," +
                            cursor.getString(4)+ "," +cursor.getString(5)+ "," +cursor.getString(6)+ "," +cursor.getString(7)+ "," +
                            cursor.getString(8)+ "," +cursor.getString(9)+ "," +cursor.getString(10)+ "," +cursor.getString(11)+ "," +
                            cursor.getString(12)+ "," +cursor.getString(13)+ "," +cursor.getString(14)+ "," +cursor.getString(15)+"|");


                    editStt.add(cursor.getString(7));

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.toString();
        }

        ReturnData[0] = RT;
        ReturnData[1] = editStt;
        // Prints the rows, their count and the editStatus list to standard output on every call,
        // including the calls made from insert and updatedata.
        System.out.println("ALEX=="+RT);
        System.out.println("ALEX=="+RT.size());
        System.out.println("ALEX== "+editStt);
        return ReturnData;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
