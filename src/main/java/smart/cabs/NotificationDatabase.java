/*
 * Keeps a local SQLite history of roster notifications and records what was done with each trip.
 * insert adds a row with empty action flags and LastAction "Received", unless a row with the same
 * RID already exists. Each Update*Status method later sets one flag to YES, stores a
 * ddMMyyyyHHmmss time and sets a new LastAction. Each Update method first reads its flag through
 * the matching get*Status call, which opens and closes its own connection, and only then opens a
 * writable one. As a result, a flag and its time are set only once. getData returns every row as a
 * map for display, while DeleteData and deleteall remove rows by their Date text.
 */
package smart.cabs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Each public method opens its own connection and closes it before returning, so callers hold no
 * connection between calls.
 */
public class NotificationDatabase extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, whose body is empty, so an existing
     * table keeps its current columns and rows.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "SmartTmsHistory";
    private static final String TABLE_NAME = "RosterHistory";
    private static final String COL1 = "RouteNo";
    private static final String COL2 = "Message";
    private static final String COL3 = "SGUID";
    private static final String COL4 = "Date";
    private static final String COL5 = "RType";
    private static final String COL6 = "AcceptActioned";
    private static final String COL7 = "RejectActioned";
    private static final String COL8 = "StartActioned";
    private static final String COL9 = "EndActioned";
    private static final String COL10 = "NType";
    private static final String COL11 = "RID";
    private static final String COL12 = "Distance";
    private static final String COL13 = "AcceptTime";
    private static final String COL14 = "RejectTime";
    private static final String COL15 = "StartTime";
    private static final String COL16 = "EndTime";
    private static final String COL17 = "LastAction";
    StringBuilder builder2 = new StringBuilder();
    String DATA,beftime,Aftime,imei;
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    Date date = new Date();
    Calendar calendarAdd = Calendar.getInstance();
    Calendar calendarSub = Calendar.getInstance();
    /**
     * Used only by deleteall, which resets it to the current time at the start of each call.
     */
    Calendar cc = Calendar.getInstance();

    public NotificationDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // All seventeen columns are TEXT and there is no key or unique constraint. At most one row
        // per RID comes only from the check in insert. The column order here fixes the cursor
        // indexes 0 to 16 that getData reads after SELECT *.
        String createTable = "CREATE TABLE "+ TABLE_NAME +" ("+ COL1 + " Text, "
                + COL2 + " TEXT , " + COL3 + " TEXT , " + COL4 + " TEXT , " + COL5 + " TEXT , " + COL6 + " TEXT , " + COL7 + " TEXT , " + COL8 + " TEXT ," + COL9 + " TEXT ," + COL10 + " TEXT ," + COL11 + " TEXT ," + COL12 + " TEXT ,"+ COL13 + " TEXT ,"+ COL14 + " TEXT ,"+ COL15 + " TEXT ,"+ COL16 + " TEXT ,"+ COL17 + " TEXT)" ;
        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    /**
     * Whatever values are passed for them, a new row always gets empty action flags, empty times,
     * an empty Distance and LastAction "Received". The Update methods fill these in later, keyed
     * by RID.
     */
    public void insert(String RouteNo,String Message,String SGUID,String Date,String RType,String AcceptActioned,String RejectActioned,String StartActioned,String EndActioned,String Ntype,String RID,String distance,String AcceptTime,String RejectTime,String StartTime,String EndTime){
        List<String> RID_;
        String Distance  = "";
        String AcceptTime_ = "";
        String RejectTime_ = "";
        String StartTime_ = "";
        String EndTime_  = "";
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase db = null;
            try {
                // getRids opens and closes a readable connection of its own before the writable
                // one below is opened, so the two are never held together.
                RID_ = getRids();
                db = this.getWritableDatabase();
                // Only insert a roster that is not stored yet
                if (!RID_.isEmpty()) {
                    // List.contains compares with equals, so the RID match is exact and
                    // case-sensitive. When the RID is already stored, nothing is written and the
                    // call returns quietly.
                    if (!RID_.contains(RID)) {
                        contentValues.put(COL1, RouteNo);
                        contentValues.put(COL2, Message);
                        contentValues.put(COL3, SGUID);
                        contentValues.put(COL4, Date);
                        contentValues.put(COL5, RType);
                        contentValues.put(COL6, "");
                        contentValues.put(COL7, "");
                        contentValues.put(COL8, "");
                        contentValues.put(COL9, "");
                        contentValues.put(COL10, Ntype);
                        contentValues.put(COL11, RID);
                        contentValues.put(COL12, Distance);
                        contentValues.put(COL13, AcceptTime_);
                        contentValues.put(COL14, RejectTime_);
                        contentValues.put(COL15, StartTime_);
                        contentValues.put(COL16, EndTime_);
                        contentValues.put(COL17, "Received");

                        db.insert(TABLE_NAME, null, contentValues);
                    }
                } else {
                    // An empty table needs no duplicate check, so this branch writes the same row
                    // as the one above without comparing.
                    contentValues.put(COL1, RouteNo);
                    contentValues.put(COL2, Message);
                    contentValues.put(COL3, SGUID);
                    contentValues.put(COL4, Date);
                    contentValues.put(COL5, RType);
                    contentValues.put(COL6, "");
                    contentValues.put(COL7, "");
                    contentValues.put(COL8, "");
                    contentValues.put(COL9, "");
                    contentValues.put(COL10, Ntype);
                    contentValues.put(COL11, RID);
                    contentValues.put(COL12, Distance);
                    contentValues.put(COL13, AcceptTime_);
                    contentValues.put(COL14, RejectTime_);
                    contentValues.put(COL15, StartTime_);
                    contentValues.put(COL16, EndTime_);
                    contentValues.put(COL17, "Received");
                    db.insert(TABLE_NAME, null, contentValues);
                }
            }
            catch (Exception e){
                db.close();
                e.toString();
            }
           db.close();
    }
    /**
     * Returns the AcceptActioned value of the last row the cursor yields for rid, or "" when no
     * row matches. The value is "YES" once UpdateAcceptStatus has run, otherwise the "" that
     * insert stored.
     */
    public String getAcceptStatus(String rid) {
        String Accactioned = "";
        SQLiteDatabase db = null;
        db = this.getReadableDatabase();
        try {

            Cursor data = db.rawQuery("SELECT " + COL6 + " FROM " + TABLE_NAME + " WHERE " + COL11 + " =?", new String[]{rid});

            if (data.moveToFirst()) {
                do {
                    Accactioned = data.getString(0);
                } while (data.moveToNext());
            }
            data.close();
            db.close();
        } catch (Exception e) {
            e.toString();
            db.close();
        }
        return Accactioned;
    }
    /**
     * Same lookup as getAcceptStatus, reading StartActioned; UpdateStartStatus uses it to decide
     * whether to write.
     */
    public String getStartStatus(String rid) {
        String SactionedEnable = "";
        SQLiteDatabase db = null;
        db = this.getReadableDatabase();
        try {

            Cursor data = db.rawQuery("SELECT " + COL8 + " FROM " + TABLE_NAME + " WHERE " + COL11 + " =?", new String[]{rid});

            if (data.moveToFirst()) {
                do {
                    SactionedEnable = data.getString(0);
                } while (data.moveToNext());
            }
            data.close();
            db.close();
        } catch (Exception e) {
            e.toString();
            db.close();
        }
        return SactionedEnable;
    }
    /**
     * Same lookup as getAcceptStatus, reading EndActioned; UpdateEndStatus uses it to decide
     * whether to write.
     */
    public String getEndStatus(String rid) {
        String EactionedEnable = "";
        SQLiteDatabase db = null;
        db = this.getReadableDatabase();
        try {

            Cursor data = db.rawQuery("SELECT " + COL9 + " FROM " + TABLE_NAME + " WHERE " + COL11 + " =?", new String[]{rid});

            if (data.moveToFirst()) {
                do {
                    EactionedEnable = data.getString(0);
                } while (data.moveToNext());
            }
            data.close();
            db.close();
        } catch (Exception e) {
            e.toString();
            db.close();
        }
        return EactionedEnable;
    }
    /**
     * Same lookup as getAcceptStatus, reading RejectActioned; UpdateRejectStatus uses it to decide
     * whether to write.
     */
    public String getRejectStatus(String rid) {
        String RactionedEnable = "";
        SQLiteDatabase db = null;
        db = this.getReadableDatabase();
        try {

            Cursor data = db.rawQuery("SELECT " + COL7 + " FROM " + TABLE_NAME + " WHERE " + COL11 + " =?", new String[]{rid});
            if (data.moveToFirst()) {
                do {
                    RactionedEnable = data.getString(0);
                } while (data.moveToNext());
            }
            data.close();
            db.close();
        } catch (Exception e) {
            e.toString();
            db.close();
        }
        return RactionedEnable;
    }
    /**
     * Returns one entry per row in cursor order, keeping duplicates, or an empty list when the
     * table is empty or the query fails. insert relies on it for its duplicate check.
     */
    public List<String> getRids() {
        List<String> RID = new ArrayList<>();
        SQLiteDatabase db = null;
        db = this.getReadableDatabase();
        try {

            Cursor data = db.rawQuery("SELECT " + COL11 + " FROM " + TABLE_NAME  , null);

            if (data.moveToFirst()) {
                do {
                    RID.add(data.getString(0));
                } while (data.moveToNext());
            }
            data.close();
            db.close();
        } catch (Exception e) {
            e.toString();
            db.close();
        }
        return RID;
    }
    /**
     * Marks the trip with this RID as accepted: it sets AcceptActioned to YES, LastAction to
     * Accepted and AcceptTime to the current time.
     */
    public void UpdateAcceptStatus(String rid) {
        String AcceptActioned = getAcceptStatus(rid);
        SQLiteDatabase db = null;
        db = this.getWritableDatabase();
        try {


            // The status comparison is case-insensitive, so a flag that already reads YES leaves
            // the first recorded time untouched and skips the update.
            if (!AcceptActioned.equalsIgnoreCase("YES")) {
                Calendar acceptTime_ = Calendar.getInstance();
                // Day comes first in this pattern. deleteall's substr positions, and the parsers
                // in NotificationHistory, rely on this exact layout.
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
                String String_Time  = sdf.format(acceptTime_.getTime());
                // A rid that matches no row updates nothing and raises no error. The time and rid
                // are bound as parameters, not joined into the SQL.
                db.execSQL("UPDATE " + TABLE_NAME + " SET " + COL6 + " = 'YES' , " + COL17 + " = 'Accepted' , " + COL13 + " = ? WHERE " + COL11 + " = ?", new Object[]{String_Time, rid});
                db.close();
            } else {
                db.close();
            }

        } catch (SQLiteException e) {

            e.toString();
            db.close();

        } catch (Exception e) {
            e.toString();
            db.close();
        }


    }
    /**
     * Start counterpart of UpdateAcceptStatus: it sets StartActioned, LastAction Started and
     * StartTime, and writes only the first time.
     */
    public void UpdateStartStatus(String rid) {
        String StartActioned = getStartStatus(rid);
        SQLiteDatabase db = null;
        db = this.getWritableDatabase();
        try {


            if (!StartActioned.equalsIgnoreCase("YES")) {
                Calendar startTime = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
                String String_Time  = sdf.format(startTime.getTime());
                db.execSQL("UPDATE " + TABLE_NAME + " SET " + COL8 + " = 'YES', " + COL17 + " = 'Started' , " + COL15 + " = ? WHERE " + COL11 + " = ?", new Object[]{String_Time, rid});
                db.close();
            } else {
                db.close();
            }

        } catch (SQLiteException e) {

            e.toString();
            db.close();

        } catch (Exception e) {
            e.toString();
            db.close();
        }


    }
    /**
     * Reject counterpart of UpdateAcceptStatus: it sets RejectActioned, LastAction Rejected and
     * RejectTime, and writes only the first time.
     */
    public void UpdateRejectStatus(String rid) {
        String RejectActioned = getRejectStatus(rid);
        SQLiteDatabase db = null;
        db = this.getWritableDatabase();
        try {

            if (!RejectActioned.equalsIgnoreCase("YES")) {
                Calendar rejectTime = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
                String String_Time  = sdf.format(rejectTime.getTime());
                db.execSQL("UPDATE " + TABLE_NAME + " SET " + COL7 + " = 'YES', " + COL17 + " = 'Rejected' , " + COL14 + " = ? WHERE " + COL11 + " = ?", new Object[]{String_Time, rid});
                db.close();
            } else {
                db.close();
            }

        } catch (SQLiteException e) {

            e.toString();
            db.close();

        } catch (Exception e) {
            e.toString();
            db.close();
        }


    }
    /**
     * End counterpart of UpdateAcceptStatus. It also stores DISTANCE as the given text in the
     * Distance column. NotificationHistory later parses that text as a number and divides it by
     * 1000 for display.
     */
    public void UpdateEndStatus(String rid,String DISTANCE) {
        List<String> RID = new ArrayList<>();
        String EndActioned = getEndStatus(rid);
        SQLiteDatabase db = null;
        db = this.getWritableDatabase();
        try {

            if (!EndActioned.equalsIgnoreCase("YES")) {
                Calendar endTime = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
                String String_Time  = sdf.format(endTime.getTime());
                String query = "UPDATE " + TABLE_NAME + " SET " + COL9 + " = 'YES', " + COL17 + " = 'Ended' , " + COL16 + " = ? , " + COL12 + " = ? WHERE " + COL11 + " = ?";
                db.execSQL(query, new Object[]{String_Time, DISTANCE, rid});
                db.close();
            } else {
                db.close();
            }

        } catch (SQLiteException e) {

            e.toString();
            db.close();

        } catch (Exception e) {
            e.toString();
            db.close();
        }


    }
    /**
     * Returns one map per row, keyed by the column names, with rows in the order the query returns
     * them (there is no ORDER BY). The result is an empty list when the table is empty or the
     * query fails.
     */
    public ArrayList<HashMap<String,String>> getData() {

        ArrayList<HashMap<String,String>> NotificationArray = new ArrayList<>();
        HashMap<String,String>  NotificationMap  = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            List<String> RouteNo = new ArrayList<>();
            Cursor data = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            if (data.moveToFirst()) {
                do {
                    // A new map is made for each row; otherwise every list entry would be the same
                    // map holding only the last row.
                    NotificationMap  = new HashMap<>();
                    // These indexes follow the column order in onCreate's CREATE TABLE, which
                    // SELECT * keeps.
                    NotificationMap.put( "RouteNo"       , data.getString(0));
                    NotificationMap.put( "Message"         , data.getString(1));
                    NotificationMap.put( "SGUID"           , data.getString(2));
                    NotificationMap.put( "Date"            , data.getString(3));
                    NotificationMap.put( "RType"           , data.getString(4));
                    NotificationMap.put( "AcceptActioned"  , data.getString(5));
                    NotificationMap.put( "RejectActioned"  , data.getString(6));
                    NotificationMap.put( "StartActioned"   , data.getString(7));
                    NotificationMap.put( "EndActioned"     , data.getString(8));
                    NotificationMap.put( "NType"           , data.getString(9));
                    NotificationMap.put( "RID"             , data.getString(10));
                    NotificationMap.put( "Distance"        , data.getString(11));
                    NotificationMap.put( "AcceptTime"      , data.getString(12));
                    NotificationMap.put( "RejectTime"      , data.getString(13));
                    NotificationMap.put( "StartTime"       , data.getString(14));
                    NotificationMap.put( "EndTime"         , data.getString(15));
                    NotificationMap.put( "LastAction"      , data.getString(16));



                    NotificationArray.add(NotificationMap);

                } while (data.moveToNext());

            }
            data.close();
            db.close();

        } catch (Exception e) {
            e.toString();
            db.close();

        }
        return NotificationArray;
    }
    /**
     * Deletes from the history table, running one statement per list entry with an exact
     * match on the Date column. An empty list runs nothing.
     */
    public void DeleteData(ArrayList<String> msg) {

        SQLiteDatabase db = null;
        db = this.getWritableDatabase();
        try {
            for (int i =0;i<msg.size();i++) {
                // Each entry must equal a whole stored Date string, and every row that shares that
                // text is removed.
                db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE "  + COL4 + " = ?", new Object[]{msg.get(i)});
            }
            db.close();
        }
        catch (Exception e){
            e.toString();
            db.close();
        }
    }
    /**
     * Reads the SGUID column of the history table. Returns an empty list when it has no rows
     * or the query fails.
     */
    public List<String> getsGUIDS() {

        List<String> SGUIDS = new ArrayList<>();
        SQLiteDatabase db = null;
        db = this.getReadableDatabase();
        try {

            Cursor data = db.rawQuery("SELECT " + COL3 + " FROM " + TABLE_NAME, null);

            if (data.moveToFirst()) {
                do {
                    // One entry per row, duplicates included, in cursor order.
                    SGUIDS.add(data.getString(0));
                } while (data.moveToNext());
            }
            data.close();
            db.close();
        } catch (Exception e) {
            e.toString();
            db.close();
        }
        return SGUIDS;
    }
    /**
     * Date holds ddMMyyyyHHmmss (Notify), so its day is turned into yyyyMMdd before it is compared
     * with strDate as text.
     */
    public void deleteall() {
        SQLiteDatabase db = null;
        // Resetting to now on each call keeps the two-day offset relative to the current day,
        // rather than adding up across calls.
        cc = Calendar.getInstance();
        String strDate;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        // Removes entries dated two days ago or earlier
        cc.add(Calendar.DATE, -2);
        strDate = sdf.format(cc.getTime());
        db = this.getWritableDatabase();
        // For Date text in ddMMyyyyHHmmss form, characters 5 to 8 hold the year, 3 to 4 the month
        // and 1 to 2 the day. Joined in that order they give yyyyMMdd, whose text order matches
        // calendar order.
        String day = "substr(" + COL4 + ",5,4) || substr(" + COL4 + ",3,2) || substr(" + COL4 + ",1,2)";
        // The cut-off is bound as a parameter, and the comparison is between plain strings,
        // character by character.
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + day + " <= ?", new Object[]{strDate});
        db.close();
    }
}
