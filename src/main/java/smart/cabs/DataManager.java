/*
 * Declares data operations over receipts, alert messages and attendants, with a separate set of
 * lookups, deletes and updates for deleted attendants.
 */
package smart.cabs;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import brareria.ReceiptInfo;
import brareria.ReceiptList;

public  interface DataManager {
	

	long insertReceiptData(ReceiptInfo roleRes);


	void updateReceiptInfo(ReceiptInfo rece);

	void deleteReceiptInfoList(String ROSTERID);

	ArrayList<ReceiptList> getReceiptListAccordingRoute(String Roster_type);

	/**
	 * Takes an id and a flag string, the same shape as Dao.getIdforUpdate, whose CheckMessageDao
	 * version chooses columns by flag.
	 */
	String getIdforUpdate(String id, String ForFlag);
	
	CheckMessage insertContact(CheckMessage contact);

	CheckMessage deleteContacts(String empId);

	Cursor findmyContacts(String empNo);

	ArrayList<HashMap<String, Object>> getmylist();

	String updateStatus(String id, String ForFlag);

	int checkPassDuplicacy(String pass);

	int checkNumberDuplicacy(String number);

	Cursor findlastAlertDetails();
	
	Cursor findlastAttendet();
	CheckAttendent insertAttendent(CheckAttendent contact);
	Cursor findmyAttendent(String empNo);
	CheckAttendent deleteattendent(String empNo);
	String updateaddendent(String id, CheckAttendent contact);
	ArrayList<ReceiptList> getallReceiptList();
	ArrayList<HashMap<String, Object>> getmydeletedlist();
	Cursor findmydeletedAttendent(String empNo);
	CheckAttendent deletedeletedattendent(String empNo);
	String updatedeletedaddendent(String ID);
	ReceiptInfo getReceiptData(String id);
	CheckAttendent insertDeletedAttendent(CheckAttendent attend);
	Cursor findlastdeletedAttendet();
}
