/*
 * Keeps a local SQLite table of attendent records (name, mobile number, password, picture address,
 * server id) and reads and writes it through the Dao interface. The constructor stores the
 * database and the compiled insert statement in static fields, so every instance shares the
 * database passed in most recently, and one instance must be constructed before insert is called.
 * Lookups return a cursor or a row's _id, delete turns a mobile number into an _id and removes
 * that row, and getmylist copies every row into string-keyed maps. Several methods reassign the
 * checkMessage field as they run.
 */
package smart.cabs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;

import smart.cabs.CheckDeletedAttendentTable.CheckDeletedAttendentColumn;

public class CheckDeletedAttendentDao implements Dao<CheckAttendent> {
	/**
	 * Placeholders are bound by position in insert: 1 name, 2 mobile number, 3 password, 4 picture
	 * address, 5 server id; _ID is left for SQLite to assign.
	 */
	private static final String INSERT = "insert into "
			+ CheckDeletedAttendentTable.TABLE_NAME + "("
			+ CheckDeletedAttendentTable.CheckDeletedAttendentColumn.Name + ","
			+ CheckDeletedAttendentTable.CheckDeletedAttendentColumn.Mobile_No
			+ ","
			+ CheckDeletedAttendentTable.CheckDeletedAttendentColumn.Password
			+ ","
			+ CheckDeletedAttendentTable.CheckDeletedAttendentColumn.Pic_Address
			+ ","
			+ CheckDeletedAttendentTable.CheckDeletedAttendentColumn.serverId
			+ " ) values (?,?,?,?,?)";

	/**
	 * Static, so constructing another instance replaces the database and compiled statement seen
	 * by every instance.
	 */
	private static SQLiteDatabase db;
	private static SQLiteStatement insertStatement;

	private String[] mAllColumns = { CheckDeletedAttendentColumn.Name };

	/**
	 * After getmylist this holds what buildMoveFromCursor returned for the last row read.
	 */
	CheckAttendent checkMessage;
	String tablename;

	public CheckDeletedAttendentDao(SQLiteDatabase db) {
		this.db = db;
		insertStatement = this.db.compileStatement(INSERT);
	}

	@Override
	public long insert(CheckAttendent checkMessage) {
		// The statement is shared, so old bindings are cleared before the five new values are
		// bound; the values are read through CheckAttendent's static getters.
		insertStatement.clearBindings();
		insertStatement.bindString(1, CheckAttendent.getName());
		insertStatement.bindString(2, CheckAttendent.getMobile_No());
		insertStatement.bindString(3, CheckAttendent.getPassword());
		insertStatement.bindString(4, CheckAttendent.getPic_Address());
		insertStatement.bindString(5, CheckAttendent.getServerId());

		// Returns the new row's _id, or -1 if SQLite reports an error.
		return insertStatement.executeInsert();
	}

	@Override
	public void update(CheckAttendent CheckMessage) {

	}

	@Override
	public Cursor getid(String id) {
		checkMessage = new CheckAttendent();
		String query = "select * from " + CheckDeletedAttendentTable.TABLE_NAME
				+ " where "
				+ CheckDeletedAttendentColumn.Mobile_No + " = ? ";

		// The mobile number is bound as a parameter rather than spliced into the SQL text.
		Cursor cursor = db.rawQuery(query, new String[] { id });

		// With a match the cursor is left on the first row; with none it has zero rows. Either way
		// it is returned open, so the caller reads and closes it.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	@Override
	public void delete(String id) {
		checkMessage = new CheckAttendent();
		String query = "select " + CheckDeletedAttendentTable.CheckDeletedAttendentColumn._ID
				+ " from " + CheckDeletedAttendentTable.TABLE_NAME
				+ " where "
				+ CheckDeletedAttendentColumn.Mobile_No + " = ? ";

		Cursor cursor = db.rawQuery(query, new String[] { id });
		String nmval = null;

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			nmval = cursor.getString(0);
		}
		// When no row had the mobile number, nmval stays null and the clause becomes _id=null,
		// which SQL never matches, so nothing is deleted; with duplicate numbers only the first
		// row found is removed.
		String where_clause = CheckDeletedAttendentTable.CheckDeletedAttendentColumn._ID + "=" + nmval;
		db.delete(CheckDeletedAttendentTable.TABLE_NAME, where_clause, null);

	}

	@Override
	public String getIdforUpdate(String value, String where) {
		checkMessage = new CheckAttendent();
		String query = "select " + CheckDeletedAttendentTable.CheckDeletedAttendentColumn._ID + " from "
				+ CheckDeletedAttendentTable.TABLE_NAME
				+ " where "
				+ CheckDeletedAttendentColumn.Name + " = ? ";

		// Matches on the Name column; value is the name, and where is passed unchanged to the
		// private update, whose body is empty. Returns the first matching _id as text, or null.
		Cursor cursor = db.rawQuery(query, new String[] { value });
		String nmval = null;

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			nmval = cursor.getString(0);
		}

		update(nmval, where);

		return nmval;
	}

	@Override
	public void update(String value) {

	}

	private void update(String id, String value) {

	}

	@Override
	public Cursor getlastid() {
		tablename = CheckDeletedAttendentTable.TABLE_NAME;

		// Selects the row whose _id equals the largest _id, which under AUTOINCREMENT is the
		// newest insert; an empty table yields an empty cursor.
		return db.rawQuery("SELECT * FROM " + tablename + " WHERE " + CheckDeletedAttendentTable.CheckDeletedAttendentColumn._ID
				+ " = " + "(SELECT MAX(" + CheckDeletedAttendentTable.CheckDeletedAttendentColumn._ID + ")" + " FROM "
				+ tablename + " )" + "; ", null);
	}

	public ArrayList<HashMap<String, Object>> getmylist() {

		ArrayList<HashMap<String, Object>> settinglist = new ArrayList<HashMap<String, Object>>();

		Cursor cursor = db.rawQuery("select * from " + CheckDeletedAttendentTable.TABLE_NAME,
				null);

		if (cursor.moveToFirst()) {
			do {

				HashMap<String, Object> map = new HashMap<String, Object>();
				int index = cursor
						.getColumnIndex(CheckDeletedAttendentColumn.Name);
				// Each row becomes a map keyed name, mobileno, password, photo and serverId;
				// columns are found by name here, so their table order does not matter.
				map.put("name", cursor.getString(index));

				index = cursor.getColumnIndex(CheckDeletedAttendentColumn.Mobile_No);
				map.put("mobileno", cursor.getString(index));

				index = cursor.getColumnIndex(CheckDeletedAttendentColumn.Password);
				map.put("password", cursor.getString(index));

				index = cursor.getColumnIndex(CheckDeletedAttendentColumn.Pic_Address);
				map.put("photo", cursor.getString(index));

				index = cursor
						.getColumnIndex(CheckDeletedAttendentColumn.serverId);
				map.put("serverId", cursor.getString(index));

				settinglist.add(map);
				checkMessage = buildMoveFromCursor(cursor);

			} while (cursor.moveToNext());
		} else {
			// An empty table yields a new empty list, never null.
			settinglist = new ArrayList<HashMap<String, Object>>();
		}
		if (!cursor.isClosed())
			cursor.close();

		return settinglist;
	}

	private CheckAttendent buildMoveFromCursor(Cursor cursor) {
		if (cursor != null) {
			checkMessage = CheckAttendent.getInstance();

			// Reads by position, relying on onCreate's order: _id at 0, then name 1, mobile number
			// 2, password 3, picture address 4; serverId at 5 is not copied.
			checkMessage.setName(cursor.getString(1));
			checkMessage.setMobile_No(cursor.getString(2));
			checkMessage.setPassword(cursor.getString(3));
			checkMessage.setPic_Address(cursor.getString(4));

		}
		return checkMessage;
	}

	@Override
	public int checkPhoneNoDuplicay(String id) {

		// Always reports no duplicate for this table.
		return 0;
	}

}
