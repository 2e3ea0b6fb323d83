/*
 * Stores one text distance per roster id in a single SQLite table. insert overwrites any earlier
 * value for the same RID, getData reads one value back with 0 as the default, and getAllData joins
 * every row into one string.
 */
package smart.cabs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The distance travelled on each roster: one row per RID holding the running total as text.
 */
public class KilometreDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "KilometreDatabase";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "Kilometre";
    private static final String COL1 = "RID";
    private static final String COL2 = "Distance";

    public KilometreDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // RID as primary key is what lets insert's CONFLICT_REPLACE keep one row per roster.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COL1 + " TEXT PRIMARY KEY, " + COL2 + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops all stored distances and recreates the table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    // Replaces the roster's total
    public void insert(String rid, String distance) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL1, rid);
        contentValues.put(COL2, distance);
        // Example: insert(42, 3.5) then insert(42, 7.1) leaves one row, holding 7.1.
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // The roster's total, "0" when none is stored
    public String getData(String rid) {
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{COL2}, COL1 + " = ?", new String[]{rid}, null, null, null);
        try {
            // A stored row's first column is its distance, since only Distance is selected.
            return cursor.moveToFirst() ? cursor.getString(0) : "0";
        } finally {
            cursor.close();
        }
    }

    public String getAllData() {
        StringBuilder builder = new StringBuilder();
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Columns come in table order, RID then Distance, giving e.g. 42=7.1;43=2.0;
            builder.append(cursor.getString(0)).append('=').append(cursor.getString(1)).append(';');
        }
        cursor.close();
        return builder.toString();
    }
}
