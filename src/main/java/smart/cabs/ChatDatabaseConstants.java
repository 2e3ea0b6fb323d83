package smart.cabs;

/**
 * File name, schema version and table name used by ChatSqliteDatabase.
 */
public interface ChatDatabaseConstants {
		public static String DATABASE_NAME = "ThisShouldBeChangedAgain.db";

		// Database version
		public static int DATABASE_VERSION = 1;

		// Chat table name
		public static String TABLE_NAME = "ChatTable";

}
