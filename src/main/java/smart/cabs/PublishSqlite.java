/*
 * SQLite store of outgoing messages, with one table holding topic, message, SGUID, status, date
 * and retry count per row. insert and insertonsuccess add a row unless its SGUID is already
 * stored; in that case they raise the existing row's retry count by one instead. UpdateStatus
 * changes a row's status by SGUID. The readers return rows as text joined with '&': getData gives
 * Pending rows with a retry count below 3 for resending, and getExecutedData gives whole rows for
 * one date. deleteall and deleteAllData prune by comparing date text, which relies on callers
 * storing dates as yyyy/MM/dd. Each method opens and closes its own database handle.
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
import java.util.List;

public class PublishSqlite extends SQLiteOpenHelper{
	
	
	private static final String DATABASE_NAME = "PublishSqlite";
	private static final int DATABASE_VERSION = 2;
	public static final String DATABASE_PATH = "/sdcard";

	private static final String TABLE_NAME = "Publish";
	private static final String COL1 = "Topic";
	private static final String COL2 = "Message";
	private static final String COL3 = "SGUID";
	private static final String COL4 = "Status";
	private static final String COL5 = "Date";
	private static final String COL6 = "RTC";


	
	
	StringBuilder builder2 = new StringBuilder();
	
	
	Context mContext;
	
	String imei;
	String DATA;
	
	String beftime;

	String Aftime;
	
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	Date date = new Date();
 
	Calendar calendarAdd = Calendar.getInstance();
	Calendar calendarSub = Calendar.getInstance();
	Calendar cc = Calendar.getInstance();

	
	
	/**
	 * The version is passed as 2 directly, so an existing version-1 file triggers onUpgrade the
	 * first time it is opened.
	 */
	public PublishSqlite(Context context) {
		super(context, DATABASE_NAME, null, 2);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order here fixes the indexes the readers use: 0 Topic, 1 Message, 2 SGUID, 3
		// Status, 4 Date, 5 RTC.
		String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("+
				COL1 + " TEXT, " + 
				COL2 + " TEXT, "+
				COL3 + " TEXT, "+
				COL4 + " TEXT, "+
				COL5 + " TEXT, "+
				COL6 + " INTEGER"+
				")";
		
		try	{
		
		db.execSQL(CREATE_TABLE);
		}
		catch(Exception e)
		{
			
			e.toString();
		}
	
	}
	 
	/**
	 * Deduplicates by SGUID. Example: with SGUIDs [A, B] stored, an insert with "A" adds no row
	 * and raises A's RTC, say from 0 to 1, while an insert with "C" adds a row with the given Rtc.
	 */
	public void insert(String topic,String message,String SGUI,String Status,String Date,int Rtc)
	{
		SQLiteDatabase db = null;
		try
		{
			ContentValues values = null;
			List<String> SGUID = new ArrayList<String>();
			// getsGUIDS opens and closes its own handle, so db is opened only after this check.
			SGUID = getsGUIDS();
			if (!SGUID.isEmpty())
			{
				if(!SGUID.contains(SGUI))
				{
				db = this.getWritableDatabase();
				values = new ContentValues();
				values.put(COL1,topic);
				values.put(COL2,message);
				values.put(COL3,SGUI);
				values.put(COL4,Status);
				values.put(COL5,Date);
				values.put(COL6,Rtc);
				
				db.insert(TABLE_NAME, null, values);
				db.close();
				}
				else
				{
					UpdateRetryCount(SGUI);
				}
			}
			else
			{
				// When the table is empty there is nothing to compare, so the row goes straight
				// in.
				db = this.getWritableDatabase();
				values = new ContentValues();
				values.put(COL1,topic);
				values.put(COL2,message);
				values.put(COL3,SGUI);
				values.put(COL4,Status);
				values.put(COL5,Date);
				values.put(COL6,Rtc);
				
				db.insert(TABLE_NAME, null, values);
				db.close();
			}
				
		}
		catch(SQLiteException e)
		{
			// db is still null when opening it was what failed
			if (db != null) {
				db.close();
			}
			e.toString();
		}
		catch(Exception e)
		{
			if (db != null) {
				db.close();
			}
			e.toString();	
		}
		
	}
	
	/**
	 * Runs the same steps as insert. The two differ only in the Status and Rtc that callers pass.
	 */
	public void insertonsuccess(String topic,String message,String SGUI,String Status,String Date,int Rtc)
	{
		SQLiteDatabase db = null;
		try
		{
			ContentValues values = null;
			List<String> SGUID = new ArrayList<String>();
			SGUID = getsGUIDS();
			if (!SGUID.isEmpty())
			{
				if(!SGUID.contains(SGUI))
				{
				db = this.getWritableDatabase();
				values = new ContentValues();
				values.put(COL1,topic);
				values.put(COL2,message);
				values.put(COL3,SGUI);
				values.put(COL4,Status);
				values.put(COL5,Date);
				values.put(COL6,Rtc);
				
				db.insert(TABLE_NAME, null, values);
				db.close();
				}
				else
				{
					UpdateRetryCount(SGUI);
				}
			}
			else
			{
				db = this.getWritableDatabase();
				values = new ContentValues();
				values.put(COL1,topic);
				values.put(COL2,message);
				values.put(COL3,SGUI);
				values.put(COL4,Status);
				values.put(COL5,Date);
				values.put(COL6,Rtc);
				
				db.insert(TABLE_NAME, null, values);
				db.close();
			}
				
		}
		catch(SQLiteException e)
		{
			// db is still null when opening it was what failed
			if (db != null) {
				db.close();
			}
			e.toString();
		}
		catch(Exception e)
		{
			if (db != null) {
				db.close();
			}
			e.toString();	
		}
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	// Only an upgrade to version 2 does anything: it adds the four columns after Topic and
	// Message. All four statements share one try, so if one fails, for example because its column
	// already exists, the statements after it are skipped.
	if (newVersion == 2)
	{
		try	{
			db.execSQL("ALTER TABLE Publish ADD COLUMN "+COL3+" TEXT");
			db.execSQL("ALTER TABLE Publish ADD COLUMN "+COL4+" TEXT");
			db.execSQL("ALTER TABLE Publish ADD COLUMN "+COL5+" TEXT");
			db.execSQL("ALTER TABLE Publish ADD COLUMN "+COL6+" INTEGER");
		}
			catch(SQLiteException e)
			{
				e.toString();
			}
			catch(Exception e)
			{
				
				e.toString();	
			}
		}
	}
	private void DeleteSpecificData(String Topic) {
	
	
	}
	/**
	 * Precondition: a row with this SGUID must exist, since getRetryCount reads the first match,
	 * and insert calls this only after finding the SGUID in getsGUIDS. Every row with the SGUID
	 * gets the first row's count plus one. Example: an RTC of 2 becomes 3, after which getData's
	 * RTC < 3 filter no longer returns the row.
	 */
	private void UpdateRetryCount(String SGUID) 
	{
		int RetryCount = getRetryCount(SGUID) + 1;

		
			SQLiteDatabase db = this.getWritableDatabase();
		
		
		try
		{
			
			// RetryCount is an int, so its concatenation is plain numeric text, and the SGUID is
			// bound as a parameter.
			db.execSQL("UPDATE Publish SET RTC ="+RetryCount+"  WHERE SGUID = ? ", new Object[] { String.valueOf(SGUID) });
			db.close();
			}
			catch(SQLiteException e)
			{
				e.toString();
				db.close();
			}
			catch(Exception e)
			{
				e.toString();
				db.close();
			}
			
		
	}

	/**
	 * Sets the status on every row with this SGUID. Any Status other than Pending takes those rows
	 * out of getData.
	 */
	public void UpdateStatus(String SGUID, String Status)
	{
			SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			
			db.execSQL("UPDATE Publish SET Status = ?  WHERE SGUID = ? ", new Object[] { String.valueOf(Status), String.valueOf(SGUID) });
			db.close();
			}
			catch(SQLiteException e)
			{
				e.toString();
				db.close();
			}
			catch(Exception e)
			{
				e.toString();
				db.close();
			}
			
		}
	
	/**
	 * Returns the SGUID of every row, duplicates included, in query order. If an error occurs, it
	 * returns whatever was read before it.
	 */
	public List<String> getsGUIDS() {
		
		List<String> SGUIDS = new ArrayList<String>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		try
		{
		Cursor cursor = db.rawQuery("SELECT SGUID " + "FROM " + TABLE_NAME, null);
		
		if (cursor.moveToFirst())
		{
			do
			{
				
				SGUIDS.add(cursor.getString(0));
				
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		
		
		db.close();
		}
		catch(Exception e)
		{
			e.toString();
			db.close();
		}
		
		return SGUIDS;
		
		
	}
	/**
	 * Returns the RTC of the first row with this SGUID. See UpdateRetryCount for the precondition.
	 */
	public int getRetryCount(String SGUID) 
	{
		
		List<Integer> RetryCount = new ArrayList<Integer>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
			try
			{
			Cursor cursor = db.rawQuery("SELECT RTC " + "FROM " + TABLE_NAME +" WHERE SGUID = ? ", new String[] { String.valueOf(SGUID) });
			
			if (cursor.moveToFirst())
			{
				do
				{
					
					RetryCount.add(cursor.getInt(0));
					
				}
				while (cursor.moveToNext());
			}
			cursor.close();
			
			
			db.close();
			}
			catch(Exception e)
			{
				e.toString();
				db.close();
			}
			
			return RetryCount.get(0);
		
		
	}

	/**
	 * Deletes rows dated six or more days ago. cc is reset first, so the cutoff is fresh on each
	 * call. Comparing the text is only correct because yyyy/MM/dd sorts in date order.
	 */
	public void deleteAllData()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

		cc = Calendar.getInstance();
		cc.add(Calendar.DATE,-6);
		final String formattedDate = sdf.format(cc.getTime());

		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("DELETE  FROM " + TABLE_NAME + " WHERE date = '"+formattedDate+"' OR date < '"+formattedDate+"' ");
		db.close();

	}
	/**
	 * The Date argument must equal the stored text exactly, since no range is used.
	 */
	public List<String> getExecutedData(String Date) 
	{
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		cc = Calendar.getInstance();
		sdf.format(cc.getTime());

		List<String> Data = new ArrayList<String>();
		
		SQLiteDatabase db = this.getReadableDatabase();
	
		try
		{
		Cursor cursor = db.rawQuery("SELECT *  FROM "+ TABLE_NAME + " WHERE Date = ?", new String[] { String.valueOf(Date) });
		if (cursor.moveToFirst())
		{
			do
			{
				
	
				// Each row becomes Topic&Message&SGUID&Status&Date&RTC followed by '|', and RTC is
				// read as text.
				Data.add(""+cursor.getString(0)+"&"+cursor.getString(1)+"&"+cursor.getString(2)+"&"+cursor.getString(3)+"&"+cursor.getString(4)+"&"+cursor.getString(5)+"|");
				
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		
		
		db.close();
		}
		catch(Exception e)
		{
			e.toString();
			db.close();
		}
		
		return Data;
	
}
	
	/**
	 * This is the resend queue: Pending rows with an RTC below 3, each returned as
	 * "topic&message".
	 */
	public List<String> getData() 
	{
		
		List<String> Data = new ArrayList<String>();
		List<String> RtcList = new ArrayList<String>();

		SQLiteDatabase db = this.getReadableDatabase();
	
		try
		{
		Cursor cursor = db.rawQuery("SELECT * " +
									"FROM " + TABLE_NAME + 
									" WHERE "+COL4+" ='Pending' AND  "+COL6+" < "+3+" ", null);
		if (cursor.moveToFirst())
		{
			do
			{
				
	
				Data.add(""+cursor.getString(0)+"&"+cursor.getString(1));
				RtcList.add(cursor.getString(5));
				
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		
		
		db.close();
		}
		catch(Exception e)
		{
			e.toString();
			db.close();
		}
		
		return Data;
	
}
	/**
	 * Uses the same filter and output format as getData.
	 */
	public List<String> getDataforEndRids() 
	{
		
		List<String> Data = new ArrayList<String>();
		new ArrayList<String>();

		SQLiteDatabase db = this.getReadableDatabase();
	
		try
		{
		Cursor cursor = db.rawQuery("SELECT * " +
									"FROM " + TABLE_NAME + 
									" WHERE "+COL4+" ='Pending'  AND  "+COL6+" < "+3+"", null);
		if (cursor.moveToFirst())
		{
			do
			{
				
	
				Data.add(""+cursor.getString(0)+"&"+cursor.getString(1));
				
				
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		
		
		db.close();
	}
		catch(Exception e)	
		{
			e.toString();
			db.close();
		}
		
		
		return Data;
	
}
	/**
	 * Returns every row regardless of status, each as "topic&message".
	 */
	public List<String> getAllData() 
	{
		
		List<String> Data = new ArrayList<String>();
		
		SQLiteDatabase db = this.getReadableDatabase();
	
		try
		{
		Cursor cursor = db.rawQuery("SELECT * " +
									"FROM " + TABLE_NAME, null);
		if (cursor.moveToFirst())
		{
			do
			{
				
	
				Data.add(""+cursor.getString(0)+"&"+cursor.getString(1));
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		
		
		db.close();
		}
		catch(Exception e)
		{
			e.toString();
			db.close();
		}
		
		return Data;
	
}
	/**
	 * Removes every row with this topic, whatever its status or SGUID.
	 */
	public void DeleteData(String topic)
	{

		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			db.execSQL("DELETE  FROM "+ TABLE_NAME + " WHERE Topic = ?", new Object[] { String.valueOf(topic) });
			db.close();
		}
		catch(Exception e)
		{
			db.close();
			e.toString();
		}
		
	}
	
	/**
	 * Prunes like deleteAllData, but with a four-day cutoff, so a row dated exactly four days ago
	 * is removed too. A failing statement here is not caught.
	 */
	public void deleteall()
	{
		cc = Calendar.getInstance();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		cc.add(Calendar.DATE,-4);
		final String formattedDate = sdf.format(cc.getTime());
		
		
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("DELETE FROM Publish WHERE Date = '"+formattedDate+"' OR Date < '"+formattedDate+"' ");
		db.close();
	}
	/**
	 * Counts rows through a full SELECT * cursor. Errors here are not caught.
	 */
	public int getCount()
	{
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.rawQuery("SELECT * " + "FROM " + TABLE_NAME, null);
		
		int cnt = cursor.getCount();
		cursor.close();
		
		db.close();
		return cnt;
	}
	
	
	
}
