/*
 * Names the table and its columns and creates it with an autoincrement _id plus five text columns,
 * the constants from which CheckDeletedAttendentDao builds its SQL.
 */
package smart.cabs;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class CheckDeletedAttendentTable {

	// Table Names
	public static final String TABLE_NAME = "CheckDeletedDriver_Table";

	/**
	 * _ID comes from BaseColumns and serves as the integer primary key; the other constants are
	 * column names used directly in SQL.
	 */
	public static class CheckDeletedAttendentColumn implements BaseColumns {

		public static final String Name = "ATTENDENT_NAME";
		public static final String Mobile_No = "MOBILE_NO";
		public static final String Password = "PASSWORD";
		public static final String Pic_Address = "PIC_ADDRESS";
		public static final String serverId = "serverId";
	}

	// Creating Table
	public static void onCreate(SQLiteDatabase database) {
		// IF NOT EXISTS makes repeated calls leave an existing table alone, and any exception from
		// execSQL is caught and dropped, so a failed create raises nothing.
		try {
			String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
					+ " ("
					+ CheckDeletedAttendentColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ CheckDeletedAttendentColumn.Name + " VARCHAR,"
					+ CheckDeletedAttendentColumn.Mobile_No + " VARCHAR,"
					+ CheckDeletedAttendentColumn.Password + " VARCHAR,"
					+ CheckDeletedAttendentColumn.Pic_Address + " VARCHAR,"
					+ CheckDeletedAttendentColumn.serverId + " VARCHAR)";

			database.execSQL(DATABASE_CREATE);

		} catch (Exception e) {

		}

	}

	/**
	 * Empty, so a version change leaves this table as it is.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

}
