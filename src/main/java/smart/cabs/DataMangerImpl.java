/*
 * Gives the app one writable SQLite database and reaches its tables through short-lived DAO
 * objects. Each data method builds a new CheckMessageDao, CheckDriverTableDaO,
 * CheckDeletedAttendentDao or CabReceiptsTableDao over the shared db and hands the work to it. The
 * constructor must finish before any call, because every DAO is created from the db it opens. The
 * DAO fields only remember the most recently built instance of each kind, and every method
 * replaces one before using it, so calls can come in any order.
 */
package smart.cabs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import brareria.CabReceiptsTableDao;
import brareria.ReceiptInfo;
import brareria.ReceiptList;

public class DataMangerImpl implements DataManager {
	
private Context context;
private SQLiteDatabase db;
OpenHelper openhelper;
/**
 * Replaced on every message call and in openDb, so it holds only the last DAO built and never acts
 * as a cache.
 */
CheckMessageDao checkMessageDao;
CheckDriverTableDaO checkattendentdao;
CheckDeletedAttendentDao checkdeletedattendentdao;

	public DataMangerImpl(Context context) {
		this.context = context;
		openhelper=new OpenHelper(this.context);
		// The handle is taken once here and is shared by every DAO created afterwards.
		db=openhelper.getWritableDatabase();
		// onOpen and onCreate are then called directly on every construction, so the helper's open
		// and create steps run again even when getWritableDatabase has already opened an existing
		// file.
		openhelper.onOpen(db);
		openhelper.onCreate(db);
	}
	
	public SQLiteDatabase getDb() {
		return db;
	}

	private void openDb(){
		
			// Reopens only when the handle is closed, and then rebuilds the message DAO so that it
			// points at the new handle rather than the closed one.
			if(!db.isOpen()){
				db = db.openDatabase("/sdcard", null, SQLiteDatabase.OPEN_READWRITE);
				checkMessageDao=new CheckMessageDao(db);
			}
			
		
		
		
	}
	
	private void closeDb(){
		if(db.isOpen()){
			db.close();
		}
		
	}
	private void resetDb() {
		// Closing first makes isOpen return false, which is the condition openDb needs before it
		// will reopen.
		closeDb();
		openDb();
		
	}

	@Override
	public CheckMessage insertContact(CheckMessage employee) {
		// A fresh DAO per call ties each operation to the current db field, which openDb may have
		// replaced.
		checkMessageDao=new CheckMessageDao(db);
		checkMessageDao.insert(employee);
		return employee;
	}

	@Override
	public Cursor findmyContacts(String id) {
		checkMessageDao=new CheckMessageDao(db);
		return checkMessageDao.getid(id);
	}

	@Override
	public CheckMessage deleteContacts(String id) {
		checkMessageDao=new CheckMessageDao(db);
		checkMessageDao.delete(id);
		return null;
	}

	@Override
	public String updateStatus(String id,String status) {
		checkMessageDao=new CheckMessageDao(db);
		checkMessageDao.getIdforUpdate(id,status);
		return null;
	}

	@Override
	public Cursor findlastAttendet() {
		return null;
	}

	@Override
	public Cursor findlastAlertDetails() {
		checkMessageDao=new CheckMessageDao(db);
		return checkMessageDao.getlastid();
				
	}

	@Override
	public CheckAttendent  insertAttendent(CheckAttendent attendent) {
		checkattendentdao=new CheckDriverTableDaO(db);
		checkattendentdao.insert(attendent);
		return attendent;
	}

	@Override
	public Cursor findmyAttendent(String id) {
		checkattendentdao=new CheckDriverTableDaO(db);
		return checkattendentdao.getid(id);
	}

	@Override
	public long insertReceiptData(ReceiptInfo receiptinfo) {
		return new CabReceiptsTableDao(db).insert(receiptinfo);
			}
	@Override
	public ArrayList<ReceiptList> getallReceiptList() {
		return new CabReceiptsTableDao(db).getreceiptlist();
	}
	@Override
	public void deleteReceiptInfoList(String id) {
		 new CabReceiptsTableDao(db).delete(id);
	}
	@Override
	public ReceiptInfo getReceiptData(String id) {
		return new CabReceiptsTableDao(db).findmydata(id);
		
	}
	@Override
	public void updateReceiptInfo(ReceiptInfo receiptinfo) {
		new CabReceiptsTableDao(db).updateReceipt(receiptinfo);
	}

	@Override
	public CheckAttendent deleteattendent(String id) {
		checkattendentdao=new CheckDriverTableDaO(db);
		checkattendentdao.delete(id);
		return null;
		
	}

	@Override
	public String  updateaddendent(String id,CheckAttendent attendent) {
		checkattendentdao=new CheckDriverTableDaO(db);
		checkattendentdao.update(id,attendent);
		
		return null;
	}

	
	@Override
	public ArrayList<HashMap<String, Object>> getmylist() {
		checkattendentdao=new CheckDriverTableDaO(db);
		return checkattendentdao.getmylist();
	}

	@Override
	public CheckAttendent insertDeletedAttendent(CheckAttendent attendent) {
		checkdeletedattendentdao=new CheckDeletedAttendentDao(db);
		checkdeletedattendentdao.insert(attendent);
		return attendent;
		
	}

	@Override
	public Cursor findmydeletedAttendent(String id) {
		checkdeletedattendentdao=new CheckDeletedAttendentDao(db);
		return checkdeletedattendentdao.getid(id);
		
		
	}

	@Override
	public Cursor findlastdeletedAttendet() {
		return null;
	}

	@Override
	public String updatedeletedaddendent(String id) {
		return null;
	}

	@Override
	public CheckAttendent deletedeletedattendent(String id) {
		checkdeletedattendentdao=new CheckDeletedAttendentDao(db);
		checkdeletedattendentdao.delete(id);
		return null;
	}

	@Override
	public ArrayList<ReceiptList> getReceiptListAccordingRoute(String rid) {
		return new CabReceiptsTableDao(db).getreceiptListUsingRID(rid);
	}

	@Override
	public ArrayList<HashMap<String, Object>> getmydeletedlist() {
		checkdeletedattendentdao=new CheckDeletedAttendentDao(db);
		return checkdeletedattendentdao.getmylist();
	}

	@Override
	public int checkNumberDuplicacy(String phoneNo) {
		checkattendentdao=new CheckDriverTableDaO(db);
		return checkattendentdao.checkPhoneNoDuplicay(phoneNo);
	}

	@Override
	public int checkPassDuplicacy(String pass) {
	checkattendentdao=new CheckDriverTableDaO(db);
	return checkattendentdao.checkPasswordDuplicay(pass);
	}

	@Override
	public String getIdforUpdate(String id, String regstaus) {
	checkattendentdao=new CheckDriverTableDaO(db);
	return checkattendentdao.getIdforUpdate(id,regstaus);
		
	}

}
