/*
 * Reads and writes rows of the cab receipts table through one SQLiteDatabase held in a static
 * field, so the most recently constructed instance sets the database and the precompiled insert
 * statement for every instance. Inserts go through the compiled statement, while updates and
 * deletes match rows by receipt id. The list readers turn each row into a ReceiptList and append
 * it to receiptArray. findmydata keeps the last row it found in mydata, which update(String) later
 * writes back.
 */
package brareria;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import smart.cabs.Dao;

public class CabReceiptsTableDao implements Dao<ReceiptInfo> {
	/**
	 * Static, so it holds the row count of the latest query made by any instance.
	 */
	public static int count;
	public ArrayList<ReceiptList> receiptArray = new ArrayList<ReceiptList>();
	public Cursor c;
	public ReceiptInfo mydata;

	private static SQLiteDatabase db;
	private static SQLiteStatement insertStatement;

	private static final String INSERT = "insert into " + CabReceiptsTable.TABLE_NAME 
			+ "(" + CabReceiptsTable.DataColumns._routeid + ","
					+ CabReceiptsTable.DataColumns._receiptid + ","
					+ CabReceiptsTable.DataColumns._type + ","
					+ CabReceiptsTable.DataColumns._amount + "," 
					+ CabReceiptsTable.DataColumns._imagepath+" ) values (?,?,?,?,?)";

	public CabReceiptsTableDao(SQLiteDatabase db) {
		CabReceiptsTableDao.db = db;
		// Compiling once means each insert only rebinds the five parameters; a later constructor
		// replaces both db and this statement.
		insertStatement = CabReceiptsTableDao.db.compileStatement(INSERT);
	}

	@Override
	public long insert(ReceiptInfo data) {
		// Clears values left from the previous insert before rebinding; bindString rejects null,
		// so every ReceiptInfo getter must return a non-null string here.
		insertStatement.clearBindings();
		insertStatement.bindString(1, data.getRouteId());
		insertStatement.bindString(2, data.getReceiptId());
		insertStatement.bindString(3, data.getType());
		insertStatement.bindString(4, data.getAmount());
		insertStatement.bindString(5, data.getImagePath());
		// Returns the new row's _id, or -1 if the insert failed.
		return insertStatement.executeInsert();
		
	}

	@Override
	public void delete(String key) {
		String[] selargs = new String[] { key };
		// Finds the _id of the first row with this receipt id; if several rows share it, only that
		// first one is deleted.
		Cursor cur = db.rawQuery("select _id from CabReceipts_Table where Receipt_ID= ?", selargs);
		String id;
		if (cur.getCount() < 1) {
			id = null;
		} else {
			cur.moveToFirst();
			id = cur.getString(0);
		}
		// With no match, id is null and the clause becomes "_id=null", which SQL never treats as
		// true, so no row is deleted.
		db.delete(CabReceiptsTable.TABLE_NAME, CabReceiptsTable.DataColumns._ID + "=" + id, null);
	}

	
	@Override
	public void update(ReceiptInfo data) {
		ContentValues value = new ContentValues();
		value.put(CabReceiptsTable.DataColumns._type, data.getType());
		value.put(CabReceiptsTable.DataColumns._amount, data.getAmount());
		value.put(CabReceiptsTable.DataColumns._imagepath, data.getImagePath());
		value.put(CabReceiptsTable.DataColumns._receiptid, data.getReceiptId());
		value.put(CabReceiptsTable.DataColumns._routeid, data.getRouteId());
		// Matching by receipt id gives every row with that receipt id the same five values;
		// writing the receipt id back leaves it unchanged.
		String selstr = CabReceiptsTable.DataColumns._receiptid + "=?";
		String[] selargs = new String[] { data.getReceiptId() };
		db.update(CabReceiptsTable.TABLE_NAME, value, selstr, selargs);
	}

	@Override
	public void update(String id) {
		// the type of the receipt findmydata read last; nothing was read yet: nothing to write
		if (mydata == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(CabReceiptsTable.DataColumns._type, mydata.getType());
		// The id chooses the rows, but the type comes from mydata, which belongs to whichever
		// receipt findmydata last loaded.
		db.update(CabReceiptsTable.TABLE_NAME, values, CabReceiptsTable.DataColumns._receiptid+"=?", new String[]{id});

	}



	@Override
	public Cursor getid(String id) {
		return null;
	}
	@Override
	public String getIdforUpdate(String id, String mobile) {
		return null;
	}

	@Override
	public Cursor getlastid() {
		return null;
	}
	@Override
	public int checkPhoneNoDuplicay(String Phone) {
		return 0;
	}
	/**
	 * Same effect as update(ReceiptInfo): all five columns are set on every row matching the
	 * receipt id.
	 */
	public void updateReceipt(ReceiptInfo data) {
		ContentValues value = new ContentValues();
		value.put(CabReceiptsTable.DataColumns._receiptid, data.getReceiptId());
		value.put(CabReceiptsTable.DataColumns._routeid, data.getRouteId());
		value.put(CabReceiptsTable.DataColumns._type, data.getType());
		value.put(CabReceiptsTable.DataColumns._amount, data.getAmount());
		value.put(CabReceiptsTable.DataColumns._imagepath, data.getImagePath());
	
		String selstr = CabReceiptsTable.DataColumns._receiptid + "=?";
		String[] selargs = new String[] { data.getReceiptId()};
		db.update(CabReceiptsTable.TABLE_NAME, value, selstr, selargs);
	}
	/*
	 * getting all entries
	 */
	public ArrayList<ReceiptList> getreceiptlist() {
		// All columns with no filter or ordering, so rows come back in SQLite's own order.
		Cursor c = db.query(CabReceiptsTable.TABLE_NAME, new String[]{CabReceiptsTable.DataColumns._ID,CabReceiptsTable.DataColumns._routeid,CabReceiptsTable.DataColumns._receiptid, CabReceiptsTable.DataColumns._type,CabReceiptsTable.DataColumns._amount,CabReceiptsTable.DataColumns._imagepath}, null, null, null,null, null);
		count = c.getCount();
		// On an empty table moveToFirst returns false and receiptArray is returned as it was.
		if(c.moveToFirst())
		{
			for(int i=0;i<count;i++)
			{
				ReceiptList item=new ReceiptList();
				String routeid=c.getString(c.getColumnIndex(CabReceiptsTable.DataColumns._routeid));
				String receiptid=c.getString(c.getColumnIndex(CabReceiptsTable.DataColumns._receiptid));
				String reimb=c.getString(c.getColumnIndex(CabReceiptsTable.DataColumns._type));
				String total=c.getString(c.getColumnIndex(CabReceiptsTable.DataColumns._amount));
				String imagepath=c.getString(c.getColumnIndex(CabReceiptsTable.DataColumns._imagepath));
				item.setRouteId(routeid);
				item.setReceiptId(receiptid);
				item.setType(reimb);
				item.setAmount(total);
				item.setImagePath(imagepath);
				// Items are appended to the instance's receiptArray, which still holds rows from
				// earlier calls on the same instance.
				receiptArray.add(item);
				c.moveToNext();
			}
		}
		return receiptArray;
	}

	public ArrayList<ReceiptList> getreceiptListUsingRID(String routeid) {
		// select * returns every column, and getColumnIndex below finds each one by name.
		Cursor c = db.rawQuery("select * from CabReceipts_Table where Route_ID= ?", new String[]{routeid});
		count = c.getCount();
		if(c.moveToFirst())
		{
			for(int i=0;i<count;i++)
			{
				ReceiptList item=new ReceiptList();
				
				String routeid1=c.getString(c.getColumnIndex(CabReceiptsTable.DataColumns._routeid));
				String receiptid=c.getString(c.getColumnIndex(CabReceiptsTable.DataColumns._receiptid));
				String reimb=c.getString(c.getColumnIndex(CabReceiptsTable.DataColumns._type));
				String total=c.getString(c.getColumnIndex(CabReceiptsTable.DataColumns._amount));
				String imagepath=c.getString(c.getColumnIndex(CabReceiptsTable.DataColumns._imagepath));
				
				item.setRouteId(routeid1);
				item.setReceiptId(receiptid);
				item.setType(reimb);
				item.setAmount(total);
				item.setImagePath(imagepath);
				receiptArray.add(item);
				c.moveToNext();
			}
		}
		return receiptArray;
	}
	/*
	 * getting selected entry
	 */
	public ReceiptInfo findmydata(String id) {
		// Only the first matching row is used; with no match, mydata keeps its previous value,
		// which is null on a fresh instance.
		Cursor c = db.rawQuery("select * from CabReceipts_Table where Receipt_ID= ?", new String[]{id});
		count = c.getCount();
		// Column indexes are looked up once, before any row is read.
		int columnIndex_id=c.getColumnIndex(CabReceiptsTable.DataColumns._receiptid);
		int columnIndex_routeid=c.getColumnIndex(CabReceiptsTable.DataColumns._routeid);
		int columnIndex_type=c.getColumnIndex(CabReceiptsTable.DataColumns._type);
		int columnIndex_Amount=c.getColumnIndex(CabReceiptsTable.DataColumns._amount);
		int columnIndex_imagepath=c.getColumnIndex(CabReceiptsTable.DataColumns._imagepath);
		if(c.moveToFirst())
		{
			mydata= new ReceiptInfo(c.getString(columnIndex_routeid), c.getString(columnIndex_id),	c.getString(columnIndex_type), c.getString(columnIndex_Amount), c.getString(columnIndex_imagepath));
		}
		return mydata;
	}

}
