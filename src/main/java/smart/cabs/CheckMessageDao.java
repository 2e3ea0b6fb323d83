/*
 * Stores and updates alert rows in CheckMessage_Table. Values are taken from CheckMessage's static
 * fields rather than the item argument, so callers set those before insert or getIdforUpdate. Rows
 * are found by ALERT_ID, then changed or removed by their _id. The database and compiled insert
 * statement are static, so a new dao replaces them for every instance.
 */
package smart.cabs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class CheckMessageDao implements Dao<CheckMessage> {
	private static final String INSERT = "insert into "
			+ CheckMessageTable.TABLE_NAME + "(" + CheckMessageTable.CheckMesageColumn.Alertid + ","+ CheckMessageTable.CheckMesageColumn.Alert_Status + ","+ CheckMessageTable.CheckMesageColumn.ByGcm + ","+ CheckMessageTable.CheckMesageColumn.BySms + ","+ CheckMessageTable.CheckMesageColumn.ByList + ","+CheckMessageTable.CheckMesageColumn.time+ " ) values (?,?,?,?,?,?)";

	private static SQLiteDatabase db;
	private static SQLiteStatement insertStatement;
	private String[] mAllColumns = {CheckMessageTable.CheckMesageColumn.Alertid };
	CheckMessage checkMessage;
	String tablename;

	public CheckMessageDao(SQLiteDatabase db) {
		this.db = db;
		insertStatement = this.db.compileStatement(INSERT);
	}

	@Override
	public void update(String itemid) {

	}

	@Override
	public int checkPhoneNoDuplicay(String phoneNo) {
		return 0;
	}

	@Override
	public long insert(CheckMessage item) {
		// The one compiled statement is reused, so old bindings are cleared first. ALERT_TIME is
		// stored as "0" and SE_TKT_STATUS stays null. bindString throws if the shared id or status
		// is null.
		insertStatement.clearBindings();
		insertStatement.bindString(1, CheckMessage.getAlertid());
		insertStatement.bindString(2, CheckMessage.getAlert_status());
		insertStatement.bindLong(3, CheckMessage.getAlert_byGcm());
		insertStatement.bindLong(4, CheckMessage.getAlert_bySms());
		insertStatement.bindLong(5, CheckMessage.getAlert_bylist());
		insertStatement.bindString(6,"0");

		return insertStatement.executeInsert();
	}

	@Override
	public Cursor getid(String itemid) {
		Cursor cursor;
		checkMessage=new CheckMessage();
		// The caller owns the returned cursor and must close it.
		cursor=db.rawQuery("select * from "+CheckMessageTable.TABLE_NAME+" where "+CheckMessageTable.CheckMesageColumn.Alertid+" = ? ",new String[]{itemid});
		return cursor;
	}

	@Override
	public void delete(String id) {
		checkMessage=new CheckMessage();
		String itemidForUpdation = null;
		Cursor cursor=db.rawQuery("select _id from "+CheckMessageTable.TABLE_NAME+" where "+CheckMessageTable.CheckMesageColumn.Alertid+" = ? ",new String[]{id});

		if(cursor.getCount()>0)
		{ if (cursor.moveToFirst()) {
			itemidForUpdation = cursor.getString(0);
		}

		}
		cursor.close();

		// With no match the clause becomes _id=null, which SQL never treats as true, so nothing is
		// deleted.
		db.delete(CheckMessageTable.TABLE_NAME,  CheckMessageTable.CheckMesageColumn._ID + "=" + itemidForUpdation , null);

	}

	@Override
	public String getIdforUpdate(String id,String forflag) {
		checkMessage=new CheckMessage();
		String itemidForUpdation = null;
		Cursor cursor=db.rawQuery("select _id from "+CheckMessageTable.TABLE_NAME+" where "+CheckMessageTable.CheckMesageColumn.Alertid+" = ? ",new String[]{id});

		if(cursor.getCount()>0)
		{ if (cursor.moveToFirst()) {
			itemidForUpdation = cursor.getString(0);
		}

		}
		cursor.close();
		// Runs even when no row matched; the null id then updates nothing and null is returned.
		update(itemidForUpdation,forflag);

		return itemidForUpdation;
	}

	@Override
	public void update(CheckMessage item) {

	}

	/**
	 * Columns by flag: forexit writes status; formessgae writes status, ByGcm and BySms; forall
	 * adds ticket status to those; forpending writes ByList; time writes ALERT_TIME; any other
	 * flag writes ByGcm and BySms.
	 */
	private  void update(String itemidForUpdation,String forflag) {
		checkMessage=new CheckMessage();
		ContentValues cv = new ContentValues();
		if (forflag.equals("forexit")) {
			cv.put(CheckMessageTable.CheckMesageColumn.Alert_Status, CheckMessage.getAlert_status());

		} else if (forflag.equals("formessgae")) {
			cv.put(CheckMessageTable.CheckMesageColumn.Alert_Status, CheckMessage.getAlert_status());
			cv.put(CheckMessageTable.CheckMesageColumn.ByGcm, CheckMessage.getAlert_byGcm());
			cv.put(CheckMessageTable.CheckMesageColumn.BySms, CheckMessage.getAlert_bySms());

		}else if (forflag.equals("forall")) {
			cv.put(CheckMessageTable.CheckMesageColumn.Tkt_status, CheckMessage.getTkt_status());
			cv.put(CheckMessageTable.CheckMesageColumn.Alert_Status, CheckMessage.getAlert_status());
			cv.put(CheckMessageTable.CheckMesageColumn.ByGcm, CheckMessage.getAlert_byGcm());
			cv.put(CheckMessageTable.CheckMesageColumn.BySms, CheckMessage.getAlert_bySms());

		}
        else if (forflag.equals("forpending")) {

			cv.put(CheckMessageTable.CheckMesageColumn.ByList, CheckMessage.getAlert_bylist());

		}else if (forflag.equals("time")) {

			cv.put(CheckMessageTable.CheckMesageColumn.time, CheckMessage.getAlerttime());

		}

		else {
			cv.put(CheckMessageTable.CheckMesageColumn.ByGcm, CheckMessage.getAlert_byGcm());
			cv.put(CheckMessageTable.CheckMesageColumn.BySms, CheckMessage.getAlert_bySms());
		}

		db.update(CheckMessageTable.TABLE_NAME,  cv, CheckMessageTable.CheckMesageColumn._ID + "=" + itemidForUpdation, null);

	}

	@Override
	public Cursor getlastid() {
		Cursor cursor_get;
		tablename=CheckMessageTable.TABLE_NAME;
		// The highest _id is the newest insert, since _id autoincrements; an empty table gives an
		// empty cursor.
		cursor_get= db.rawQuery("SELECT * FROM CheckMessage_Table WHERE _id = (SELECT MAX(_id) FROM CheckMessage_Table ); ", null);
		return cursor_get;
	}
}
