/*
 * Names the driver table and its columns and creates it with an autoincrement _id and six text
 * columns, including the driven column that CheckDriverTableDaO reads and updates.
 */
package smart.cabs;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class CheckDriverTable {

//Table Names
public static final String TABLE_NAME = "CheckDriver_Table";

/**
 * Shares MOBILE_NO, PASSWORD, PIC_ADDRESS and serverId names with the deleted-attendent table, but
 * the name column here is Driver_Name.
 */
public static class CheckAttendentColumn implements BaseColumns{

public static final String Name = "Driver_Name";
public static final String Mobile_No = "MOBILE_NO";
public static final String Password = "PASSWORD";
public static final String Pic_Address = "PIC_ADDRESS";
public static final String vichledriven = "driven";
public static final String serverId = "serverId";
}

// Creating Table
public static void onCreate(SQLiteDatabase database){

String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME
  + " (" + CheckAttendentColumn._ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "
  + CheckAttendentColumn.Name +" VARCHAR," + CheckAttendentColumn.Mobile_No +" VARCHAR,"
  + CheckAttendentColumn.Password +" VARCHAR," + CheckAttendentColumn.Pic_Address +" VARCHAR,"
  + CheckAttendentColumn.vichledriven +" VARCHAR,"
  + CheckAttendentColumn.serverId +" VARCHAR)";

// Errors from execSQL are not caught here and reach the caller; IF NOT EXISTS keeps a second call
// from failing on an existing table.
database.execSQL(DATABASE_CREATE);

}

/**
 * Empty, so upgrades leave the table unchanged.
 */
public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
}

}
