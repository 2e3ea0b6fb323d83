/*
 * Opens or creates the app's SQLite database file. The table helper classes create the tables on
 * first creation, and schema upgrades are delegated to two of them. onOpen keeps the opened
 * database in mSQLiteDatabase for getDb. getDb therefore returns null until something calls
 * getReadableDatabase or getWritableDatabase, since that call is what triggers onOpen.
 */
package smart.cabs;

import brareria.CabReceiptsTable;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OpenHelper extends SQLiteOpenHelper {
    private static SQLiteOpenHelper mSQLiteHelper;
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
     * older database file.
     */
    private static final int DATABASE_VERSION = 2;
    // database version
    private static final String DATABASE_NAME = "ServiceProvider_Smart.db"; // database name
    public SQLiteDatabase mSQLiteDatabase;
    Context context;
    /*
    Constructor
     */
    public OpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context=context;

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // The database handed in is normally open already. If it is not, a second handle is opened
        // by file name.
        mSQLiteDatabase = (db.isOpen()) ? db : SQLiteDatabase.openDatabase(DATABASE_NAME,
                null,
                Context.MODE_PRIVATE);
    }

    public SQLiteDatabase getDb() {
        return mSQLiteDatabase;
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Creates the message, driver, deleted-attendant and receipt tables on first creation only.
        CheckMessageTable.onCreate(database);
        CheckDriverTable.onCreate(database);
        CheckDeletedAttendentTable.onCreate(database);
        CabReceiptsTable.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
        // onOpen has not run yet here, so the database being upgraded is used
        CheckMessageTable.onUpgrade(arg0, 2, 2);
        CheckDriverTable.onUpgrade(arg0, 2, 2);
    }
}
