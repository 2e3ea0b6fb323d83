/*
 * Reads and writes the driver table through the Dao interface, in the same pattern as the
 * deleted-attendent DAO plus the driven column. The constructor stores the database and compiled
 * insert statement in static fields shared by all instances, so it must run before insert. Rows
 * are found by _id or mobile number; further methods set the driven column, read any one named
 * column by mobile number, and test whether a mobile number or password is already stored.
 * getmylist copies all rows into maps, swapping one stored picture name for a drawable resource
 * id.
 */
package smart.cabs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;

import smart.cabs.CheckDriverTable.CheckAttendentColumn;

public class CheckDriverTableDaO implements Dao<CheckAttendent> {

/**
 * Placeholders by position: 1 name, 2 mobile number, 3 password, 4 picture address, 5 driven, 6
 * server id.
 */
private static final String INSERT = "insert into " + CheckDriverTable.TABLE_NAME
		  + "(" + CheckDriverTable.CheckAttendentColumn.Name + "," + CheckDriverTable.CheckAttendentColumn.Mobile_No + "," + CheckDriverTable.CheckAttendentColumn.Password + "," + CheckDriverTable.CheckAttendentColumn.Pic_Address + "," + CheckDriverTable.CheckAttendentColumn.vichledriven + "," + CheckDriverTable.CheckAttendentColumn.serverId + " ) values (?,?,?,?,?,?)";
private static SQLiteDatabase db;
private static SQLiteStatement insertStatement;

private String[] mAllColumns = { CheckAttendentColumn.Name};

CheckAttendent checkMessage;
String tablename;

public CheckDriverTableDaO(SQLiteDatabase db) {
this.db = db;
insertStatement = this.db.compileStatement(INSERT);
}

  @Override
  public long insert(CheckAttendent checkMessage) {
  // Clearing the shared statement first keeps a previous call's bindings out; the six values come
  // from CheckAttendent's static getters.
  insertStatement.clearBindings();
  insertStatement.bindString(1,CheckAttendent.getName());
  insertStatement.bindString(2,CheckAttendent.getMobile_No());
  insertStatement.bindString(3,CheckAttendent.getPassword());
  insertStatement.bindString(4,CheckAttendent.getPic_Address());
  insertStatement.bindString(5,CheckAttendent.getVichleDriven());
  insertStatement.bindString(6,CheckAttendent.getServerId());
  
  // Returns the new _id, or -1 on error.
  return insertStatement.executeInsert();
  }

  @Override
  public void update(CheckAttendent checkMessage) {

  }

  @Override
  public Cursor getid(String id) {
  checkMessage = new CheckAttendent();
  // Looks up by _id here, not by mobile number as the deleted-attendent DAO does.
  String query = "select * from " + CheckDriverTable.TABLE_NAME + " where "+ CheckDriverTable.CheckAttendentColumn._ID +" = ? ";

// Returned open and not positioned: the caller must move to the first row before reading and close
// the cursor afterwards.
return db.rawQuery(query,new String[] {id});
  }

  @Override
  public void delete(String id) {
  checkMessage = new CheckAttendent();
  String query = "select " + CheckDriverTable.CheckAttendentColumn._ID + " from " + CheckDriverTable.TABLE_NAME + " where "+ CheckDriverTable.CheckAttendentColumn.Mobile_No +" = ? ";

Cursor cursor = db.rawQuery(query,new String[] {id});
String nmval = null;

if(cursor.getCount() > 0){
cursor.moveToFirst();
nmval = cursor.getString(0);
}
// If no row had that mobile number the clause becomes _id=null, which matches nothing; with
// duplicates only the first matching row is deleted.
String where_clause = CheckDriverTable.CheckAttendentColumn._ID + "=" + nmval;
db.delete(CheckDriverTable.TABLE_NAME, where_clause, null);

  }

  @Override
  public String getIdforUpdate(String value,String where) {
  checkMessage = new CheckAttendent();
  // reads the column named by "where" for the row with the given mobile number
  String query = "select " + where + " from " + CheckDriverTable.TABLE_NAME + " where "+ CheckDriverTable.CheckAttendentColumn.Mobile_No +" = ? ";

Cursor cursor = db.rawQuery(query,new String[] {value});
String nmval = null;

if(cursor.getCount() > 0){
cursor.moveToFirst();
nmval = cursor.getString(0);
}



// The value from the first row with that mobile number, or null when none matches.
return nmval;
  }

  @Override
  public void update(String value) {

  }

/**
 * Writes CheckAttendent.vichledriven into the driven column of every row with this mobile number;
 * the attendent argument is not read, and String.valueOf turns a null mobile_No into the text
 * "null".
 */
public void update(String mobile_No, CheckAttendent attendent) {
  checkMessage = new CheckAttendent();
ContentValues cv = new ContentValues();
  cv.put(CheckDriverTable.CheckAttendentColumn.vichledriven, CheckAttendent.vichledriven);
  
  String where = CheckDriverTable.CheckAttendentColumn.Mobile_No + "=?";
  db.update(CheckDriverTable.TABLE_NAME, cv, where, new String[] { String.valueOf(mobile_No) });

}

  @Override
  public Cursor getlastid() {

  tablename = CheckDriverTable.TABLE_NAME;

// Fetches the row with the highest _id, the newest insert under AUTOINCREMENT; an empty table
// gives an empty cursor.
return db.rawQuery("SELECT * FROM " + tablename + " WHERE " +
 CheckDriverTable.CheckAttendentColumn._ID + " = "  + "(SELECT MAX(" + CheckDriverTable.CheckAttendentColumn._ID + ")" + " FROM "+ tablename +" )" +"; ", null);
  }

public ArrayList<HashMap<String, Object>> getmylist() {

ArrayList<HashMap<String, Object>> settinglist = new ArrayList<HashMap<String, Object>>();

Cursor cursor = db.rawQuery("select * from " + CheckDriverTable.TABLE_NAME , null);

if (cursor.moveToFirst()) {
do {
  HashMap<String, Object> map = new HashMap<String, Object>();
	  int index = cursor.getColumnIndex(CheckAttendentColumn.Name);
	  map.put("name", cursor.getString(index));
	  
	  index = cursor.getColumnIndex(CheckAttendentColumn.Mobile_No);
	  map.put("mobileno", cursor.getString(index));

	  index = cursor.getColumnIndex(CheckAttendentColumn.Password);
	  map.put("password", cursor.getString(index));

      index = cursor.getColumnIndex(CheckAttendentColumn.vichledriven);
      map.put("vichledriven", cursor.getString(index));
      
      index = cursor.getColumnIndex(CheckAttendentColumn.Pic_Address);
      // A stored picture name of ic_launcher is replaced by the contactus drawable's resource id
      // as a string, so that row's photo entry holds a resource id rather than the stored name.
      if(cursor.getString(index).equals("ic_launcher"))
      {
    	  map.put("photo", String.valueOf(R.drawable.contactus));
      }
      else
      {
    	  map.put("photo", cursor.getString(index));
      }
	  
	  index = cursor.getColumnIndex(CheckAttendentColumn.serverId);
	  map.put("serverId", cursor.getString(index));
	  
	  settinglist.add(map);
	  // Only the last row's object remains in checkMessage after the loop.
	  checkMessage = buildMoveFromCursor(cursor);

} while (cursor.moveToNext());
}
if (!cursor.isClosed())
cursor.close();

return settinglist;
}

private CheckAttendent buildMoveFromCursor(Cursor cursor) {
if (cursor != null) {
  checkMessage = CheckAttendent.getInstance();

  // Positions follow onCreate: 1 name, 2 mobile number, 3 password, 4 picture address; driven at 5
  // and serverId at 6 are not copied.
  checkMessage.setName(cursor.getString(1));
  checkMessage.setMobile_No(cursor.getString(2));
  checkMessage.setPassword(cursor.getString(3));
  checkMessage.setPic_Address(cursor.getString(4));

}
return checkMessage;
}

@Override
public int checkPhoneNoDuplicay(String phoneNo) {
checkMessage = new CheckAttendent();

  String sql = "select _id from " + CheckDriverTable.TABLE_NAME
  + " where " + CheckDriverTable.CheckAttendentColumn.Mobile_No + " = ? ";
Cursor cursor = db.rawQuery(sql, new String[] { phoneNo });

// Returns 1 when at least one row already has this mobile number and 0 otherwise.
if (cursor.getCount() > 0) {
cursor.moveToFirst();
return 1;

}

return 0;
}

public int checkPasswordDuplicay(String password) {
checkMessage = new CheckAttendent();

  String sql = "select _id from " + CheckDriverTable.TABLE_NAME
  + " where " + CheckDriverTable.CheckAttendentColumn.Password + " = ? ";
Cursor cursor = db.rawQuery(sql, new String[] { password });

// Same test on the password column: 1 if any stored row has this password, else 0.
if (cursor.getCount() > 0) {
cursor.moveToFirst();
return 1;

}

return 0;
}
}
