/*
 * Defines the SQLite table that holds one cab receipt per row. Each row has a route id, receipt
 * id, type, amount and image path, all stored as text, plus an auto-increment _id. onCreate builds
 * and runs the CREATE statement, and onUpgrade leaves existing tables untouched.
 */
package brareria;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class CabReceiptsTable {
	public final static String TABLE_NAME = "CabReceipts_Table";
	
	// columns for this table
	public static class DataColumns implements BaseColumns {
		public static final String _routeid = "Route_ID";
		public static final String _receiptid = "Receipt_ID";
		public static final String _type = "Type";
		public static final String _amount = "Amount";
		public static final String _imagepath = "Image_Path";
		
	}
	/*
	 * create table on sqlite
	 */
	public static void onCreate(SQLiteDatabase db)
    {
        // IF NOT EXISTS lets this run on an existing database without error; amount is VARCHAR, so
        // it is saved and read back as a string.
        final String sqlCmd = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
        		+ DataColumns._ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
        		+ DataColumns._routeid + " " + "VARCHAR, "
        		+ DataColumns._receiptid + " " + "VARCHAR, "
        		+ DataColumns._type + " " + "VARCHAR, "
        		+ DataColumns._amount + " " + "VARCHAR,"
        		+ DataColumns._imagepath + " " + "VARCHAR)";
 
        db.execSQL(sqlCmd);
    }
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
