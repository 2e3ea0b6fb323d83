/*
 * Defines the CheckMessage_Table schema and the column names CheckMessageDao reads and writes.
 */
package smart.cabs;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class CheckMessageTable {
	public static final String TABLE_NAME = "CheckMessage_Table";

	//create table
	public static void onCreate(SQLiteDatabase db) {
		StringBuilder createTableQuery = new StringBuilder();
		// IF NOT EXISTS lets this run again without error; AUTOINCREMENT keeps _id values from
		// being reused after deletes.
		createTableQuery.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (")
				.append(CheckMesageColumn._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")			
				.append(CheckMesageColumn.Alertid).append(" VARCHAR,")
				.append(CheckMesageColumn.Tkt_status).append(" VARCHAR,")
				.append(CheckMesageColumn.Alert_Status).append(" VARCHAR,")
				.append(CheckMesageColumn.ByGcm).append(" INTEGER,")
				.append(CheckMesageColumn.BySms).append(" INTEGER,")
				.append(CheckMesageColumn.ByList).append(" INTEGER,")
				.append(CheckMesageColumn.time).append(" VARCHAR)");

		db.execSQL(createTableQuery.toString());
	}

	//if any updation or upgrade required in database
	//onupgrade function to be called 

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	/**
	 * _ID comes from BaseColumns and is the key the dao updates and deletes by.
	 */
	public static class CheckMesageColumn implements BaseColumns {
		public static final String Alertid = "ALERT_ID";
		public static final String Tkt_status = "SE_TKT_STATUS";
		public static final String Alert_Status = "ALERT_STATUS";
		public static final String ByGcm = "ALERT_BYGCM";
		public static final String BySms = "ALERT_BYSMS";
		public static final String ByList = "ALERT_BYLIST";
		public static final String time = "ALERT_TIME";

	}
}
