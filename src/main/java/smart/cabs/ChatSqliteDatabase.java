package smart.cabs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database named in ChatDatabaseConstants. Raising DATABASE_VERSION calls onUpgrade,
 * which leaves existing tables as they are.
 */
public class ChatSqliteDatabase extends SQLiteOpenHelper{
    private static String Tablename = ChatDatabaseConstants.TABLE_NAME;
    private static String Databasename = ChatDatabaseConstants.DATABASE_NAME;
    private static int Databaseversion = ChatDatabaseConstants.DATABASE_VERSION;

    public ChatSqliteDatabase(Context context) {
        super(context, Databasename, null, Databaseversion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps the statement from failing when the table is already there. SQLite
        // needs at least one column, so the table starts with its row id.
        String Create_local_db = "CREATE TABLE IF NOT EXISTS "+ Tablename+" (_id INTEGER PRIMARY KEY AUTOINCREMENT)";
        db.execSQL(Create_local_db);
    }

    public void CreateChatTable(){

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
