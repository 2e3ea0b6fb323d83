/*
 * Generic data-access contract that CheckMessageDao implements: lookup by id, insert, flag-driven
 * update, delete and fetching the last row.
 */
package smart.cabs;

import android.database.Cursor;

public interface Dao<I> {

	void update(String itemid);
	int checkPhoneNoDuplicay(String phoneNo);
	long insert(I item);
	 Cursor getid(String phoneNo);
	void delete(String id);
	String getIdforUpdate(String idtoUpdate, String forFlag);
	void update(I item);
	Cursor getlastid();
}
